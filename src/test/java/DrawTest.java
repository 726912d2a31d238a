/*
 * Paints the loaded sample into an image and counts pixels of given colours near node positions.
 * This shows that fills, text, links, thumbnails, search highlights, the panel and the background
 * image are drawn in each layout. count clips its rectangle to the image, so a box reaching past
 * an edge counts only the part inside. The pixel thresholds are loose, so small changes in drawing
 * do not break the tests.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

/** The canvas draws nodes, edges, thumbnails, highlights and the panel, in every layout. */
public class DrawTest extends AppletTest {

    /**
     * Counts exact RGB matches, so an anti-aliased edge pixel of a colour does not count toward
     * it.
     */
    private static int count(BufferedImage img, Rectangle r, Color c) {
        int n = 0;
        for (int x = Math.max(0, r.x); x < Math.min(img.getWidth(), r.x + r.width); x++)
            for (int y = Math.max(0, r.y); y < Math.min(img.getHeight(), r.y + r.height); y++)
                if (img.getRGB(x, y) == c.getRGB())
                    n++;
        return n;
    }

    /**
     * Gives a 70 by 40 box centred on p; for example, p at (100, 50) covers x 65 to 104 and y 30
     * to 69.
     */
    private static Rectangle around(Point p) {
        return new Rectangle(p.x - 35, p.y - 20, 70, 40);
    }

    @Test
    public void nodesEdgesThumbnailsAndThePanelAreDrawn() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE, "layout_button=true");
        BufferedImage img = f.paint();
        Point root = f.at(f.node("Animals")), mammals = f.at(f.node("Mammals"));

        // The pixel 80 below the root shows the light yellow background, and the counts below find
        // the node's fill, text and link colours.
        assertEquals(new Color(0xff, 0xff, 0xe0).getRGB(), img.getRGB(root.x, root.y + 80));
        assertTrue("fill colour", count(img, around(mammals), Color.green) > 200);
        assertTrue("text colour", count(img, around(mammals), Color.blue) > 10);
        assertTrue("link colour", count(img, new Rectangle((root.x + mammals.x) / 2 - 5, root.y - 10, 10, 20), Color.red) > 3);
        assertTrue("thumbnail", count(img, around(mammals), Color.black) > 100);

        // The panel's grey is at (400, 28), and the help and layout buttons are white inside.
        assertEquals(new Color(204, 204, 204).getRGB(), img.getRGB(400, 28));
        assertEquals(Color.white.getRGB(), img.getRGB(STApplet.helpX + 10, STApplet.helpY + 10));
        NavigationOverlay c = f.applet.treeView.canvas;
        assertEquals(Color.white.getRGB(), img.getRGB(c.buttonX[3] + 10, c.buttonY[3] + 10));

        // When images are switched off, no black pixels are left around Mammals.
        f.applet.treeModel.setShowImages(false);
        assertEquals("no thumbnail when off", 0, count(f.paint(), around(mammals), Color.black));
    }

    @Test
    public void searchHitsAreHighlighted() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        Rectangle owl = around(f.at(f.node("Owl")));
        assertEquals(0, count(f.paint(), owl, Color.blue));

        // The upper-case OW still finds Owl, which gains blue pixels it did not have before the
        // search.
        f.applet.searchField.setText("OW");
        f.applet.keyUp(new Event(f.applet.searchField, Event.KEY_RELEASE, null), 'W');
        assertTrue(count(f.paint(), owl, Color.blue) > 20);
    }

    @Test
    public void everyOrientationLaysTheChildrenOutItsWay() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        // Each row holds an orientation and a screen direction. For example, orientation 1 must
        // put Mammals and Birds more than 20 pixels to the right of the root, 3 to the left, 2
        // below and 4 above. Every node must stay in view in each of these orientations.
        int[][] ways = {{1, 1, 0}, {3, -1, 0}, {2, 0, 1}, {4, 0, -1}};
        for (int[] way : ways) {
            Fixture.onEdt(() -> f.applet.treeCanvas.setOrientation(way[0]));
            f.paint();
            Point root = f.at(f.node("Animals"));
            for (String name : new String[] {"Mammals", "Birds"}) {
                Point p = f.at(f.node(name));
                assertTrue(way[0] + " " + name, (p.x - root.x) * way[1] + (p.y - root.y) * way[2] > 20);
            }
            for (String name : new String[] {"Animals", "Mammals", "Birds", "Cat", "Dog", "Owl"})
                assertFalse(way[0] + " " + name, f.applet.treeModel.isOutOfView(f.node(name)));
        }
        // Orientation 0 places the children on both sides: Mammals to the right of the root and
        // Birds to the left.
        Fixture.onEdt(() -> f.applet.treeCanvas.setOrientation(0));
        f.paint();
        assertTrue(f.at(f.node("Mammals")).x > f.at(f.node("Animals")).x);
        assertTrue(f.at(f.node("Birds")).x < f.at(f.node("Animals")).x);
    }

    @Test
    public void theBackgroundImageIsPlacedByItsLayoutCode() throws Throwable {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "bg.gif"));
        out.write(Fixture.gif(40, Color.red));
        out.close();
        // With layout c, the 40 pixel image is centred, so a point 15 pixels up and left of the
        // canvas centre is red.
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE, "background_image=bg.gif", "back_img_layout=c");
        int w = f.applet.treeCanvas.getWidth(), h = f.applet.treeCanvas.getHeight();
        assertEquals(Color.red.getRGB(), f.paint().getRGB(w / 2 - 15, h / 2 - 15));

        f.applet.backImageLayout = "se";
        BufferedImage img = f.paint();
        // With se the image moves to the bottom right and no longer covers the centre.
        assertEquals(Color.red.getRGB(), img.getRGB(w - 5, h + 45 + 15 - 5));
        assertNotEquals(Color.red.getRGB(), img.getRGB(w / 2 - 15, h / 2 - 15));
    }
}
