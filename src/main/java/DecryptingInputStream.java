/*
 * Reads a stream that begins with a header and XORs each later byte with a repeating key and a
 * pseudo-random keystream value. The constructor consumes and checks the header, which also sets
 * the keystream's start state. Every read path ends in read(byte[], int, int), which decrypts
 * exactly the bytes returned, keeping the key position and keystream in step with the stream
 * offset.
 */
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream
{
    private String          key;
    private String          tag;
    private int             keyPos;
    private int             keystream;
    private boolean         headerChecked = false;
    
    public DecryptingInputStream (InputStream is, String key, String tag) 
                                                        throws IOException
    {
        super(is);
        this.key = key;
        this.tag = tag;
        readHeader();
    }
    
    public final int read (byte[] data) throws IOException 
    {
        return(read (data, 0, data.length));
    }
    
    /**
     * Bytes are read and decrypted rather than skipped underneath, so the cipher state still
     * advances; at most 8192 bytes go per call, and a negative n skips none.
     */
    public final long skip (long n) throws IOException 
    {
        // reads at most a buffer's worth; at the end of the stream nothing is skipped
        byte[] data = new byte[(int)Math.max(0, Math.min(n, 8192))];
        int res = read (data, 0, data.length);
        return ((res == -1) ? 0 : res);
    }
    
    public final int read () throws IOException
    {
        byte[] data = new byte[1];
        int res = read (data, 0, 1);
        return ((res == -1) ? -1 : (data[0]&0xff));
    }
    
    public final int read (byte[] data, int offset, int count)
                                                        throws IOException
    {
        // At end of stream res is −1 and decrypt's loop does not run; a short read decrypts only
        // the bytes delivered.
        int res = in.read(data, offset, count);
        decrypt(data, offset, res);
        return res;
    }
    
    /**
     * Each short is read low byte first: a fixed marker, version 1, one byte per character of tag,
     * one ignored byte, then the keystream seed. A mismatch throws IOException; a truncated header
     * throws EOFException.
     */
    public final void readHeader() throws IOException
    {
        if (readShort() != 39960) {
            throw new IOException("Error: This is not a STZ file");
        }
        if (readShort() != 1) {
            throw new IOException("Error: Wrong Encrypt version");
        }
        byte[] tagStr = new byte[tag.length()];
        for (int i = 0; i < tagStr.length; i++) {
            tagStr[i] = (byte) readByte();
        }
        String rTag = new String(tagStr);
        if (!rTag.equals(tag)) {
            throw new IOException("Error: Wrong tag");
        }
        readByte();

        // set initial keystream state
        keystream = readShort();
    }

    private final int readShort() throws IOException
    {
        int ret = 0;
        ret |= readByte();
        ret |= (readByte()<<8);
        return ret;
    }
    
    private final int readByte() throws IOException
    {
        int b = in.read();
        if (b == -1){
            throw new EOFException();
        }
        return b;
    }

    /**
     * keyPos and keystream persist between calls, so each byte must be decrypted exactly once and
     * in stream order.
     */
    public final void decrypt(byte[] buf, int offset, int len)
    {
        if (key.length() == 0) {
            return;
        }
        int i = offset;
        while (len > 0) {
            // xor with key
            buf[i] ^= (key.charAt(keyPos++));
            
            // check for end of key
            if (keyPos >= key.length()){
                keyPos = 0;
            }
    
            // xor with keystream
            keystream = keystream*214013 + 2531011;
            buf[i] ^= (keystream >> 16) & 0x7FFF;
    
            // remove excessive sign extension
            buf[i] &= 0xff;
            
            i++;
            len--;
        }
    }
}
