import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.PaintEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

/**
 * Test helpers: dataset files in the format GraphLoader reads, and the applet in the host stand-in,
 * either started as the host starts it, or with the objects that STApplet.init builds after the
 * licence check, built with no licence data (the tree's trial mode).
 */
public class Fixture extends AppletHost {

    /** The key GraphLoader decodes its files with. */
    static final String KEY = "This software is licensed property of Northwind Example Corp."
        + "  YOU MAY NOT MODIFY, REVERSE ENGINEER, OR DISASSEMBLE THIS PROGRAM, OR DECODE "
        + "OR CREATE FILES IN ITS FILE FORMATS";

    static final String HEADER = "[header]\n"
        + "layoutprops=1.0,,0,,\n"
        + "paintprops=1,ffffe0,,0,0,,,1,,ff0000,,ff00ff,0000ff\n"
        + "textfont=Dialog,8,1,0,,,,\n"
        + "defaultprops=c0c0c0,000000,808080,,404040\n"
        + "colormap=000000,ffffff,404040,ff0000,00ff00,0000ff\n"
        + "basecontenturl=http://content.example/docs\n"
        + "[nodes]\n";

    /** Animals: Mammals (Cat, Dog) and Birds (Owl); links and colours from the colour map. */
    static final String SAMPLE = HEADER
        + "Animals,The root&comma of all,animals.html,1,1.0,,,3,,Animals,,,,\n"
        + "Mammals,Warm blooded,mammals.html,4,0.8,mammal.gif,,5,,Mammals,,,,\n"
        + "Birds,,http://birds.example/,2,,,,,,Birds,,,,\n"
        + "Cat,,cat.html,,,,,,,Cat,,,,\n"
        + "Dog,,,,,,,,,Dog,,,,\n"
        + "Owl,,,,,,,,,Owl,,,,\n"
        + "[links]\n"
        + "0,1,3\n"
        + "0,2,5\n"
        + "1,3,\n"
        + "1,4,\n"
        + "2,5,\n"
        + "[externalnodes]\n";

    final Vector status = new Vector();
    final Vector documents = new Vector();
    final STApplet applet;

    Fixture(STApplet applet, URL base, Hashtable params) {
        super(applet, base, params);
        this.applet = applet;
    }

    public void showStatus(String s) {
        status.addElement(s);
    }

    public void showDocument(URL url, String target) {
        documents.addElement(url + " " + target);
    }

    String lastStatus() {
        return status.isEmpty() ? null : (String) status.lastElement();
    }

    /** A GIF of one colour. */
    static byte[] gif(int size, Color color) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        return out.toByteArray();
    }

    /** Writes text and thumbnails (name, bytes, ...) as a dataset file: header, then encoded gzip. */
    static void writeDataset(File file, String text, Object[] images) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(body);
        for (int i = 0; i < images.length; i += 2) {
            String name = (String) images[i];
            byte[] bytes = (byte[]) images[i + 1];
            writeInt(gz, 3);
            writeInt(gz, 2 * (name.length() + 1));
            gz.write((name + "\0").getBytes("UTF-16LE"));
            writeInt(gz, bytes.length);
            gz.write(bytes);
        }
        writeInt(gz, 0);
        gz.write(text.getBytes("ISO-8859-1"));
        gz.close();
        byte[] data = body.toByteArray();
        // the stream's cipher is its own inverse
        new DecryptingInputStream(new ByteArrayInputStream(header()), KEY, "STZ02").decrypt(data, 0, data.length);
        FileOutputStream out = new FileOutputStream(file);
        out.write(header());
        out.write(data);
        out.close();
    }

    static byte[] header() {
        return new byte[] {0x18, (byte) 0x9C, 1, 0, 'S', 'T', 'Z', '0', '2', 0, 0x34, 0x12};
    }

    private static void writeInt(GZIPOutputStream out, int v) throws IOException {
        out.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    /** The host of a new applet, code base the folder, parameters given as name=value. */
    static Fixture host(File folder, String... params) throws Throwable {
        Hashtable table = new Hashtable();
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            table.put(params[i].substring(0, eq), params[i].substring(eq + 1));
        }
        return new Fixture(new STApplet(), folder.toURI().toURL(), table);
    }

    /** The dataset text (with a thumbnail) loaded behind the licence check with the parameters. */
    static Fixture loaded(File folder, String text, String... params) throws Throwable {
        writeDataset(new File(folder, "tree.stz"), text, new Object[] {"thumbnails\\mammal.gif", gif(12, Color.black)});
        String[] all = new String[params.length + 1];
        all[0] = "dataset=tree.stz";
        System.arraycopy(params, 0, all, 1, params.length);
        Fixture f = host(folder, all);
        f.initBehindCheck().join();
        f.paint();
        return f;
    }

    /**
     * Runs init, which stops at the licence check, then builds what init builds after it, with no
     * licence data, and starts; returns the loader, already started.
     */
    TreeLoader initBehindCheck() throws Throwable {
        add("Center", applet);
        addNotify();
        resize(600, 400);
        applet.resize(600, 400);
        applet.setStub(this);
        STApplet a = applet;
        a.init();
        a.licenseError = false;
        a.rootNode = new DataNode("Loading...", null, null, null);
        a.treeCanvas = new NavigableView(a, a.appletWidth, a.appletHeight, a.rootNode, a.treeModel, a, null);
        a.treeCanvas.setScale(1.0d);
        a.treeCanvas.setRootNode(a.rootNode);
        a.treeCanvas.setOrientation(a.orientation);
        a.setLayout(new BorderLayout(1, 1));
        a.treeView = new TreePanel(a, a.treeCanvas, new Dimension(a.appletWidth, a.appletHeight));
        a.treeView.canvas.setPreferDisplayName(a.preferDisplayName);
        a.searchField = new TextField(10);
        a.searchField.setBackground(Color.white);
        a.osName = System.getProperty("os.name");
        a.searchField.reshape(STApplet.searchFieldX, a.treeCanvas.getHeight(), 100, 27);
        STApplet.searchFieldHeight = a.searchField.size().height;
        STApplet.searchFieldWidth = a.searchField.size().width;
        a.add(a.searchField);
        a.searchField.setVisible(false);
        a.add("Center", a.treeView.canvas);
        a.treeController = new GraphLoader(a.rootNode);
        a.treeController.setLayout(a.treeCanvas);
        a.treeController.setView(a.treeView.canvas);
        TreeLoader loader = new TreeLoader(a);
        loader.start();
        a.start();
        show();
        // a press right after the applet gains focus is taken as a focus click
        Thread.sleep(400);
        return loader;
    }

    void close() {
        applet.stop();
        applet.destroy();
        dispose();
    }

    static void onEdt(Runnable r) throws Throwable {
        try {
            EventQueue.invokeAndWait(r);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Has the tree canvas redrawn as AWT does it, then returns a copy of what it shows. The redraw
     * runs on the event thread, so the hit boxes are read only once it is done.
     */
    BufferedImage paint() throws Throwable {
        NavigationOverlay canvas = applet.treeView.canvas;
        BufferedImage img = new BufferedImage(canvas.size().width, canvas.size().height, BufferedImage.TYPE_INT_RGB);
        onEdt(() -> canvas.requestRedraw());
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        do {
            Thread.sleep(100);
        } while (queue.peekEvent(PaintEvent.UPDATE) != null || queue.peekEvent(PaintEvent.PAINT) != null);
        onEdt(() -> canvas.paint(img.getGraphics()));
        return img;
    }

    /** Hands a 1.0 event to the canvas, as AWT does. */
    void event(int id, int x, int y, int modifiers, long when) throws Throwable {
        NavigationOverlay canvas = applet.treeView.canvas;
        onEdt(() -> canvas.handleEvent(new Event(canvas, when, id, x, y, 0, modifiers)));
    }

    /** A click at a time well apart from any other click. */
    void click(int x, int y, long when) throws Throwable {
        event(Event.MOUSE_DOWN, x, y, 0, when);
        event(Event.MOUSE_UP, x, y, 0, when);
    }

    /** Plays the queued animation frames. */
    void finishAnimations() throws Throwable {
        onEdt(() -> {
            while (applet.treeCanvas.hasAnimations())
                applet.treeCanvas.stepAnimation();
        });
    }

    /** Where the canvas shows the node. */
    Point at(TreeNode node) {
        Point p = applet.treeCanvas.getNodeLocation(node);
        return new Point(p.x, p.y + STApplet.topMargin);
    }

    /** Whether the node comes to the centre of the tree within a few seconds. */
    boolean centred(String name) throws Throwable {
        Point centre = new Point(299, 170 + 45);
        for (int i = 0; i < 60 && at(node(name)).distance(centre) > 2; i++)
            Thread.sleep(50);
        return at(node(name)).distance(centre) <= 2;
    }

    DataNode node(String name) {
        return find(applet.rootNode, name);
    }

    static DataNode find(DataNode n, String name) {
        if (name.equals(n.getName()))
            return n;
        for (Enumeration e = n.children(); e.hasMoreElements();) {
            DataNode hit = find((DataNode) e.nextElement(), name);
            if (hit != null)
                return hit;
        }
        return null;
    }
}
