/*
 * Supplies the applet's interface texts as a ListResourceBundle, a fixed table of key and text
 * pairs that getContents hands to the bundle lookup and getMessage reads by key. An unknown key
 * makes getString throw MissingResourceException.
 */
import java.util.ListResourceBundle;

/**
 * The applet's user interface texts, looked up by key.
 */
public class MessageStrings extends ListResourceBundle {

    /**
     * Button labels and hover status texts come from here; for example, the key reset_tree gives
     * Home.
     */
    private static final Object[][] contents = {
        {"corrupt_license", "The license file is missing or corrupt."},
        {"reset_tree", "Home"},
        {"shrink_stretch", "Zoom out"},
        {"expand_stretch", "Zoom in"},
        {"layout_direction", "Change layout"},
        {"decrease_font_size", "Smaller text"},
        {"increase_font_size", "Larger text"},
        {"back_one", "Back"},
        {"forward_one", "Forward"},
        {"thumbnail_on", "Thumbnails on"},
        {"thumbnail_off", "Thumbnails off"},
        {"toggle_short_label", "Short labels"},
        {"toggle_long_label", "Long labels"},
        {"invalid_url", "Invalid URL"},
        {"search_text", "Find next"},
        {"search_all_text", "Find next in all text"},
        {"search_contentURL", "Find next in content URLs"}
    };

    protected Object[][] getContents() {
        return contents;
    }

    public final String getMessage(String key) {
        return getString(key);
    }
}
