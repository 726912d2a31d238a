import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import org.junit.Before;
import org.junit.Test;

/** Typing in the search field highlights matches; Enter and find-next step through them. */
public class SearchTest extends AppletTest {

    @Before
    public void load() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
    }

    private void type(String text) {
        f.applet.searchField.setText(text);
        f.applet.keyUp(new Event(f.applet.searchField, Event.KEY_RELEASE, null), text.charAt(text.length() - 1));
    }

    private static void key(Robot robot, int code) {
        robot.keyPress(code);
        robot.keyRelease(code);
    }

    @Test
    public void typingAndEnterInTheFieldFindTheMatches() throws Throwable {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        Point field = f.applet.searchField.getLocationOnScreen();
        robot.mouseMove(field.x + 20, field.y + 8);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        key(robot, KeyEvent.VK_O);
        key(robot, KeyEvent.VK_W);
        robot.waitForIdle();
        Thread.sleep(300);
        assertEquals("ow", f.applet.searchText);
        assertEquals(1, f.applet.foundCount);

        key(robot, KeyEvent.VK_ENTER);
        robot.waitForIdle();
        Thread.sleep(300);
        assertEquals("Found: 1 of 1 match.", f.lastStatus());
    }

    @Test
    public void findNextCountsWrapsAroundAndMovesToEachHit() throws Throwable {
        type("A");
        assertEquals(3, f.applet.foundCount);
        String[] hits = {"Animals", "Mammals", "Cat", "Animals"};
        for (int i = 0; i < hits.length; i++) {
            f.applet.findNext();
            assertEquals("Found: " + (i % 3 + 1) + " of 3 matches.", f.lastStatus());
            f.finishAnimations();
            assertEquals(hits[i], new Point(299, 215), f.at(f.node(hits[i])));
        }

        type("zebra");
        assertEquals(0, f.applet.foundCount);
        f.applet.findNext();
        assertEquals("None found.", f.lastStatus());

        // a new search starts at its own first hit, whatever find-next had reached
        type("A");
        f.applet.findNext();
        type("Ma");
        f.applet.findNext();
        assertEquals("Found: 1 of 2 matches.", f.lastStatus());
        f.finishAnimations();
        assertEquals(new Point(299, 215), f.at(f.node("Animals")));
    }
}
