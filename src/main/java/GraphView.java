/*
 * Drawing target used by BranchTracer: it gives the pixel scale per axis, decides whether an edge
 * becomes an arc, and receives straight segments, arcs, labelled nodes and plain nodes, next to
 * selection, hit-testing and buffer setup.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public interface GraphView {
    boolean addToSelection(TreeNode node);

    /**
     * BranchTracer.drawSegment passes the arc's box corner and size in pixels, then the start
     * angle and extent in whole degrees, the extent kept within 0 to 359.
     */
    void drawEdge(int xl, int yl, int width, int height,
                                 int startAngle, int angle, 
                                 TreeNode startNode, TreeNode endNode);

    void drawSegment(int px_pixel, int py_pixel, int qx_pixel,
                         int qy_pixel, TreeNode node, TreeNode node2);

    void drawLabeledNode(Point screenA, Point screenB, int rx, int ry, TreeNode node, 
                         boolean isFocused);
                                       
    boolean redrawNode(TreeNode item);

    void drawNode(int i, int j, TreeNode item, boolean b);

    void paintAll(Graphics g);

    TreeNode nodeAt(int x, int y); 

    double getScaleX();

    double getScaleY();

    TreeNode hitTest(int x, int y);

    boolean isSelected(TreeNode item);

    boolean isDrawn(TreeNode item);

    boolean isOutOfView(TreeNode item);

    void clearSelection();

    boolean removeFromSelection(TreeNode item);
                                                    
    void setBuffer(Image buffer, Graphics bufferGraphics, 
                            double scaleX, double scaleY);

    boolean isDirty();

    /**
     * BranchTracer passes the pixel differences p − q between the edge's two ends.
     */
    boolean useArc(int i, int j);

    void beginPaint(TreeNode node, boolean frozen, boolean quick, boolean cached);
}
