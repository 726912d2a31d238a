import static org.junit.Assert.*;

import org.junit.Test;

/** Start, stop and destroy start, pause, resume and end the tip and animator threads. */
public class LifeCycleTest extends AppletTest {

    private static int animators() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof ScrollDelayThread && t.isAlive())
                n++;
        return n;
    }

    private static int requests = 0;

    /** Whether the tip thread takes up a tip request within two seconds. */
    private static boolean serves(RepaintScheduler tip) throws Throwable {
        tip.request("key " + requests++, "tip", 1, 1, false);
        for (int i = 0; i < 40 && !tip.ready; i++)
            Thread.sleep(50);
        return tip.ready;
    }

    @Test
    public void threadsStartPauseResumeAndEnd() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        RepaintScheduler tip = f.applet.tipThread;
        assertTrue(tip.isAlive());
        assertEquals(1, animators());

        f.applet.stop();
        assertTrue("stop pauses nothing in the usual layout", serves(tip));
        f.applet.start();
        assertSame(tip, f.applet.tipThread);
        assertEquals(1, animators());

        f.applet.customLayout = true;
        f.applet.stop();
        assertFalse("paused", serves(tip));
        f.applet.start();
        for (int i = 0; i < 40 && !tip.ready; i++)
            Thread.sleep(50);
        assertTrue("resumed", tip.ready);

        f.applet.destroy();
        tip.join(2000);
        Thread.sleep(300);
        assertFalse(tip.isAlive());
        assertEquals(0, animators());
    }

    @Test
    public void destroyWhileAClickScrollsEndsTheAnimator() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        int before = animators();
        f.click(450, 330, 1000000);
        // the animator now waits out its delay before it scrolls
        Thread.sleep(50);
        f.applet.destroy();
        Thread.sleep(600);
        assertEquals(before - 1, animators());
    }
}
