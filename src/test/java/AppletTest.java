import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Base of the tests that run the applet: a folder for its code base, and the host closed after. */
public abstract class AppletTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Fixture f;

    @After
    public void close() {
        if (f != null)
            f.close();
    }
}
