import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stand-in for the browser's Java plug-in, and the start of the program. It puts STApplet into a
 * frame with an AppletStub (the applet parameters, code base and document base) and an
 * AppletContext (status line and shown documents printed to standard output, images loaded),
 * then calls init() and start(); closing the window calls stop() and destroy().
 *
 * Usage: AppletHost folder [name=value ...]  -- the folder is the code base and document base;
 * the width and height parameters size the applet, as in an applet tag (600 x 400 if not given).
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {

    private final Applet applet;
    private final URL base;
    private final Hashtable params;

    public AppletHost(Applet applet, URL base, Hashtable params) {
        super("Applet");
        this.applet = applet;
        this.base = base;
        this.params = params;
    }

    public static void main(String[] args) throws Exception {
        Hashtable params = new Hashtable();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
        URL base = new File(args[0]).getAbsoluteFile().toURI().toURL();
        new AppletHost(new STApplet(), base, params).run();
    }

    public void run() {
        int width = Integer.parseInt(getParameter("width") != null ? getParameter("width") : "600");
        int height = Integer.parseInt(getParameter("height") != null ? getParameter("height") : "400");
        add("Center", applet);
        addNotify();
        Insets in = getInsets();
        resize(width + in.left + in.right, height + in.top + in.bottom);
        applet.resize(width, height);
        applet.setStub(this);
        applet.init();
        applet.start();
        show();
    }

    public boolean handleEvent(Event evt) {
        if (evt.id == Event.WINDOW_DESTROY) {
            applet.stop();
            applet.destroy();
            dispose();
            System.exit(0);
        }
        return super.handleEvent(evt);
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " target=" + target);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
