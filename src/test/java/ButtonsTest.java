/*
 * Drives the loaded sample applet through clicks and pointer moves on NavigationOverlay's buttons.
 * Each test checks the effect on the view, the model, the status line or the documents opened.
 * Each test starts from a fresh load with every optional button switched on and a help page set.
 * press turns a button index into a click 10 pixels in from the button's left edge, at a chosen
 * height.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Point;
import org.junit.Before;
import org.junit.Test;

/** The panel's buttons, as NavigationOverlay hit-tests and handles them. */
public class ButtonsTest extends AppletTest {

    private NavigationOverlay c;
    /**
     * This is the event time in milliseconds; each press or click adds 1000, so every click
     * carries a later time than the one before.
     */
    private long when = 1000000;

    @Before
    public void load() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE, "stretch_button=true", "thumbnail_button=true",
                           "layout_button=true", "textsize_button=true", "textmode_button=true",
                           "help_url=help.html");
        c = f.applet.treeView.canvas;
    }

    /**
     * dy picks the height within the button, which matters for the buttons whose upper and lower
     * halves act differently.
     */
    private void press(int button, int dy) throws Throwable {
        f.click(c.buttonX[button] + 10, c.buttonY[button] + dy, when += 1000);
    }

    @Test
    public void viewButtonsChangeLayoutZoomTextLabelsAndThumbnails() throws Throwable {
        // Five presses of the layout button step the orientation through 3, 1, 4 and 2 to 0, and
        // the button's image index follows each step.
        int[] orientations = {3, 1, 4, 2, 0};
        int[] images = {6, 7, 8, 9, 3};
        for (int i = 0; i < 5; i++) {
            press(3, 10);
            assertEquals(orientations[i], f.applet.treeCanvas.getOrientation());
            assertEquals(images[i], STApplet.radialButtonIndex);
        }

        press(1, 10);
        // Zooming out from 1.5 gives 1.125, which is 1.5 times 0.75.
        assertEquals("upper half zooms in", 1.5, f.applet.treeCanvas.getScale(), 1e-9);
        // Here dy 10 still counts as the upper half of the button, and dy 11 counts as the lower
        // half.
        press(1, 11);
        assertEquals("lower half zooms out", 1.125, f.applet.treeCanvas.getScale(), 1e-9);

        // One press on the upper part raises the font to 13, and two presses on the lower part
        // bring it to 11, so each step is one point.
        press(4, 5);
        assertEquals(13, c.getFont().getSize());
        press(4, 15);
        press(4, 15);
        assertEquals(11, c.getFont().getSize());

        // The text mode button toggles truncated labels; after the second press the label reads
        // Short labels again.
        press(5, 10);
        assertTrue(f.applet.treeModel.isTruncateLabels());
        assertEquals(11, STApplet.textModeButtonIndex);
        press(5, 10);
        assertFalse(f.applet.treeModel.isTruncateLabels());
        assertEquals("Short labels", f.applet.buttonLabels[5]);

        // The thumbnail button toggles whether images are shown, and the button label switches
        // with it.
        press(2, 10);
        assertFalse(f.applet.treeModel.isShowImages());
        assertTrue("the file's interactive setting stays", f.applet.treeModel.isInteractive());
        assertEquals(2, STApplet.thumbnailButtonIndex);
        assertEquals("Thumbnails off", f.applet.buttonLabels[2]);
        press(2, 10);
        assertTrue(f.applet.treeModel.isShowImages());
    }

    @Test
    public void hoverNamesTheButtonUnderThePointerOnly() throws Throwable {
        // The status line names a button only while the pointer is over it; on button 3 the right
        // edge lies between offsets 20 and 21.
        f.event(Event.MOUSE_MOVE, c.buttonX[0] + 20, c.buttonY[0] + 20, 0, when);
        assertEquals("Home", f.lastStatus());
        f.event(Event.MOUSE_MOVE, c.buttonX[3] + 20, c.buttonY[3] + 10, 0, when);
        assertEquals("Change layout", f.lastStatus());
        f.event(Event.MOUSE_MOVE, c.buttonX[3] + 21, c.buttonY[3] + 10, 0, when);
        assertNotEquals("Change layout", f.lastStatus());
    }

    @Test
    public void homeBackAndForwardMoveThroughTheHistory() throws Throwable {
        // Clicking Mammals centres it and makes a history step. Button 13 goes back to Animals,
        // button 14 goes forward again, and button 0 returns to the root.
        Point p = f.at(f.node("Mammals"));
        f.click(p.x, p.y, when += 1000);
        assertTrue(f.centred("Mammals"));

        press(13, 10);
        assertTrue(f.centred("Animals"));
        assertTrue(f.applet.treeCanvas.hasForward());
        press(14, 10);
        assertTrue(f.centred("Mammals"));

        press(0, 10);
        assertTrue(f.centred("Animals"));
    }

    @Test
    public void findNextHelpLogoAndCopyrightButtons() throws Throwable {
        // Typing o and releasing the key sets up the search, and the find-next button then reports
        // the first of the two hits.
        f.applet.searchField.setText("o");
        f.applet.keyUp(new Event(f.applet.searchField, Event.KEY_RELEASE, null), 'o');
        press(12, 10);
        assertEquals("Found: 1 of 2 matches.", f.lastStatus());

        f.click(STApplet.helpX + 10, STApplet.helpY + 10, when += 1000);
        f.click(STApplet.logoX + 10, STApplet.logoY + 10, when += 1000);
        f.click(STApplet.companyX + STApplet.companyWidth * 3 / 4, STApplet.companyY + 10, when += 1000);
        assertEquals(folder.getRoot().toURI() + "help.html new", f.documents.elementAt(0));
        assertEquals("http://help.vendor.example/help/app_vendor.html new", f.documents.elementAt(1));
        assertEquals("http://help.vendor.example/help/app_created.html new", f.documents.elementAt(2));
    }
}
