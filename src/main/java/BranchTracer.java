/*
 * Draws a tree laid out in the unit disk, one node per instance. expand draws the edges from a
 * node's children to its projected center, then pushes each child whose value 1 − |z|² is large
 * enough into a PriorityHeap keyed by that value, then draws the node itself if the view is dirty.
 * Because that heap hands back the largest key first, taking tracers from it and expanding them
 * walks from large nodes near the disk center outward. Edges go through the static drawSegment,
 * which maps disk coordinates to pixels with toPixel and draws either a straight line or an arc
 * found by CircleSolver.
 */
import java.awt.Point;

class BranchTracer {
    LayoutNode layout;
    boolean focused;

    Transform projection;
    GraphView view;
    /**
     * Smallest 1 − |z|² a child may have and still be queued, unless it is close to its parent's
     * bound; see expand.
     */
    double minDist;
    /**
     * Value 1 − |z|² of this node's projected position, as computed by the parent's expand; above
     * 0.2 the node is drawn with a label.
     */
    double bound;
    /**
     * Projected position of this node in the disk; the edges from its children end here.
     */
    Complex center;
    double scaleX, scaleY;
    CircleSolver solver;
    Point screenA, screenB;
    HyperbolicTree tree;

    BranchTracer(LayoutNode layout, boolean focused, Transform projection,
                 GraphView view, double minDist, double bound,
                 Complex center, HyperbolicTree tree)
    {
        this.layout = layout;
        this.focused = focused;
        this.projection = projection;
        this.view = view;
        this.minDist = minDist;
        this.bound = bound;
        this.center = center;
        // Scale factors are copied once here, so a later change of scale in the view affects only
        // tracers created afterwards.
        scaleX = this.view.getScaleX();
        scaleY = this.view.getScaleY();
        solver = new CircleSolver();
        // Reused by plotSegment on every call instead of allocating new points.
        screenA = new Point(0, 0);
        screenB = new Point(0, 0);
        this.tree = tree;
    }

    /**
     * Maps a disk coordinate in −1..1 to 0..2·scale pixels, rounding by adding 0.5 before
     * truncation; with scale 200, z = 0 gives 200, z = 1 gives 400 and z = −1 gives 0.
     */
    final static int toPixel(double z, double scale)
    {
        return((int) (z * scale + scale + 0.5));
    }

    /**
     * Draws one edge between two nodes whose data are LayoutNode objects; a new CircleSolver is
     * made per call because this static method has no tracer to borrow one from.
     */
    final static void traceEdge(TreeNode from, TreeNode to, GraphView view,
                                Transform projection)
    {
        CircleSolver solver = new CircleSolver();
        double scaleX = view.getScaleX();
        double scaleY = view.getScaleY();
        Complex fp = ((LayoutNode) from.getData()).getPosition();
        Complex tp = ((LayoutNode) to.getData()).getPosition();
        drawSegment(projection.apply(fp), projection.apply(tp), from, to,
                       scaleX, scaleY, view, solver); 
    }
    
    /**
     * Draws the edge from fp to tp, both in disk coordinates, either as a straight pixel line or
     * as an arc of the circle through both points that meets the unit circle at right angles.
     */
    final static void drawSegment(Complex fp, Complex tp, TreeNode startNode,
                                  TreeNode endNode, double scaleX, 
                                  double scaleY, GraphView view,
                                  CircleSolver solver)
    {
        double px = fp.re;
        double py = fp.im;
        double qx = tp.re;
        double qy = tp.im;

        int px_pixel = toPixel(px, scaleX);
        int py_pixel = toPixel(py, scaleY);
        int qx_pixel = toPixel(qx, scaleX);
        int qy_pixel = toPixel(qy, scaleY);

        // draw a straight segment unless the view asks for an arc
        if (!view.useArc(px_pixel - qx_pixel, py_pixel - qy_pixel)) {
            view.drawSegment(px_pixel, py_pixel, qx_pixel, qy_pixel, 
                                 startNode, endNode);
            return;
        }

        solver.computeCenter(fp, tp);

        double x = solver.center.re;
        double y = solver.center.im;

        // Points almost on a line through the origin give a very large circle, so the r > 4 test
        // falls back to a straight line.
        double r = Math.sqrt((px - x) * (px - x) + (py - y) * (py - y));

        if (r > 4) {
            view.drawSegment(px_pixel, py_pixel, qx_pixel, qy_pixel, 
                                 startNode, endNode);
            return;
        }


        // y is flipped (y − py) because screen y grows downward, and angles are rounded to whole
        // degrees for the integer-angle drawEdge call.
        int startAngle = Math.round((float) (Math.atan2(y - py, px - x)
                                             * 180.0 / Math.PI));
        int endAngle = Math.round((float) (Math.atan2(y - qy, qx - x)
                                           * 180.0 / Math.PI));

        if (startAngle < 0) {
            startAngle += 360;
        }
        if (endAngle < 0) {
            endAngle += 360;
        }

        // Points on the circle at the rounded angles; they can differ slightly from p and q, so
        // the steps below adjust the circle.
        double startx = x + r * Math.cos(startAngle * Math.PI / 180.0);
        double starty = y - r * Math.sin(startAngle * Math.PI / 180.0);
        double endx = x + r * Math.cos(endAngle * Math.PI / 180.0);
        double endy = y - r * Math.sin(endAngle * Math.PI / 180.0);

        double l1 = (px - qx) * (px - qx) + (py - qy) * (py - qy);
        double l2 = (startx - endx) * (startx - endx) + (starty - endy)
                      * (starty - endy);
        // ratio compares the true chord |pq| with the chord between the rounded-angle points; if
        // rounding shortens that chord by 1 %, ratio is about 1.01 and the radius grows by that
        // factor.
        double ratio = Math.sqrt(l1 / l2);

        double cx = (px + qx) / 2.0;
        double cy = (py + qy) / 2.0;
        double tx = (startx + endx) / 2.0;
        double ty = (starty + endy) / 2.0;

        // The center is scaled about the chord midpoint by ratio, then distx and disty shift it by
        // the offset between the true and the rounded chord midpoints, so the drawn arc's ends
        // land near p and q.
        double nx = cx + ratio * (x - cx);
        double ny = cy + ratio * (y - cy);

        double distx = cx + nx - tx;
        double disty = cy + ny - ty;

        double nr = ratio * r;

        // reverse direction if counterclockwise
        if (!solver.clockwise) {
            int t = startAngle;
            startAngle = endAngle;
            endAngle = t;
        }

        // Java wants positive angle, so add 360 to negative angle
        int angle = endAngle - startAngle;
        if (angle < 0) {
            angle += 360;
        }

        // Bounding square of the adjusted circle in disk coordinates, turned into a pixel box
        // whose width and height go to drawEdge with the start angle and extent.
        double absxl = distx - nr;
        double absyl = disty - nr;
        double absxu = distx + nr;
        double absyu = disty + nr;

        int xl = toPixel(absxl, scaleX);
        int yl = toPixel(absyl, scaleY);
        int xu = toPixel(absxu, scaleX);
        int yu = toPixel(absyu, scaleY);

        view.drawEdge(xl, yl, xu - xl, yu - yl, startAngle, angle, startNode,
                      endNode);
    }

    /**
     * screenA and screenB are the same two objects on every call, so anything that keeps them sees
     * them change on the next call.
     */
    final void plotSegment(Complex fp, Complex tp, double rx, double ry,
                           TreeNode node, boolean focused)
    {
        screenA.x = toPixel(fp.re, scaleX);
        screenA.y = toPixel(fp.im, scaleY);
        screenB.x = toPixel(tp.re, scaleX);
        screenB.y = toPixel(tp.im, scaleY);

        view.drawLabeledNode(screenA, screenB, (int) (rx * scaleX), (int) (ry * scaleY),
                         node, focused);
    }

    /**
     * Relies on layout.children being filled from index 0, with null marking the first unused
     * slot.
     */
    final void expand(PriorityHeap heap)
    {
        if (layout.isExpanded()) {
            
            // a node below the root without loaded children is checked
            // against the tree
            if (layout.getItem().getChildCount() == 0 && 
                layout.getItem().getDepth() > 0){
                LayoutNode.isNodeVisible(tree, layout.getItem());
            }
            
            LayoutNode[] children = layout.children;
            for (int i = 0; i < children.length; i++) {
                LayoutNode child = children[i];
                if (child == null) {
                    break; // no more children left
                }

                Complex pos = projection.apply(child.getPosition());
                // Each edge runs from the child's projected position to this node's center, which
                // the child then receives as its own center.
                drawSegment(pos, center, child.getItem(), layout.getItem(),
                            scaleX, scaleY, view, solver);

                double x = pos.re, y = pos.im;
                // rx = 1 − |pos|² is 1 at the disk center and falls to 0 at its edge, so it
                // measures how large a node there appears.
                double rx = 1 - (x * x + y * y);

                // A child is dropped only when it is below minDist and also below 95 % of this
                // node's bound; with minDist 0.1 and bound 0.08, rx 0.07 is dropped (under 0.076)
                // but rx 0.078 is kept.
                if ((rx < minDist) && (rx < 0.95 * bound)) {
                    continue;
                }

                // The heap returns the largest weight first, so children nearer the center are
                // expanded before those near the edge.
                heap.add(new BranchTracer(child, false, projection,
                                          view, minDist, rx, 
                                          pos, tree), (float) rx);
            }
        }

        if (view.isDirty()) {
            // Nodes whose bound is above 0.2, and the focused node at any size, get the labelled
            // ellipse; smaller ones are drawn at a single pixel position.
            if ((bound > 0.2) || focused) {
                computeBranch();
            } else {
                view.drawNode(toPixel(center.re, scaleX),
                                 toPixel(center.im, scaleY), layout.getItem(),
                                 focused);
            }
        }
    }

    /**
     * Sizes the label ellipse: p and q are the projected left and right points, their midpoint
     * becomes the label anchor, half their difference (a, b) sets one axis, and the label point's
     * distance c from that axis sets the other.
     */
    final void computeBranch()
    {
        Complex leftPoint = layout.getLeftPoint();
        Complex rightPoint = layout.getRightPoint();
        Complex labelPoint = layout.getLabelPoint();

        Complex p = projection.apply(leftPoint);
        Complex q = projection.apply(rightPoint);
        Complex l = projection.apply(labelPoint);

        Complex midPoint = p.plus(q).divideByReal(2.0);
        Complex diff = p.minus(midPoint);

        double u = center.re;
        double v = center.im;
        double a = diff.re;
        double b = diff.im;
        double lre = l.re;
        double lim = l.im;
        
        double a_squared = a*a;
        double b_squared = b*b;
        double a_sq_plus_b_sq = a_squared + b_squared;
        
        double diffLength = Math.sqrt(a_sq_plus_b_sq);

        // signed distance of the label point from the axis through the center
        double c = ((lre - u) * b + (lim - v) * -a) / diffLength;
        double c_squared = c * c;
                
        // With b = 0 these reduce to semimajor = |a| and semiminor = |c|; for a = 0.1, b = 0, c =
        // 0.1 both radii are 0.1.
        double semimajor = Math.sqrt(a_sq_plus_b_sq /
            (a_squared / a_sq_plus_b_sq + b_squared / c_squared));
        double semiminor = Math.sqrt(a_sq_plus_b_sq /
            (a_squared / c_squared + b_squared / a_sq_plus_b_sq));

        // e lies between about 0.707 (diagonal axis) and 1 (axis-aligned), and k ≥ 1 because (L² +
        // c²)² ≥ 4L²c²; k = 1 when |c| = L, making lambda 1, and as k grows lambda tends to e.
        double e = Math.sqrt(a_sq_plus_b_sq / ((Math.abs(a) + Math.abs(b))*(Math.abs(a) + Math.abs(b))));
        double k = (a_sq_plus_b_sq + c_squared) * (a_sq_plus_b_sq + c_squared) / (4 * a_sq_plus_b_sq * c_squared);
        double lambda = (e * (k * k - 1) + 1) / (k * k);

        semiminor *= lambda;

        plotSegment(center, midPoint, semimajor, semiminor, layout.getItem(),
                    focused);
    }
}
