/*
 * Holds one tree node: a label, a name, colours, a thumbnail name, four string fields and a data
 * object, plus a link to its parent and its children in the order they were added. addChild is the
 * only code here that sets a parent link, and getParent and getDepth read that link. LayoutNode
 * keeps a node's layout in the data slot and clears it by setting null, so that slot tells whether
 * the node is laid out.
 */
import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of a dataset, as GraphLoader reads it. Fields 0 to 3 hold the link, the tip text, the
 * text colour as hex and the size factor.
 */
public class DataNode implements TreeNode {

    private String label;
    private String name;
    private Color backgroundColor;
    private Color edgeColor = null;
    private String thumbnailName = null;
    /**
     * LayoutNode stores itself here when it lays the node out and clears it with null when it
     * drops the layout.
     */
    private Object data;
    /**
     * There are four slots, each null until set; an index outside 0 to 3 makes getFieldValue and
     * setFieldValue throw ArrayIndexOutOfBoundsException.
     */
    private String[] fields = new String[4];
    private DataNode parent = null;
    private Vector children = new Vector();

    public DataNode(String label, String name, Color backgroundColor, Object data) {
        this.label = label;
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.data = data;
    }

    /**
     * Appends the child and makes this node its parent. The second argument is not used.
     */
    public final void addChild(DataNode child, Object unused) {
        // Nothing checks for an earlier parent or a repeat: adding the same child twice lists it
        // twice, and the last call sets its parent.
        children.addElement(child);
        child.parent = this;
    }

    public final Enumeration children() {
        return children.elements();
    }

    public final int getChildCount() {
        return children.size();
    }

    public final TreeNode getParent() {
        return parent;
    }

    /**
     * 0 at the root.
     */
    public final int getDepth() {
        // Climbs one parent link per level, so the cost grows with depth; for example, a child of
        // a child of the root gives 0 + 1 + 1 = 2.
        return parent == null ? 0 : parent.getDepth() + 1;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final String getFieldValue(int i) {
        return fields[i];
    }

    public final void setFieldValue(String value, int i) {
        fields[i] = value;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Color getBackgroundColor() {
        return backgroundColor;
    }

    public final void setBackgroundColor(Color c) {
        backgroundColor = c;
    }

    public final Color getEdgeColor() {
        return edgeColor;
    }

    public final void setEdgeColor(Color c) {
        edgeColor = c;
    }

    public final String getThumbnailName() {
        return thumbnailName;
    }

    public final void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }
}
