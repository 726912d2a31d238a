import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads the dataset into the applet's root node, then lays the buttons out and redraws the tree.
 * A missing or broken dataset shows an error message instead.
 */
public class TreeLoader extends Thread {

    private STApplet applet;

    public TreeLoader(STApplet applet) {
        this.applet = applet;
    }

    public void run() {
        try {
            if (applet.datasetName == null)
                throw new IOException("no dataset parameter given");

            applet.treeController.load(new URL(applet.baseUrl + applet.datasetName), applet.rootNode, 0);

            // the file's images are the thumbnails; they are loaded before the tree shows them
            Hashtable images = applet.treeController.getImages();
            Enumeration e = images.elements();
            while (e.hasMoreElements())
                applet.mediaTracker.addImage((Image) e.nextElement(), 4);
            applet.mediaTracker.waitForID(4);
            applet.thumbnailCache = images;
        } catch (Exception e) {
            String reason = e.getMessage() != null ? e.getMessage() : e.toString();
            System.out.println("Cannot load the dataset: " + reason);
            applet.errorMessage = "Cannot load the dataset " + applet.datasetName + ": " + reason;
            applet.errorShown = true;
            applet.removeAll();
            applet.repaint();
            return;
        }

        if (applet.getParameter("base_content_url") == null)
            applet.baseContentUrl = applet.treeController.getBaseContentUrl();

        applet.treeView.refreshLayout();
    }
}
