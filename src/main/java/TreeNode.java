import java.util.Enumeration;

/**
 * Represents a generic tree node.
 */

public interface TreeNode {

    /**
     * The children.
     */
    Enumeration children();

    /**
     * Returns the number of children of this node.
     */
    int getChildCount();

    /**
     * Returns the depth of the node.
     */
    int getDepth();

    /**
     * Returns the data associated with this node.
     */
    Object getData();

    /**
     * Returns the label which is rendered for this node.
     */
    String getLabel();

    /**
     * Returns the node's parent.
     */
    TreeNode getParent();

    /**
     * Returns the name which identifies this node.
     */
    String getName();

    /**
     * Sets the data associated with this node.
     * @param data the new data.
     */
    void setData(Object data);
}
