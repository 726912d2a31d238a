/*
 * Builds NavigableView directly, or takes it from the loaded sample applet, and checks licence
 * handling, layout geometry, clipping at the node limit, navigation, hit testing and history.
 * Layouts are read back from each TreeNode's data slot, where LayoutNode stores itself, so a null
 * slot means the node is not laid out. Calls that move the view run on the event thread through
 * Fixture.onEdt. Each animation is played to its end by stepping while hasAnimations is true,
 * before any position is checked.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.math.BigInteger;
import org.junit.Test;

/** HyperbolicTree and NavigableView as a caller uses them. */
public class EngineTest extends AppletTest {

    /**
     * Makes a 600 by 340 view with a fresh STApplet in the host arguments; a null licence means no
     * licence data is given.
     */
    private static NavigableView engine(DataNode root, String[] licence) throws TreeException {
        STApplet host = new STApplet();
        return new NavigableView(host, 600, 340, root, new GraphRenderer(host), host, licence);
    }

    /**
     * Builds a node with no colour and no data and hangs it under parent.
     */
    private static DataNode add(DataNode parent, String name) {
        DataNode n = new DataNode(name, name, null, null);
        parent.addChild(n, null);
        return n;
    }

    private static LayoutNode layout(TreeNode n) {
        return (LayoutNode) n.getData();
    }

    @Test
    public void withoutLicenceDataTheTreeIsInTrialModeAndBadDataIsRefused() throws Throwable {
        DataNode full = new DataNode("full", "full", null, null);
        add(full, "child");
        NavigableView tree = engine(new DataNode("empty", "empty", null, null), null);
        // Without licence data the node limit is 20.
        assertEquals(20, tree.nodeLimit);
        // A root with children is not laid out without a licence, but a root without children is,
        // at the view centre (300, 170) for a 600 by 340 view.
        tree.setRootNode(full);
        assertNull("a root with children waits for a licence", full.getData());
        DataNode empty = new DataNode("empty", "empty", null, null);
        tree.setRootNode(empty);
        assertEquals(new Point(300, 170), tree.getNodeLocation(empty));

        // Four licence entries are refused as malformed; five entries pass that check but fail on
        // the licensee name.
        try {
            engine(empty, new String[] {"Someone", "1000", "ABCDEFGHIJKLMNOPQ", "1/1/2030"});
            fail();
        } catch (TreeException e) {
            assertEquals("Malformed license information.", e.getMessage());
        }
        try {
            engine(empty, new String[] {"Someone", "1000", "ABCDEFGHIJKLMNOPQ", "1/1/2030", "localhost"});
            fail();
        } catch (TreeException e) {
            assertEquals("Invalid license: licensee name is invalid.", e.getMessage());
        }
    }

    @Test
    public void licenceDecodingHelpers() {
        // digitCount and decodeLimit round a limit up to one leading digit: 50 becomes 100, 3500
        // becomes 4000, and 9500 carries to 10000, which is coded as 20.
        assertEquals(0, HyperbolicTree.digitCount(0));
        assertEquals(100, HyperbolicTree.decodeLimit(HyperbolicTree.digitCount(50)));
        assertEquals(1000, HyperbolicTree.decodeLimit(HyperbolicTree.digitCount(1000)));
        assertEquals("rounded up", 4000, HyperbolicTree.decodeLimit(HyperbolicTree.digitCount(3500)));
        assertEquals("carried", 20, HyperbolicTree.digitCount(9500));
        assertEquals(10000, HyperbolicTree.decodeLimit(20));

        // modPow is checked on small cases and against BigInteger.modPow with a modulus above the
        // int range.
        assertEquals(5, HyperbolicTree.modPow(3, 5, 7));
        assertEquals(1, HyperbolicTree.modPow(12345, 0, 7));
        long m = 2605769921L;
        assertEquals(BigInteger.valueOf(2605769920L).modPow(BigInteger.valueOf(57103), BigInteger.valueOf(m)).longValue(),
                     HyperbolicTree.modPow(2605769920L, 57103, m));
    }

    @Test
    public void everyLayoutKeepsNodesApartInsideTheDiscAndClipsAtTheLimit() throws Throwable {
        DataNode root = new DataNode("root", "root", null, null);
        NavigableView tree = engine(root, null);
        tree.setRootNode(root);
        // Four children with three children each make 1 + 4 + 12 = 17 nodes, which is under the
        // limit of 20.
        for (int i = 0; i < 4; i++) {
            DataNode child = add(root, "c" + i);
            for (int j = 0; j < 3; j++)
                add(child, "c" + i + j);
        }
        // Every orientation must keep each node inside the unit disc. Each parent and child must
        // be the same hyperbolic distance apart as the root and its first child, and no two nodes
        // may be closer than 0.05.
        for (int m : new int[] {1, 2, 3, 4, 0}) {
            tree.setOrientation(m);
            java.util.Vector all = new java.util.Vector();
            collect(root, all);
            assertEquals(17, all.size());
            double spacing = tree.nodeDistance(root, (TreeNode) root.children().nextElement());
            for (int i = 0; i < all.size(); i++) {
                DataNode a = (DataNode) all.elementAt(i);
                assertTrue(layout(a).getPosition().abs() < 1);
                if (a != root)
                    assertEquals(m + " " + a.getName(), spacing, tree.nodeDistance(a.getParent(), a), 1e-6);
                for (int j = 0; j < i; j++)
                    assertTrue(layout(a).getPosition().minus(layout((TreeNode) all.elementAt(j)).getPosition()).abs() > 0.05);
            }
        }

        // Ten more children under c0 make 27 nodes; after the next layout only 20 have data.
        DataNode more = (DataNode) root.children().nextElement();
        for (int i = 0; i < 10; i++)
            add(more, "more" + i);
        tree.setOrientation(1);
        java.util.Vector laidOut = new java.util.Vector();
        collect(root, laidOut);
        assertEquals(20, laidOut.size());
    }

    /**
     * Collects in preorder the nodes that are laid out, skipping those whose data slot is null.
     */
    private static void collect(DataNode n, java.util.Vector out) {
        if (n.getData() != null)
            out.addElement(n);
        for (java.util.Enumeration e = n.children(); e.hasMoreElements();)
            collect((DataNode) e.nextElement(), out);
    }

    @Test
    public void nodesGainedLaterAreLaidOutAtTheNextPaintWithinTheLimit() throws Throwable {
        // Owl gains 20 children after loading, and none of them is laid out until a paint grows
        // the layout. Only the first 14 fit under the limit of 20.
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        DataNode owl = f.node("Owl");
        DataNode[] late = new DataNode[20];
        for (int i = 0; i < late.length; i++)
            late[i] = add(owl, "late" + i);
        assertNull(late[0].getData());
        f.paint();
        assertNotNull(late[0].getData());
        assertNotNull(late[13].getData());
        assertNull("6 + 14 make the trial's 20", late[14].getData());
        assertFalse(f.applet.treeModel.isOutOfView(late[0]));
    }

    @Test
    public void navigationCallsMoveTheView() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        NavigableView t = f.applet.treeCanvas;
        DataNode root = f.node("Animals"), mammals = f.node("Mammals"), birds = f.node("Birds");
        DataNode cat = f.node("Cat"), owl = f.node("Owl");
        // This is the view's centre pixel in the loaded applet.
        Point centre = new Point(299, 170);
        Fixture.onEdt(() -> {
            t.centerOn(cat);
            assertEquals(centre, t.getNodeLocation(cat));
            // A centred node has radial factor 1, and a node further out gets less.
            assertEquals(1.0, t.getNodeRadialFactor(cat), 1e-6);
            assertTrue(t.getNodeRadialFactor(mammals) < 0.9);

            t.animateToNode(mammals, 0);
            while (t.hasAnimations())
                t.stepAnimation();
            assertEquals(centre, t.getNodeLocation(mammals));

            // animateToNodeAt brings Birds to within 2 pixels of (100, 100).
            t.animateToNodeAt(birds, 100, 100, 5);
            while (t.hasAnimations())
                t.stepAnimation();
            assertTrue(t.getNodeLocation(birds).distance(100, 100) <= 2);

            Point p = t.getNodeLocation(owl);
            // pickNode accepts a point a few pixels away from the node.
            assertSame(owl, t.pickNode(p.x + 3, p.y - 3));
            t.animateToPoint(p.x, p.y, 0);
            while (t.hasAnimations())
                t.stepAnimation();
            assertTrue("a pixel off at the rim is more at the centre", t.getNodeLocation(owl).distance(centre) <= 4);

            // After rotate(0, false) plays out, the root is at the centre again.
            t.rotate(0, false);
            while (t.hasAnimations())
                t.stepAnimation();
            assertEquals(centre, t.getNodeLocation(root));

            assertEquals(0.0, t.nodeDistance(cat, cat), 1e-9);
            assertEquals(t.nodeDistance(root, mammals), t.nodeDistance(root, birds), 1e-9);
            // nodeDistance gives -1 for a node that is not in the tree.
            assertEquals(-1.0, t.nodeDistance(root, new DataNode("x", "x", null, null)), 0.0);

            int before = t.getNodeLocation(mammals).x;
            // Scale 2 keeps the centre fixed and pushes the other nodes outward.
            t.setScale(2.0);
            assertEquals(centre, t.getNodeLocation(root));
            assertTrue("zoomed in, nodes move outward", t.getNodeLocation(mammals).x > before + 30);
            try {
                // Orientations run from 0 to 4; 5 throws an Error.
                t.setOrientation(5);
                fail();
            } catch (Error e) {
                assertEquals("No such orientation (5).", e.getMessage());
            }
        });
        f.paint();
        Point p = t.getNodeLocation(mammals);
        assertSame(mammals, t.findNodeAt(p.x, p.y));
    }

    @Test
    public void afterAZoomOrANewRootQueriesAnswerForTheTreeShown() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        NavigableView t = f.applet.treeCanvas;
        DataNode root = f.node("Animals"), birds = f.node("Birds"), cat = f.node("Cat"), owl = f.node("Owl");
        Point p = t.getNodeLocation(owl);
        // These are off-screen graphics for the paints below.
        java.awt.Graphics g = new java.awt.image.BufferedImage(600, 400, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
        Fixture.onEdt(() -> {
            assertFalse("the root's children are laid out", t.isNodeCollapsed(root));
            t.centerOn(cat);
            t.setScale(2.0);
            Point b = t.getNodeLocation(birds);
            assertSame(birds, t.pickNode(b.x, b.y));

            // the hit test keeps Owl's place in the drawn list; the next pass draws one node
            assertSame(owl, t.findNodeAt(p.x, p.y));
            // Switching to a one-node root and painting with and without a focus node must
            // complete; nothing is asserted.
            DataNode solo = new DataNode("solo", "solo", null, null);
            t.setRootNode(solo);
            t.paint(g, false, false, false);
            t.setFocusNode(solo);
            t.paint(g, false, true, false);
        });
    }

    @Test
    public void historyGoesBackAndForwardAndANewMoveDropsWhatLayAhead() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        NavigableView t = f.applet.treeCanvas;
        DataNode root = f.node("Animals"), mammals = f.node("Mammals"), cat = f.node("Cat");
        Point centre = new Point(299, 170);
        // Plays every queued animation to its end.
        Runnable play = () -> {
            while (t.hasAnimations())
                t.stepAnimation();
        };
        Fixture.onEdt(() -> {
            assertFalse(t.hasBack());
            // Two moves make two history steps. Going back twice reaches the root, going forward
            // once returns to Mammals, and a new move then drops the forward step.
            t.animateToNode(mammals, 0);
            t.animateToNode(cat, 0);
            play.run();
            assertTrue(t.hasBack());
            assertFalse(t.hasForward());

            t.goBack();
            play.run();
            assertEquals(centre, t.getNodeLocation(mammals));
            assertTrue(t.hasForward());
            t.goBack();
            play.run();
            assertEquals(centre, t.getNodeLocation(root));
            assertFalse(t.hasBack());

            t.goForward();
            play.run();
            assertEquals(centre, t.getNodeLocation(mammals));
            assertTrue(t.hasForward());
            t.animateToNode(f.node("Owl"), 0);
            assertFalse(t.hasForward());
        });
    }
}
