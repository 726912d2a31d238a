package netscape.javascript;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the browser's JavaScript window object, which the Java plug-in hands to an applet.
 * There is no browser here: window.open hands the link, taken relative to the page as a browser
 * takes it, to the applet's AppletContext.showDocument; any other call does nothing.
 */
public class JSObject {

    private final Applet applet;

    private JSObject(Applet applet) {
        this.applet = applet;
    }

    public static JSObject getWindow(Applet applet) {
        return new JSObject(applet);
    }

    /**
     * "open" takes the link and the target window's name and returns the opened window.
     */
    public Object call(String methodName, Object[] args) {
        if (!"open".equals(methodName))
            return null;
        try {
            URL url = new URL(applet.getDocumentBase(), (String) args[0]);
            applet.getAppletContext().showDocument(url, (String) args[1]);
        } catch (MalformedURLException e) {
            System.out.println("window.open: " + e.getMessage());
        }
        return new JSObject(applet);
    }
}
