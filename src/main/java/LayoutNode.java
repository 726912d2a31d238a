import java.util.Enumeration;
import java.util.Vector;

/**
 * The layout of one TreeNode in the unit disc, kept in the node's data slot. Each node has a frame,
 * the MobiusTransform that carries the origin to the node, and a wedge of that frame: a direction
 * and a half-angle. Its children share the wedge in proportion to their NodeWeights, each the same
 * hyperbolic distance from it, and each child's share, seen from the child, is its own wedge.
 */
class LayoutNode {

    /** Distance of a child from its parent, in the parent's frame. */
    private static final double CHILD_DISTANCE = 0.5;

    /** Distance of the left, right and label points from the node, in the node's frame. */
    private static final double LABEL_DISTANCE = 0.2;

    /** The widest half-angle a child's wedge gets, so that no grandchild lands on its parent. */
    private static final double MAX_HALF_ANGLE = Math.PI / 2;

    /** Laid-out children, in the order of the TreeNode's; entries past the node limit are null. */
    LayoutNode[] children = null;

    private TreeNode item;
    private MobiusTransform frame;
    private Complex position;
    private Complex direction;
    private double halfAngle;

    private LayoutNode(TreeNode item, MobiusTransform frame, Complex direction, double halfAngle)
    {
        this.item = item;
        this.frame = frame;
        this.direction = direction;
        this.halfAngle = halfAngle;
        position = frame.apply(Complex.ZERO);
        item.setData(this);
    }

    /**
     * Puts the root at the origin, its children over the wedge of halfAngle around direction.
     */
    static final LayoutNode buildTreeAtCenter(HyperbolicTree tree, TreeNode root,
                                              double halfAngle, Complex direction)
    {
        LayoutNode layout = new LayoutNode(root, MobiusTransform.forPoint(Complex.ZERO),
                                           direction, halfAngle);
        layout.grow(tree);
        return layout;
    }

    /**
     * Lays out the same wedge with the root set back against direction, one child distance from
     * the origin, so that the tree fills the disc. The flag is not used.
     */
    static final LayoutNode buildTreeOriented(HyperbolicTree tree, TreeNode root,
                                              double halfAngle, Complex direction, boolean flag)
    {
        LayoutNode layout = new LayoutNode(root,
                                           MobiusTransform.forPoint(direction.scale(-CHILD_DISTANCE)),
                                           direction, halfAngle);
        layout.grow(tree);
        return layout;
    }

    static final LayoutNode buildTree(HyperbolicTree tree, TreeNode root, double halfAngle)
    {
        return buildTreeOriented(tree, root, halfAngle, Complex.ONE, false);
    }

    /**
     * Breadth first, lays out the children of each laid-out node that has none laid out yet, or
     * whose TreeNode has gained children since, or that had children left out while room is left.
     * Nodes past tree.nodeLimit are left out and the tree is marked clipped.
     */
    private final void grow(HyperbolicTree tree)
    {
        Vector queue = new Vector();
        queue.addElement(this);
        long count = 1;
        for (int next = 0; next < queue.size(); next++) {
            LayoutNode node = (LayoutNode) queue.elementAt(next);
            int laidOut = 0;
            if (node.children != null) {
                while (laidOut < node.children.length && node.children[laidOut] != null) {
                    laidOut++;
                }
            }
            if ((node.children == null)
                || (node.children.length != node.item.getChildCount())
                || ((laidOut < node.children.length) && (count + laidOut < tree.nodeLimit))) {
                node.layoutChildren();
            }
            for (int i = 0; i < node.children.length; i++) {
                LayoutNode child = node.children[i];
                if (child == null) {
                    tree.markClipped();
                } else if (count < tree.nodeLimit) {
                    count++;
                    queue.addElement(child);
                } else {
                    child.clear();
                    node.children[i] = null;
                    tree.markClipped();
                }
            }
        }
    }

    /**
     * Replaces the laid-out children by a new layout of all the TreeNode's children.
     */
    private final void layoutChildren()
    {
        clearChildren();
        // a copy, so that children the loader adds meanwhile wait for the next layout
        Vector items = new Vector();
        for (Enumeration e = item.children(); e.hasMoreElements();) {
            items.addElement(e.nextElement());
        }
        children = new LayoutNode[items.size()];
        if (items.isEmpty()) {
            return;
        }
        NodeWeights weights = new NodeWeights();
        weights.tally(items.elements(), new double[items.size()]);

        double angle = Math.atan2(direction.im, direction.re) - halfAngle;
        for (int i = 0; i < children.length; i++) {
            double share = halfAngle * weights.weights[i] / weights.total;
            angle += share;
            Complex at = new Complex(CHILD_DISTANCE * Math.cos(angle),
                                     CHILD_DISTANCE * Math.sin(angle));
            // the child's frame is this frame moved to the child; its far edge, seen from there
            Complex edge = MobiusTransform.toOriginAt(new Complex(CHILD_DISTANCE, 0.0))
                .apply(new Complex(Math.cos(share), Math.sin(share)));
            children[i] = new LayoutNode((TreeNode) items.elementAt(i),
                                         frame.compose(MobiusTransform.forPoint(at)),
                                         at.normalize(),
                                         Math.min(MAX_HALF_ANGLE,
                                                  Math.abs(Math.atan2(edge.im, edge.re))));
            angle += share;
        }
    }

    /**
     * Takes this layout and the ones below it out of their nodes' data slots.
     */
    private final void clear()
    {
        if (item.getData() == this) {
            item.setData(null);
        }
        clearChildren();
    }

    private final void clearChildren()
    {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].clear();
                }
            }
        }
    }

    final Complex getPosition()
    {
        return position;
    }

    final TreeNode getItem()
    {
        return item;
    }

    /** Whether the node's children are laid out. */
    final boolean isExpanded()
    {
        return children != null;
    }

    /** A point beside the node, across its direction. */
    final Complex getLeftPoint()
    {
        return frame.apply(direction.multiply(new Complex(0.0, LABEL_DISTANCE)));
    }

    /** The point opposite getLeftPoint. */
    final Complex getRightPoint()
    {
        return frame.apply(direction.multiply(new Complex(0.0, -LABEL_DISTANCE)));
    }

    /** A point beside the node, along its direction. */
    final Complex getLabelPoint()
    {
        return frame.apply(direction.scale(LABEL_DISTANCE));
    }

    /**
     * Returns the laid-out node nearest the point, positions boosted by scale as the tree shows
     * them.
     */
    final LayoutNode findNearest(double scale, Complex point)
    {
        LayoutNode nearest = this;
        double best = RelativityMath.boostVector(position, scale).minus(point).abs();
        if (children != null) {
            for (int i = 0; i < children.length && children[i] != null; i++) {
                LayoutNode candidate = children[i].findNearest(scale, point);
                double distance = RelativityMath.boostVector(candidate.position, scale)
                    .minus(point).abs();
                if (distance < best) {
                    best = distance;
                    nearest = candidate;
                }
            }
        }
        return nearest;
    }

    /**
     * Takes in children that came since the last paint, then seeds the heap of branches to draw
     * with the root.
     */
    static final PriorityHeap startAnimation(LayoutNode layout, Transform projection,
                                             GraphView view, double minDist,
                                             HyperbolicTree tree)
    {
        layout.grow(tree);
        PriorityHeap heap = new PriorityHeap();
        Complex center = projection.apply(layout.getPosition());
        double bound = 1 - center.absSquared();
        heap.add(new BranchTracer(layout, false, projection, view, minDist, bound, center, tree),
                 (float) bound);
        return heap;
    }

    /**
     * Draws the branches, largest first, until none is left or, when deadline is not 0, until
     * that time has passed.
     */
    static final void runAnimation(PriorityHeap heap, long deadline)
    {
        while (!heap.isEmpty()) {
            if ((deadline != 0) && (System.currentTimeMillis() > deadline)) {
                return;
            }
            ((BranchTracer) heap.remove()).expand(heap);
        }
    }

    /** Whether the tree's host lets the node show. */
    static final boolean isNodeVisible(HyperbolicTree tree, TreeNode node)
    {
        return (tree.appHost == null) || !tree.appHost.isExcluded(node);
    }
}
