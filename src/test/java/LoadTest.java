import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import org.junit.Test;

/** TreeLoader reads the dataset into the root; GraphLoader's header and node rules. */
public class LoadTest extends AppletTest {

    @Test
    public void theDatasetIsReadIntoTheRootAndShown() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        STApplet a = f.applet;

        assertEquals("Animals", a.rootNode.getLabel());
        assertEquals(2, a.rootNode.getChildCount());
        assertEquals(2, f.node("Mammals").getChildCount());
        assertSame(f.node("Mammals"), f.node("Cat").getParent());

        assertEquals(new Color(0xff, 0xff, 0xe0), a.treeModel.getBackgroundColor());
        assertEquals(Color.black, a.treeModel.getForegroundColor());
        assertEquals(new Font("Dialog", Font.BOLD, 12), a.treeView.canvas.getFont());
        assertEquals("http://content.example/docs", a.baseContentUrl);

        assertNotNull(a.thumbnailCache.get("thumbnails\\mammal.gif"));
        assertNotNull(a.styleFor(f.node("Mammals"), null).icon);
        assertNull(a.styleFor(f.node("Birds"), null).icon);

        for (String name : new String[] {"Animals", "Mammals", "Birds", "Cat", "Dog", "Owl"})
            assertFalse(name + " is drawn", a.treeModel.isOutOfView(f.node(name)));
    }

    @Test
    public void nodeFieldsColoursAndLinksFollowTheFile() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE.replace("[externalnodes]", "2,4,3\n[externalnodes]"));
        DataNode root = f.applet.rootNode, mammals = f.node("Mammals"), birds = f.node("Birds");

        assertEquals("The root, of all", root.getFieldValue(1));
        assertEquals("Birds", birds.getFieldValue(1));
        assertEquals("animals.html", root.getFieldValue(0));
        assertEquals("mammal.gif", mammals.getThumbnailName());

        // colour map entries: background 4, text 5 (as hex), link colour 3
        assertEquals(Color.green, mammals.getBackgroundColor());
        assertEquals("0x0000ff", mammals.getFieldValue(2));
        assertEquals(Color.red, mammals.getEdgeColor());
        assertEquals(Color.blue, f.applet.styleFor(mammals, null).textColor);
        assertEquals(40, f.applet.styleFor(mammals, null).discRadius);

        // Dog was already under Mammals: Birds gets a copy, which takes the link colour
        assertEquals(2, birds.getChildCount());
        java.util.Enumeration e = birds.children();
        e.nextElement();
        DataNode copy = (DataNode) e.nextElement();
        assertNotSame(f.node("Dog"), copy);
        assertEquals("Dog", copy.getLabel());
        assertSame(mammals, f.node("Dog").getParent());
        assertEquals(Color.red, copy.getEdgeColor());
        assertNull(f.node("Dog").getEdgeColor());
    }

    @Test
    public void aStreamThatArrivesInSmallPiecesIsReadTheSame() throws Throwable {
        f = Fixture.loaded(folder.getRoot(), Fixture.SAMPLE);
        File file = new File(folder.getRoot(), "tree.stz");
        URL url = new URL(null, file.toURI().toString(), new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    public void connect() {
                    }

                    public InputStream getInputStream() throws IOException {
                        // as a network stream may: each read hands on at most three bytes
                        return new FilterInputStream(new FileInputStream(file)) {
                            public int read(byte[] b, int off, int len) throws IOException {
                                return super.read(b, off, Math.min(len, 3));
                            }
                        };
                    }
                };
            }
        });
        DataNode root = new DataNode("Loading...", null, null, null);
        f.applet.treeController.load(url, root, 0);
        assertEquals("Animals", root.getLabel());
        assertEquals(2, root.getChildCount());
        assertNotNull(f.applet.treeController.getImages().get("thumbnails\\mammal.gif"));
    }

    @Test
    public void withoutAColourMapTheDefaultPaletteAndFileOrientationApply() throws Throwable {
        String text = Fixture.SAMPLE.replaceFirst("colormap=.*\n", "").replace("1.0,,0,,", "1.0,,3,,");
        f = Fixture.loaded(folder.getRoot(), text, "base_content_url=applet");
        assertEquals(Color.green, f.node("Mammals").getBackgroundColor());
        assertEquals(Color.red, f.node("Mammals").getEdgeColor());
        assertEquals("file code 3 is the right-hand layout", 1, f.applet.treeCanvas.getOrientation());
        assertEquals(folder.getRoot().toURI().toURL().toString(), f.applet.baseContentUrl);
    }

    @Test
    public void inTrialModeAtMostTwentyNodesAreLaidOut() throws Throwable {
        StringBuilder text = new StringBuilder(Fixture.HEADER);
        StringBuilder links = new StringBuilder("[links]\n");
        for (int i = 0; i < 30; i++) {
            text.append("Node ").append(i).append(",,,,,,,,,Node ").append(i).append(",,,,\n");
            if (i > 0)
                links.append((i - 1) / 3).append(',').append(i).append(",\n");
        }
        f = Fixture.loaded(folder.getRoot(), text + links.toString() + "[externalnodes]\n");
        int laidOut = 0;
        for (int i = 0; i < 30; i++)
            if (f.node("Node " + i).getData() != null)
                laidOut++;
        assertEquals(20, laidOut);
        assertNotNull("breadth first", f.node("Node 19").getData());
        assertNull(f.node("Node 20").getData());
        assertFalse("drawn, though two of its children are past the limit", f.applet.treeModel.isOutOfView(f.node("Node 6")));
    }

    private String errorFor(String... params) throws Throwable {
        f = Fixture.host(folder.getRoot(), params);
        f.initBehindCheck().join();
        assertTrue(f.applet.errorShown);
        assertEquals("the tree gives way to the message", 0, f.applet.getComponentCount());
        String message = f.applet.errorMessage;
        f.close();
        f = null;
        return message;
    }

    @Test
    public void aMissingOrBrokenDatasetShowsAnErrorMessage() throws Throwable {
        assertTrue(errorFor("dataset=none.stz").startsWith("Cannot load the dataset none.stz: "));
        assertTrue(errorFor().contains("no dataset parameter"));

        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "plain.stz"));
        out.write("[header]\n".getBytes());
        out.close();
        assertTrue(errorFor("dataset=plain.stz").endsWith("Error: This is not a STZ file"));

        Fixture.writeDataset(new File(folder.getRoot(), "cut.stz"), Fixture.HEADER + "Root,,,,,,,,,Root,,,,\n", new Object[0]);
        assertTrue(errorFor("dataset=cut.stz").startsWith("Cannot load the dataset cut.stz: "));

        File gzipCut = new File(folder.getRoot(), "short.stz");
        Fixture.writeDataset(gzipCut, Fixture.SAMPLE, new Object[0]);
        byte[] bytes = Files.readAllBytes(gzipCut.toPath());
        Files.write(gzipCut.toPath(), java.util.Arrays.copyOf(bytes, bytes.length - 20));
        assertTrue(errorFor("dataset=short.stz").endsWith("Unexpected end of ZLIB input stream"));
    }
}

