import java.awt.Graphics;

/**
 * a GraphView can implement NodePainter to customize the drawing of individual
 * nodes.
 */
public interface NodePainter extends GraphView {
	/**
	 * paints with the given graphics for the given tree.
	 */
	public void paintNode(Graphics g, HyperbolicTree ht);
}
