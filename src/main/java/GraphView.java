import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public interface GraphView {
    boolean isPinned(TreeNode node);

    void drawEdge(int xl, int yl, int width, int height,
                                 int startAngle, int angle, 
                                 TreeNode startNode, TreeNode endNode);

    void drawSegment(int px_pixel, int py_pixel, int qx_pixel,
                         int qy_pixel, TreeNode node, TreeNode node2);

    void drawLine(Point screenA, Point screenB, int i, int j, TreeNode node, 
                         boolean b);
                                       
    boolean isHighlighted(TreeNode item);

    void drawNode(int i, int j, TreeNode item, boolean b);

    void paintAll(Graphics g);

    TreeNode nodeAt(int x, int y); 

    double getScaleX();

    double getScaleY();

    TreeNode hitTest(int x, int y);

    boolean isOnPath(TreeNode item);

    boolean isRoot(TreeNode item);

    boolean isOutOfView(TreeNode item);

    void clearSelection();

    boolean isLeaf(TreeNode item);
                                                    
    void drawBackground(Image bg, Graphics backgroundGraphics, 
                            double scaleImageX, double scaleImageY);

    boolean isDirty();

    boolean isInside(int i, int j);

    void select(TreeNode node, boolean selected, boolean multiple, boolean treeView);
}
