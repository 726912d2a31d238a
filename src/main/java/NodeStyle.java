import java.awt.Color;
import java.awt.Image;

/**
 * Public, mutable style holder. The indexes start at -1 and the references at null until a
 * renderer fills them.
 */
public class NodeStyle {

	/**
	 * style options for one node, returned by NodeRenderer.styleFor(TreeNode, Graphics).
	 */

	public NodeStyle() {
	}

	/**
	 * index of this node's shape
	 */
	public int shapeIndex = -1;

	/**
	 * index of this node's size
	 */
	public int sizeIndex = -1;

	/**
	 * pixel radius of the disc that shape style 1 draws around the node, or -1 for 20 px
	 */
	public int discRadius = 0;

	/**
	 * fill color for the node
	 */
	public Color fillColor = null;

	/**
	 * color of the label
	 */
	public Color textColor = null;

	/**
	 * label string
	 */
	public String label = null;

	/**
	 * icon image
	 */
	public Image icon = null;

	/**
	 * extra data attached to the style
	 */
	public Object data = null;

}
