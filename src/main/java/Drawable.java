import java.awt.Graphics;

public interface Drawable extends NodeRenderer {
    void paint2(Graphics g);
}
