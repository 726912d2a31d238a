/*
 * Renders a tree layout into an off-screen image and maps screen points back to the nodes drawn
 * there. setBuffer must run before any drawing, since it supplies the drawing graphics and font
 * metrics. beginPaint starts each pass, and the layout then calls drawEdge, drawSegment,
 * drawLabeledNode and drawNode, with drawLabeledNode recording hit boxes in three parallel
 * vectors. paintAll does any pending redraws, copies the buffer to the screen, and paintAll also
 * redraws the nodeStore entries when the pass is not frozen. hitTest checks the overlay area first
 * and then the hit boxes. Nodes queued with addNode become the marked set on the next full pass
 * while useCache is on.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

// Draws nodes, labels and edges into an off-screen buffer and keeps hit boxes for the drawn nodes
public class GraphRenderer implements NodePainter {

    private Color backgroundColor = Color.white;
    private Color fillColor = Color.gray;
    private Color lineColor = Color.black;
    private Color selectionColor = Color.red;
    private Color labelColor = Color.white;
    private Color selectedNodeColor = Color.red;
    private Color focusColor = Color.magenta;
    private Color outlineColor = Color.gray;
    private int shapeStyle = 0;
    private int labelPosition = 0;

    private boolean hidden = false;
    private boolean interactive = false;
    private boolean truncateLabels = false;
    private boolean rightAligned = false;
    private boolean showImages = false;
    private boolean showLabels = true;
    private boolean useCache = false;

    private NodeRenderer graph = null;
    /**
     * Same object as graph when it implements Drawable; a full beginPaint pass then lets it paint
     * onto the buffer after the background.
     */
    private Drawable interactiveGraph = null;

    /**
     * Both are set per pass by beginPaint: frozen stops hit-box recording and changed-node
     * redraws, and needsRedraw makes paintAll redraw every recorded node.
     */
    private boolean frozen = false;
    private boolean needsRedraw = false;

    /**
     * Both are doubled wherever they size an area: the drawing clip in setBuffer and the overlay
     * position in beginPaint.
     */
    private double scaleX = 0;
    private double scaleY = 0;
    private int marginBottom = 0;
    private int marginTop = 0;
    private int originX = 0;
    private int marginRight = 0;

    /**
     * Set from the buffer font in setBuffer; charWidth is the width of 'J' and turns a node's box
     * width into a character count.
     */
    private transient int charWidth;
    private transient int lineHeight;
    private transient int ascent;
    /**
     * Focus rectangle around selectedNode in buffer coordinates, set by drawLabeledNode and drawn
     * on screen by paintAll.
     */
    private transient int highlightX;
    private transient int highlightY;
    private transient int highlightWidth;
    private transient int highlightHeight;
    private transient boolean highlightVisible = false;
    private transient boolean redrawing = false;
    private transient boolean skipHitBoxes = false;
    private FontMetrics fontMetrics = null;
    private transient Graphics bufferGraphics = null;
    private transient Graphics drawGraphics = null;
    private transient Image bufferImage = null;
    /**
     * Each full pass draws the background image at (15, 15) and the overlay near the bottom-right
     * corner; the overlay bounds below are what hitTest and nodeAt check.
     */
    private transient Image backgroundImage = null;
    private transient Image overlayImage = null;
    /**
     * Returned by hitTest and nodeAt for points inside the overlay rectangle.
     */
    private transient TreeNode centerNode = null;
    private transient TreeNode selectedNode = null;
    private transient int overlayWidth = 0;
    private transient int overlayHeight = 0;
    private transient int overlayX = 0;
    private transient int overlayY = 0;
    // Nodes queued for marking; they replace committedNodes on the next full redraw
    private transient Vector pendingNodes;
    private transient Vector committedNodes;
    /**
     * Parallel to committedNodes: shouldHighlight sets an entry when the node is drawn, and
     * drawCommittedNodes draws a dot only where the entry stays false.
     */
    private transient boolean[] visibleFlags;
    private transient boolean pendingChanged = false;
    private transient EdgeCache nodeStore;
    /**
     * nodes, hitBoxes and nodeInfos share indexes: entry i is a node drawn this pass, its box as
     * {left, top, right, bottom} and its geometry for redrawing.
     */
    private transient Vector nodes;
    private transient Vector hitBoxes;
    private transient Vector nodeInfos;
    /**
     * Last node recorded with isFocused set.
     */
    private transient TreeNode focusedNode;

    /**
     * Index of the box hit by the last findNodeAt, or -1; lets redrawNodeIfDrawn skip its search.
     */
    private transient int hitIndex;

    public GraphRenderer(NodeRenderer graph) {
        // Runs first so every vector and the store exist before any other call.
        initCollections();
        this.graph = graph;
        
        if (graph instanceof Drawable) interactiveGraph = (Drawable) graph;
    }

    /**
     * Queued nodes start from a copy of the committed set, so additions stack on the current
     * marks; they take effect only when commitPendingNodes runs in a full beginPaint.
     */
    public final synchronized void addNode(TreeNode tr) {
        if (tr == null)
            return;

        ensurePendingNodes();
        pendingNodes.addElement(tr);
        pendingChanged = true;
    }

    /**
     * Places the label and icon when the node's style has an icon, writing {label x, label
     * baseline, icon x, icon y} into box. The text extent is padded by s = 3 on each side.
     * Positions 0 to 3 put the label above, below, left or right of the icon, with the pair
     * centred on (cx, cy). Position 4 centres the icon and keeps the label, and any other value
     * keeps the given xx, yy. Example for 0: ih 20 and th 16 give top cy - 18, baseline cy - 5 and
     * icon top cy - 2.
     */
    final boolean placeLabel(TreeNode tr, int cx, int cy, int tx, int ty, int tw, int th,
            int xx, int yy, int labelPos, int[] box, NodeStyle style) {
        Image image = style.icon;

        if (image == null)
            return false;

        int iw = image.getWidth(graph);
        int ih = image.getHeight(graph);
        int s = 3;
        tw += 2 * s;
        th += 2 * s;
        switch (labelPos) {
            case 0: { // Top
                int top = -(ih + th) / 2 + cy;
                ty = top + th - s;
                xx = cx - iw / 2;
                yy = top + th;
                break;
            }
            case 1: { // Bottom
                xx = cx - iw / 2;
                yy = -(ih + th) / 2 + cy;
                ty = yy + ih + th - s;
                break;
            }
            // Label first, then the icon after the padded text; the label baseline is kept.
            case 2: { // Left
                int a = -(iw + tw) / 2 + cx;
                tx = a + s;
                xx = a + tw;
                yy = cy - ih / 2;
                break;
            }
            // Icon first, then the label s past its right edge; the baseline is kept.
            case 3: { // Right
                xx = -(iw + tw) / 2 + cx;
                yy = -ih / 2 + cy;
                tx = xx + iw + s;
                break;
            }
            case 4: { // Center
                xx = -iw / 2 + cx;
                yy = -ih / 2 + cy;
                break;
            }
        }

        // Each coordinate is clamped to 0 so nothing starts left of or above the drawing origin.
        if (xx < 0) xx = 0;
        if (yy < 0) yy = 0;
        if (tx < 0) tx = 0;
        if (ty < 0) ty = 0;

        box[0] = tx;
        box[1] = ty;
        box[2] = xx;
        box[3] = yy;
        return true;
    }

    /**
     * Stores the node in nodeStore with the geometry it was drawn with this pass, so
     * redrawChangedNodes can draw it again. A node not drawn this pass is stored with null points,
     * which redrawChangedNodes skips. Always returns true.
     */
    public final boolean addToSelection(TreeNode child) {
        int i = indexOfNode(child);
        if (i != -1) {
            EdgeRecord info = (EdgeRecord) nodeInfos.elementAt(i);
            nodeStore.put(child, info.from, info.to, info.rx,
                    info.ry, focusedNode == child);
        } else {
            nodeStore.put(child, null, null, 0, 0, false);
        }
        return true;
    }

    /**
     * Appends to the three parallel vectors at one index; findNodeAt searches boxes in this order.
     */
    public final void addHitBox(TreeNode tr, int[] b, Point p1, Point p2, int rx, int ry,
            boolean isFocused) {
        nodes.addElement(tr);
        hitBoxes.addElement(b);
        nodeInfos.addElement(new EdgeRecord(p1, p2, rx, ry));
        if (isFocused)
            focusedNode = tr;
    }

    /**
     * Without the cache the graph decides. With it, only committed nodes are highlighted, and the
     * node's visibleFlags entry is set so drawCommittedNodes doesn't also draw a dot for it.
     */
    private final boolean shouldHighlight(TreeNode tr) {
        if (!useCache)
            return graph.shouldShow(tr);

        if (committedNodes == null)
            return false;

        int i = committedNodes.indexOf(tr);
        if (i == -1)
            return false;

        visibleFlags[i] = true;
        return true;
    }

    /**
     * The edge colour comes from the graph and falls back to lineColor; drawSegment does the same
     * for straight lines.
     */
    public final void drawEdge(int x, int y, int w, int h, int s, int e, TreeNode a, TreeNode b) {
        Color c = graph.edgeColor(a, b);
        if (c == null)
            c = lineColor;
        drawGraphics.setColor(c);
        drawGraphics.drawArc(x, y, w, h, s, e);
    }

    public final void drawSegment(int x0, int y0, int x1, int y1, TreeNode a, TreeNode b) {
        Color c = graph.edgeColor(a, b);
        if (c == null)
            c = lineColor;
        drawGraphics.setColor(c);
        drawGraphics.drawLine(x0, y0, x1, y1);
    }

    /**
     * When neither redrawing nor frozen, a node that nodeStore.update accepts is skipped here;
     * redrawChangedNodes draws those entries during paintAll with redrawing set. The node box is
     * 2rx by 2ry around f, while the label is placed relative to e.
     */
    public final void drawLabeledNode(Point e, Point f, int rx, int ry, TreeNode b, boolean isFocused) {
        if (redrawing || frozen || !nodeStore.update(b, e, f, rx, ry, isFocused)) { }
        else
            return;

        NodeStyle style = graph.styleFor(b, drawGraphics);

        // Node coordinates
        int x0 = e.x;
        int y0 = e.y;
        int x1 = (f.x - rx);
        int y1 = (f.y - ry);
        int width = 2 * rx;
        int height = 2 * ry;
        // charWidth is only set in setBuffer, so that must run first or this divides by zero.
        // Example: rx = 30 gives width 60, and with charWidth 7 that is 8 characters.
        int labelLen = width / charWidth;

        Color fc = style.fillColor;
        // A style fill wins; otherwise focused nodes use selectedNodeColor.
        if (fc == null)
            fc = isFocused ? selectedNodeColor : fillColor;

        // Too small for a label: only the focused node is drawn, as a plain box
        if (labelLen < 1) {
            // The box is at least 8 by 8 px, and its hit box matches it. Example: rx 2 and ry 2
            // give width 4, no characters, and an 8 by 8 box.
            if (isFocused) {
                drawGraphics.setColor(fc);
                drawGraphics.fillRect(x1, y1, Math.max(width, 8), Math.max(height, 8));
                if (!frozen && !skipHitBoxes) {
                    int x3 = x1 + Math.max(width, 8);
                    int y3 = y1 + Math.max(height, 8);
                    addHitBox(b, new int[] {
                            x1, y1, x3, y3
                    }, e, f, rx, ry, isFocused);
                }
            }
            return;
        }

        // Label text (limit to length if necessary)
        String text = "";
        // Text comes from the style, then a non-empty name, then getLabel.
        if (style.label != null)
            text = style.label;
        else if (b.getName() != null && b.getName().length() != 0)
            text = b.getName();
        else
            text = b.getLabel();
        if (text == null)
            text = "";

        int textLen = text.length();
        // With truncateLabels, text longer than the box allows may still show up to 25 characters.
        // Example: labelLen 8 with 40 characters of text gives 25.
        if (truncateLabels) {
            int max = 25;
            if (labelLen < textLen)
                labelLen = Math.min(textLen, max);
        }

        String label = "";
        // Longer text is cut to labelLen characters from the start, or from the end when
        // rightAligned. Example: "abcdefghij" with labelLen 4 gives "abcd", or "ghij" from first 6
        // to last 10.
        if (textLen <= labelLen) {
            label = text;
        } else {
            int first = 0;
            int last = labelLen;
            if (rightAligned) {
                int tmp = first;
                first = textLen - last;
                last = textLen - tmp;
            }
            label = text.substring(first, last);
        }

        // Calculate and check label position
        int lw = fontMetrics.stringWidth(label);
        // The label starts centred in the box, then x is clamped to [x0 - lw, x0] so the text
        // spans x0. Example: x0 100, lw 40 and ix 120 give 100, while ix 50 gives 60. The baseline
        // is likewise kept within one line height above y0 + ascent.
        int ix = (x1 + (width - lw) / 2);
        int x2 = Math.max(Math.min(ix, x0), x0 - lw);
        int y2 = Math.max(Math.min(f.y, y0 + ascent), (y0 + ascent) - lineHeight);

        // Place the label around the icon
        int labelPos = labelPosition;
        int tx = 0;
        int ty = 0;
        // Icons are placed only with room for at least 5 characters; box then replaces the label
        // position and supplies the icon position in tx, ty.
        if (labelLen >= 5 && showImages) {
            int[] box = new int[4];
            if (placeLabel(b, x0, y0, x2, y2, lw, ascent, tx, ty, labelPos, box, style)) {
                x2 = box[0];
                y2 = box[1];
                tx = box[2];
                ty = box[3];
            }
        }

        // Shape style
        int shape = shapeStyle;
        drawGraphics.setColor(fc);
        // Style 2 fills an oval over the box and adds no label background, hit box or focus
        // rectangle.
        if (shape == 2) {
            drawGraphics.fillOval(x1, y1, width, height);
        } else {
            // Style 1 draws a disc of radius n1 around the centre in outlineColor: 20 px, or
            // style.discRadius unless that is -1. It then restores the fill colour for the label
            // background.
            if (shape == 1) {
                int n1 = 20;
                if (style.discRadius != -1)
                    n1 = style.discRadius;
                if (outlineColor != null)
                    drawGraphics.setColor(outlineColor);
                drawGraphics.fillOval(x0 - n1, y0 - n1, 2 * n1, 2 * n1);
                if (outlineColor != null)
                    drawGraphics.setColor(fc);
            }

            // The background is the text extent padded by 3 px; position 4 leaves it out.
            if (showLabels & labelPosition != 4) {
                int x3 = x2 - 3;
                int y3 = y2 - ascent - 3;
                drawGraphics.fillRect(x3, y3, lw + 6, lineHeight + 6);
            }
            // The hit box equals that padded background.
            if (!frozen && !skipHitBoxes) {
                int x3 = x2 - 3;
                int y3 = y2 - ascent - 3;
                int x4 = x3 + lw + 6;
                int y4 = y3 + lineHeight + 6;
                addHitBox(b, new int[] {
                        x3, y3, x4, y4
                }, e, f, rx, ry, isFocused);
            }
            // The focus rectangle sits just outside the background, and paintAll draws it on the
            // screen after copying the buffer.
            if (b == selectedNode) {
                highlightX = x2 - 5;
                highlightY = y2 - ascent - 5;
                highlightWidth = lw + 9;
                highlightHeight = lineHeight + 9;
                highlightVisible = true;
            }
        }

        // Position 4 draws no text.
        if (labelPos != 4) {
            // Label text
            Color c2 = style.textColor;
            drawGraphics.setColor(c2 != null ? c2 : labelColor);
            drawGraphics.drawString(label, x2, y2);
        }

        // Marked nodes get an outline around the label in the graph's node colour, or
        // selectionColor.
        if (shouldHighlight(b)) {
            Color color = graph.nodeColor(b, drawGraphics);
            drawGraphics.setColor(color != null ? color : selectionColor);
            drawGraphics.drawRect(x2 - 4, y2 - ascent - 4, lw + 7, lineHeight + 7);
        }

        // Draw the node's icon
        Image image;
        if (labelLen >= 5 && showImages && (image = style.icon) != null) {
            drawGraphics.drawImage(image, tx, ty, graph);
        }
    }

    /**
     * Redraws a node only if it was drawn this pass, and returns whether it was.
     */
    public final boolean redrawNode(TreeNode node) {
        return redrawNodeIfDrawn(node);
    }

    /**
     * Marked nodes get a 6 px dot at (i, j), and shouldHighlight records that the node was seen.
     */
    public final void drawNode(int i, int j, TreeNode node, boolean flag) {
        if (shouldHighlight(node)) {
            Color color = graph.nodeColor(node, drawGraphics);
            if (color == null)
                color = selectionColor;

            drawGraphics.setColor(color);
            drawGraphics.fillOval(i - 3, j - 3, 2 * 3, 2 * 3);
        }
    }

    /**
     * The same dot without the marked check, for committed nodes not seen in the pass.
     */
    private final void drawNodeDot(int x, int y, TreeNode node) {
        Color color = graph.nodeColor(node, drawGraphics);
        if (color == null)
            color = selectionColor;

        drawGraphics.setColor(color);
        drawGraphics.fillOval(x - 3, y - 3, 2 * 3, 2 * 3);
    }

    /**
     * redrawing bypasses the nodeStore check. skipHitBoxes stops drawLabeledNode from appending to the
     * vectors this loop walks.
     */
    private final void redrawAllNodes() {
        redrawing = true;
        skipHitBoxes = true;

        for (int i = 0, j = nodes.size(); i < j; i++) {
            TreeNode a = (TreeNode) nodes.elementAt(i);
            EdgeRecord g = (EdgeRecord) nodeInfos.elementAt(i);
            drawLabeledNode(g.from, g.to, g.rx, g.ry, a, a == focusedNode);
        }

        redrawing = false;
        skipHitBoxes = false;
    }

    /**
     * Tries the index cached by the last findNodeAt before searching, with size() standing for not
     * found. Draws with the stored geometry and adds no hit box.
     */
    private final boolean redrawNodeIfDrawn(TreeNode s) {
        redrawing = true;
        skipHitBoxes = true;

        int i = hitIndex;
        if (i == -1 || s != nodes.elementAt(i)) {
            i = indexOfNode(s);
            if (i == -1)
                i = nodes.size();
        }

        if (i != nodes.size()) {
            EdgeRecord g = (EdgeRecord) nodeInfos.elementAt(i);
            drawLabeledNode(g.from, g.to, g.rx, g.ry, s, s == focusedNode);
        }

        redrawing = false;
        skipHitBoxes = false;
        return i != nodes.size();
    }

    /**
     * paintNode runs this before paintAll when useCache is on. visibleFlags still holds what
     * shouldHighlight saw during the pass, so only marked nodes not seen get a dot at the tree's
     * location for them.
     */
    private final void drawCommittedNodes(HyperbolicTree tree) {
        if (committedNodes != null) {

            // Mark committed nodes that were not drawn with a label
            for (int i = 0; i < committedNodes.size(); i++)
                if (!visibleFlags[i]) {
                    TreeNode r1 = (TreeNode) committedNodes.elementAt(i);
                    Point ap1 = tree.getNodeLocation(r1);
                    drawNodeDot(ap1.x, ap1.y, r1);
                }

        }
    }

    /**
     * Draws every nodeStore entry that has geometry, skipping entries stored with null points.
     * redrawing lets drawLabeledNode pass its nodeStore check.
     */
    private final void redrawChangedNodes() {
        redrawing = true;

        for (int i = 0; i < nodeStore.size(); i++) {
            TreeNode node = nodeStore.nodeAt(i);
            EdgeRecord info = nodeStore.recordAt(i);
            if (info.from != null)
                drawLabeledNode(info.from, info.to, info.rx, info.ry, node, nodeStore.isFocus(node));
        }

        redrawing = false;
    }

    /**
     * Buffer updates come first, then the copy to the screen, then the focus rectangle. Its offset
     * (originX, marginTop) is the same translation setBuffer gives drawGraphics.
     */
    public final void paintAll(Graphics graphics) {
        if (needsRedraw)
            redrawAllNodes();
        if (!frozen)
            redrawChangedNodes();

        graphics.drawImage(bufferImage, 0, 0, graph);
        if (highlightVisible && focusColor != null) {
            graphics.setColor(focusColor);
            graphics.drawRect(highlightX + originX, highlightY + marginTop, highlightWidth,
                    highlightHeight);
        }
    }

    public final void paintNode(Graphics g, HyperbolicTree t) {
        if (useCache)
            drawCommittedNodes(t);

        paintAll(g);
    }

    /**
     * The first box in drawing order wins; its index is kept for redrawNodeIfDrawn.
     */
    final TreeNode findNodeAt(Point p) {
        for (int i = 0; i < nodes.size(); i++)
            if (isPointInBox(p, (int[]) hitBoxes.elementAt(i))) {
                hitIndex = i;
                return (TreeNode) nodes.elementAt(i);
            }

        return null;
    }

    public final Color getBackgroundColor() {
        return backgroundColor;
    }

    public final int getMarginBottom() {
        return marginBottom;
    }

    public final int getOriginX() {
        return originX;
    }

    /**
     * Only the overlay rectangle maps to a node here; its right and bottom edges are excluded.
     */
    public final TreeNode nodeAt(int x, int y) {
        boolean atCenter = x >= overlayX && x < overlayX + overlayWidth && y >= overlayY
                && y < overlayY + overlayHeight;
        return atCenter ? centerNode : null;
    }

    public final int getMarginRight() {
        return marginRight;
    }

    public final int getMarginTop() {
        return marginTop;
    }

    private final int indexOfNode(TreeNode node) {
        int size = nodes.size();
        for (int i = 0; i < size; i++)
            if (node == nodes.elementAt(i))
                return i;

        return -1;
    }

    public final double getScaleX() {
        return scaleX;
    }

    public final double getScaleY() {
        return scaleY;
    }

    /**
     * Clears the cached index, then checks the overlay before the node boxes.
     */
    public final TreeNode hitTest(int x, int y) {
        hitIndex = -1;
        Point p = new Point(x, y);
        boolean atCenter = x >= overlayX && x < overlayX + overlayWidth && y >= overlayY
                && y < overlayY + overlayHeight;
        return atCenter ? centerNode : findNodeAt(p);
    }

    /**
     * 1024 is only the initial capacity; the vectors grow as needed.
     */
    final void initCollections() {
        int count = 1024;
        nodeStore = new EdgeCache(count);
        nodes = new Vector(count);
        hitBoxes = new Vector(count);
        nodeInfos = new Vector(count);
        hitIndex = -1;
    }

    public final boolean isInteractive() {
        return interactive;
    }

    public final boolean isShowImages() {
        return showImages;
    }

    public final boolean isTruncateLabels() {
        return truncateLabels;
    }

    public final boolean isShowLabels() {
        return showLabels;
    }

    /**
     * Membership in nodeStore, whether or not the node was drawn.
     */
    public final boolean isSelected(TreeNode node) {
        return nodeStore.contains(node);
    }

    /**
     * Linear search by identity over the nodes recorded this pass.
     */
    public final boolean isDrawn(TreeNode node) {
        return indexOfNode(node) != -1;
    }

    /**
     * True when the last paint drew no box for the node.
     */
    public final boolean isOutOfView(TreeNode node) {
        return !isDrawn(node);
    }

    public final Color getForegroundColor() {
        return labelColor;
    }

    /**
     * The strict comparisons exclude edges: box {10, 20, 50, 40} misses (10, 30).
     */
    final boolean isPointInBox(Point point, int[] box) {
        return point.x > box[0] && point.x < box[2] && point.y > box[1] && point.y < box[3];
    }

    private final void ensurePendingNodes() {
        if (pendingNodes == null) {
            if (committedNodes != null)
                pendingNodes = (Vector) committedNodes.clone();
            else
                pendingNodes = new Vector();
        }
    }

    /**
     * Leaves an empty pending set flagged as changed, so the next full pass clears every mark.
     */
    public final synchronized void resetPendingNodes() {
        if (pendingNodes == null)
            pendingNodes = new Vector();
        else
            pendingNodes.removeAllElements();

        pendingChanged = true;
    }

    /**
     * Drops stored nodes, this pass's hit boxes and all marks queued for the next pass.
     */
    public final void clearSelection() {
        nodeStore.clear();
        clearHitBoxes();
        resetPendingNodes();
    }

    /**
     * If the pending marks are unchanged, the committed set is kept and only visibleFlags is reset
     * for the new pass. Otherwise the pending set becomes committed with a fresh all-false flags
     * array, and pending is dropped so the next addNode starts from a copy.
     */
    private final synchronized void commitPendingNodes() {
        if (!useCache)
            return;

        if (!pendingChanged) {
            if (committedNodes == null)
                return;

            for (int i = 0, j = committedNodes.size(); i < j; i++)
                visibleFlags[i] = false;
        } else {
            committedNodes = pendingNodes;
            pendingNodes = null;
            pendingChanged = false;
            visibleFlags = new boolean[committedNodes.size()];
        }
    }

    private final void clearHitBoxes() {
        nodes.removeAllElements();
        hitBoxes.removeAllElements();
        nodeInfos.removeAllElements();
        // the cached index belongs to the cleared pass
        hitIndex = -1;
        nodeStore.resetRecords();
    }

    /**
     * Null clears the whole store and reports true; otherwise the store's result is returned.
     */
    public final boolean removeFromSelection(TreeNode node) {
        if (node == null) {
            nodeStore.clear();
            return true;
        } else {
            return nodeStore.remove(node);
        }
    }

    public final void setInteractive(boolean b) {
        interactive = b;
    }

    public final void setHidden(boolean b) {
        hidden = b;
    }

    /**
     * Null restores the default. The colour setters below do the same with their own defaults,
     * except the outline and focus colours, which may be null.
     */
    public final void setBackgroundColor(Color c) {
        backgroundColor = c != null ? c : Color.white;
    }

    public final void setMarginBottom(int i) {
        marginBottom = i;
    }

    /**
     * With null, style 1 draws its disc in the fill colour.
     */
    public final void setOutlineColor(Color c) {
        outlineColor = c;
    }

    public final void setLineColor(Color c) {
        lineColor = c != null ? c : Color.black;
    }

    public final void setFillColor(Color c) {
        fillColor = c != null ? c : Color.gray;
    }

    public final void setSelectionColor(Color c) {
        selectionColor = c != null ? c : Color.red;
    }

    public final void setLabelColor(Color c) {
        labelColor = c != null ? c : Color.white;
    }

    public final void setShowImages(boolean b) {
        showImages = b;
    }

    public final void setTruncateLabels(boolean b) {
        truncateLabels = b;
    }

    /**
     * Null stops paintAll from drawing the focus rectangle.
     */
    public final void setFocusColor(Color c) {
        focusColor = c;
    }

    public final void setShapeStyle(int i) {
        shapeStyle = i;
    }

    public final void setLabelPosition(int i) {
        labelPosition = i;
    }

    public final void setMarginRight(int i) {
        marginRight = i;
    }

    public final void setSelectedNodeColor(Color c) {
        selectedNodeColor = c != null ? c : Color.red;
    }

    public final void setShowLabels(boolean b) {
        showLabels = b;
    }

    public final void setMarginTop(int i) {
        marginTop = i;
    }

    /**
     * shouldHighlight reads this directly; the committed marks change only on a full pass.
     */
    public final synchronized void setUseCache(boolean b) {
        useCache = b;
    }

    /**
     * Font metrics change only when an image is given, so the first call needs one. With a nonzero
     * origin, drawing goes through a child context translated by (originX, marginTop) and clipped
     * to twice the view size. Example: scaleX 200 gives a 400 px width.
     */
    public final void setBuffer(Image img, Graphics graphics, double s1, double s2) {
        scaleX = s1;
        scaleY = s2;

        // With a null image, the previous buffer, graphics and font metrics stay in use.
        if (img != null) {
            bufferImage = img;
            bufferGraphics = graphics;

            fontMetrics = bufferGraphics.getFontMetrics();
            charWidth = fontMetrics.charWidth('J');
            lineHeight = fontMetrics.getHeight();
            ascent = fontMetrics.getAscent();
        }

        if (originX == 0 && marginRight == 0) {
            drawGraphics = bufferGraphics;
        } else {
            int w = (int) scaleX, h = (int) scaleY, tx = originX, ty = marginTop;
            w *= 2;
            h *= 2;
            drawGraphics = bufferGraphics.create(tx, ty, w, h);
        }
    }

    public final boolean isDirty() {
        return true;
    }

    // True when the segment is longer than the threshold (larger while frozen), so it is drawn as an arc
    public final boolean useArc(int dx, int dy) {
        // Example: dx 6 and dy 5 give 11, so an arc is used when not frozen. Frozen needs more
        // than 100, and hidden or frozen non-interactive never uses arcs.
        if (hidden || (frozen && !interactive))
            return false;

        int r0 = 10;
        int r1 = frozen ? 100 : r0;
        int r = Math.abs(dx) + Math.abs(dy);
        return r1 < r;
    }

    /**
     * Starts a pass. quick keeps the buffer as it is, and cached also keeps it and makes paintAll
     * redraw every recorded node. Otherwise hit boxes are cleared, pending marks are committed,
     * and the buffer is repainted with the background colour, background image, overlay and the
     * graph's own overlay, in that order.
     */
    public final void beginPaint(TreeNode node, boolean frozen, boolean quick, boolean cached) {
        selectedNode = node;
        this.frozen = frozen;
        needsRedraw = cached;
        // Reset each pass; drawLabeledNode sets it again if it draws selectedNode.
        highlightVisible = false;

        if (!quick && !cached) {
            clearHitBoxes();
            commitPendingNodes();

            bufferGraphics.setColor(backgroundColor);
            bufferGraphics.fillRect(0, 0, bufferImage.getWidth(graph), bufferImage.getHeight(graph));
            if (backgroundImage != null)
                bufferGraphics.drawImage(backgroundImage, 15, 15, graph);
            if (overlayImage != null) {
                overlayWidth = overlayImage.getWidth(graph);
                overlayHeight = overlayImage.getHeight(graph);
                // The overlay sits 15 px in from the bottom-right corner. Example: scaleX 200,
                // originX 10, marginRight 0 and overlayWidth 50 give x = 400 + 10 - 50 - 15 = 345.
                overlayX = (int) (scaleX * 2 + originX + marginRight) - overlayWidth - 15;
                overlayY = (int) (scaleY * 2 + marginTop + marginBottom) - overlayHeight - 15;
                bufferGraphics.drawImage(overlayImage, overlayX, overlayY, graph);
            }

            if (interactiveGraph != null)
                interactiveGraph.paintOverlay(bufferGraphics);
        }
    }

    public static final Color palette[] = {
            Color.black,
            Color.white,
            Color.darkGray,
            Color.red,
            Color.green,
            Color.blue,
            Color.cyan,
            Color.magenta,
            Color.yellow
    };
}
