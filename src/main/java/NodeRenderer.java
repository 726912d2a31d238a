import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * Because it is an ImageObserver, an implementation can be passed wherever AWT image drawing asks
 * for one.
 */
public interface NodeRenderer extends ImageObserver {
	public boolean shouldShow(TreeNode node);

	public Color edgeColor(TreeNode node0, TreeNode node1);

	/**
	 * Returns a NodeStyle object that controls how the node is painted.
	 * 
	 * @see NodeStyle
	 */
	public NodeStyle styleFor(TreeNode node, Graphics g);

	/**
	 * Returns the fill color for the node.
	 */

	public Color nodeColor(TreeNode node, Graphics g);
}
