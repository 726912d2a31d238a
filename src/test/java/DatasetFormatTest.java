/*
 * Checks DecryptingInputStream against a header built by Fixture.header, followed by a five-byte
 * body. The constructor reads and checks the header at once, so a bad header fails inside open
 * before any read. After the header, reads give decoded bytes whether they are taken one at a
 * time, into an array, at an offset or after a skip. A header that is cut short raises
 * EOFException.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.Test;

/** DecryptingInputStream checks the dataset header and decodes what follows. */
public class DatasetFormatTest {

    /**
     * Header and body are joined into one stream, as a file would hold them; the last argument is
     * the tag that the header is checked against.
     */
    private static DecryptingInputStream open(byte[] header, byte[] body) throws IOException {
        byte[] all = new byte[header.length + body.length];
        System.arraycopy(header, 0, all, 0, header.length);
        System.arraycopy(body, 0, all, header.length, body.length);
        return new DecryptingInputStream(new ByteArrayInputStream(all), Fixture.KEY, "STZ02");
    }

    @Test
    public void aFileWithTheRightHeaderAndTagIsDecoded() throws Throwable {
        // key "This", keystream from 0x1234: each byte is XORed with both
        DecryptingInputStream in = open(Fixture.header(), new byte[] {-52, -43, -36, 116, -1});
        byte[] data = new byte[3];
        assertEquals(3, in.read(data));
        assertArrayEquals(new byte[] {0, 0, 0}, data);
        assertEquals(0, in.read());
        assertNotEquals(-1, in.read());
        assertEquals(-1, in.read());
    }

    @Test
    public void aReadAtAnOffsetAndASkipDecodeInStep() throws Throwable {
        // Decoding stays in step across calls: two bytes land at offset 2, the skip uses up the
        // third byte, and the fourth byte still decodes to 0. The skip of Long.MAX_VALUE then
        // reports only the one byte that is left.
        DecryptingInputStream in = open(Fixture.header(), new byte[] {-52, -43, -36, 116, -1});
        byte[] data = {7, 7, 7, 7};
        assertEquals(2, in.read(data, 2, 2));
        assertArrayEquals(new byte[] {7, 7, 0, 0}, data);
        assertEquals(1, in.skip(1));
        assertEquals(0, in.read());
        assertEquals("the rest", 1, in.skip(Long.MAX_VALUE));
        assertEquals("nothing at the end", 0, in.skip(5));
    }

    /**
     * Spoils one header byte and returns the refusal message, or null when the header is still
     * accepted.
     */
    private static String refusal(int index, int value) {
        byte[] header = Fixture.header();
        header[index] = (byte) value;
        try {
            open(header, new byte[0]);
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Test
    public void aWrongHeaderVersionOrTagIsRefused() throws Throwable {
        assertEquals("Error: This is not a STZ file", refusal(0, 0x19));
        assertEquals("Error: Wrong Encrypt version", refusal(2, 2));
        assertEquals("Error: Wrong tag", refusal(8, '1'));
        try {
            // With only three bytes, the input runs out before the header checks finish.
            new DecryptingInputStream(new ByteArrayInputStream(new byte[] {0x18, (byte) 0x9C, 1}), Fixture.KEY, "STZ02");
            fail();
        } catch (EOFException e) {
        }
    }
}
