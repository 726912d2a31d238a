/*
 * Checks that the hosted applet takes its parameters, and that with no licence file, a short one
 * or one whose key does not match the name, it records a licence error with the matching message.
 * With no licence file it also builds no tree view and paints the error. Each test optionally
 * writes a licence file into the test folder, hosts and runs the applet there, then inspects its
 * fields.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

/** The host starts the applet; without a valid licence it paints the licence error. */
public class StartTest extends AppletTest {

    /**
     * Lines are written, each ended by a newline, only when some are given, so start() with no
     * arguments leaves no licence file at all.
     */
    private Fixture start(String... licence) throws Throwable {
        if (licence.length > 0) {
            FileWriter w = new FileWriter(new File(folder.getRoot(), "startree30license.txt"));
            for (String line : licence)
                w.write(line + "\n");
            w.close();
        }
        f = Fixture.host(folder.getRoot(), "width=500", "height=300", "dataset=tree.stz",
                         "target_window=docs", "help_url=help.html", "layout_button=true");
        f.run();
        return f;
    }

    /**
     * Counts pixels whose red is below 128 in the band from 12 rows above y to 2 below, across the
     * full width; y must lie between 12 and the height minus 3.
     */
    private static int darkPixels(BufferedImage img, int y) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int dy = -12; dy <= 2; dy++)
                if (new Color(img.getRGB(x, y + dy)).getRed() < 128)
                    n++;
        return n;
    }

    @Test
    public void withoutLicenceTheAppletPaintsTheLicenceError() throws Throwable {
        STApplet a = start().applet;

        assertEquals("tree.stz", a.datasetName);
        assertEquals("docs", a.targetWindow);
        assertEquals("help.html", STApplet.helpUrl);
        assertTrue(a.layoutButtonEnabled);
        assertEquals(21, a.buttonImages[14].getWidth(null));
        assertEquals(21, a.nextGhostImage.getHeight(null));

        assertTrue(a.licenseError);
        assertEquals(new MessageStrings().getMessage("corrupt_license"), a.errorMessage);
        assertNull("nothing behind the check is built", a.treeView);

        // The white fill makes only drawn text count as dark.
        BufferedImage img = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 500, 300);
        // as AWT hands the applet its graphics
        g.setColor(a.getForeground());
        g.setFont(a.getFont());
        a.paint(g);
        assertTrue("the message is drawn across the middle", darkPixels(img, 150) > 50);
        // The band around row 60 must stay empty, so the message sits only near the middle.
        assertEquals(0, darkPixels(img, 60));
    }

    @Test
    public void aShortLicenceFileIsCorrupt() throws Throwable {
        // Only three lines, one of them empty, must already count as corrupt.
        STApplet a = start("Someone", "", "1000").applet;
        assertEquals(new MessageStrings().getMessage("corrupt_license"), a.errorMessage);
    }

    @Test
    public void aKeyThatDoesNotMatchTheNameIsRefused() throws Throwable {
        STApplet a = start("Someone", "1000", "ABCDEFGHIJKLMNOPQ", "1/1/2030", "localhost").applet;
        assertTrue(a.licenseError);
        assertEquals("Invalid license: licensee name is invalid. Please contact Example Vendor Ltd.",
                     a.errorMessage);
    }
}
