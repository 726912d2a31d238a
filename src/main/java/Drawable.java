/*
 * Adds to NodeRenderer a hook that paints extra content onto a Graphics.
 */
import java.awt.Graphics;

public interface Drawable extends NodeRenderer {
    void paintOverlay(Graphics g);
}
