import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Point;
import java.awt.image.BufferedImage;
import org.junit.Before;
import org.junit.Test;

/** Clicks, drags, shift-drag zoom, hover and double-click on the canvas. */
public class PointerTest extends AppletTest {

    private long when = 1000000;

    @Before
    public void load() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE, "target_window=docs");
    }

    private void drag(int x, int y, int toX, int toY, int modifiers) throws Throwable {
        f.event(Event.MOUSE_DOWN, x, y, modifiers, when += 1000);
        for (int i = 1; i <= 10; i++)
            f.event(Event.MOUSE_DRAG, x + (toX - x) * i / 10, y + (toY - y) * i / 10, modifiers, when);
        f.event(Event.MOUSE_UP, toX, toY, modifiers, when);
    }

    @Test
    public void aClickedNodeAnimatesToTheCentre() throws Throwable {
        Point p = f.at(f.node("Mammals"));
        f.click(p.x, p.y, when += 1000);
        assertTrue(f.centred("Mammals"));
        assertTrue(f.applet.treeCanvas.hasBack());
    }

    @Test
    public void dragMovesTheTreeAndShiftDragZooms() throws Throwable {
        Point before = f.at(f.node("Animals"));
        drag(450, 330, 400, 300, 0);
        Point after = f.at(f.node("Animals"));
        assertTrue(after.x < before.x - 20 && after.y < before.y - 10);
        assertTrue("recorded on release", f.applet.treeCanvas.hasBack());
        assertEquals(1.0, f.applet.treeCanvas.getScale(), 0.0);

        drag(330, 230, 450, 300, Event.SHIFT_MASK);
        assertTrue(f.applet.treeCanvas.getScale() > 2);
    }

    @Test
    public void aShiftPressInsideTheZoomCircleKeepsTheScaleUntilTheCursorCrossesIt() throws Throwable {
        // at scale 1 the circle's radius is 40 px around the tree's centre (299, 215)
        f.event(Event.MOUSE_DOWN, 299, 225, Event.SHIFT_MASK, when += 1000);
        f.event(Event.MOUSE_DRAG, 299, 235, Event.SHIFT_MASK, when);
        f.event(Event.MOUSE_UP, 299, 235, Event.SHIFT_MASK, when);
        assertEquals(1.0, f.applet.treeCanvas.getScale(), 0.01);
    }

    @Test
    public void hoverShowsTheNameAndTheTip() throws Throwable {
        Point p = f.at(f.node("Mammals"));
        f.event(Event.MOUSE_MOVE, p.x, p.y, 0, when);
        assertEquals("Mammals", f.lastStatus());
        assertEquals("Warm blooded", f.applet.tipThread.pendingText);
        for (int i = 0; i < 40 && !f.applet.tipThread.ready; i++)
            Thread.sleep(50);
        BufferedImage img = f.paint();
        assertEquals("the tip box", new Color(255, 255, 150).getRGB(), img.getRGB(p.x + 3, p.y + 23));

        f.event(Event.MOUSE_MOVE, 300, 330, 0, when);
        assertEquals("", f.lastStatus());
        assertFalse(f.applet.tipThread.ready);
    }

    @Test
    public void doubleClickOpensTheNodesLink() throws Throwable {
        Point p = f.at(f.node("Mammals"));
        f.click(p.x, p.y, when += 1000);
        f.click(p.x, p.y, when + 100);
        assertEquals("through the window object", "http://content.example/docs/mammals.html docs",
                     f.documents.lastElement());

        f.applet.treeView.canvas.liveConnect = false;
        p = f.at(f.node("Birds"));
        f.click(p.x, p.y, when += 1000);
        f.click(p.x, p.y, when + 100);
        assertEquals("through the applet context", "http://birds.example/ docs", f.documents.lastElement());
        assertEquals(2, f.documents.size());
    }
}
