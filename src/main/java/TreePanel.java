import java.awt.Dimension;
import java.awt.Panel;

/**
 * The panel that holds the tree canvas, a NavigationOverlay on the tree.
 */
public class TreePanel extends Panel {

    public NavigationOverlay canvas;

    // the help image's button size
    public int helpButtonWidth = 21;
    public int helpButtonHeight = 21;

    public TreePanel(STApplet applet, NavigableView tree, Dimension size) {
        setLayout(null);
        canvas = new NavigationOverlay(applet, tree);
        add(canvas);
        resize(size);
    }

    /**
     * Switches the canvas's updating on or off.
     */
    public final void setCanvasFlag(boolean b) {
        canvas.updateEnabled = b;
    }

    public final void setDimension(Dimension d) {
        canvas.resize(d.width, d.height);
    }

    /**
     * Lays the buttons out again and redraws the tree.
     */
    public final void refreshLayout() {
        canvas.layoutButtons();
        canvas.requestRedraw();
    }
}
