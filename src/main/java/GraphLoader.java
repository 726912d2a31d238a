/*
 * Loads a graph file into a DataNode tree and applies its header settings to the layout, renderer
 * and view. load opens the URL, decodeStream passes the bytes through DecryptingInputStream and
 * GZIPInputStream and reads a block of embedded images, and parseGraph reads the rest as text:
 * key=value header lines up to [nodes], one comma-separated line per node up to [links], then link
 * lines up to [externalnodes] that attach nodes to parents by index. The node list and offset are
 * static, so each file loaded after the first numbers its nodes after those already held.
 * setLayout must be called before load because parseHeader takes the renderer from the layout.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Reads a graph file from a stream and builds a tree
 */ 
public class GraphLoader 
{
    /**
     * Format tag passed to the decrypting stream.
     */
    private final String formatTag = "STZ02";
    private transient DataNode graph = null;
    /**
     * Colors from the header's colormap line; once set, every color index in node and link lines
     * is looked up here instead of in defaultPalette.
     */
    private Vector colorMap = null;
    /**
     * Set from the second defaultprops field and also handed to the renderer as the label color.
     */
    private Color defaultColor = null;
    /**
     * Static; holds the most recent line read by parseNodes.
     */
    private static String line = "";
    /**
     * Every node read so far, in file order, across all loads since the last constructor call;
     * link lines index into it after adding nodeOffset.
     */
    private static Vector nodes = null;
    /**
     * Index in nodes of the first node of the file being parsed. For example, after a file with a
     * parent and 9 children it is 10, so the next file's link "0,3" resolves to indices 10 and 13.
     */
    private static int nodeOffset = 0;
    /**
     * Nodes added by the current parse, the parent included; parseGraph folds it into nodeOffset
     * and clears it.
     */
    private static int nodeCount = 0;
    private static HyperbolicTree layout = null;
    private static HyperbolicPanel view = null;
    private String caption = "";
    private String title = "";
    private String version = "";
    private String baseContentUrl = "";
    private String language = "";
    private String author = "";
    private String copyright = "";
    /**
     * Name-to-Image map read from the front of the most recently decoded stream; each decodeStream
     * call replaces it.
     */
    private Hashtable images; 
    
    /**
     * Used when the header has no colormap; a color index selects an entry here, so 3 gives red
     * and 8 gives yellow.
     */
    private static final Color[] defaultPalette = {
        Color.black, Color.white, Color.darkGray,
        Color.red, Color.green, Color.blue, Color.cyan, 
        Color.magenta, Color.yellow };  
    
    /**
     * Initializes the loader with a default graph and sets up internal variables
     *
     */
    public GraphLoader( DataNode g)
    {
        // Resetting the static list and offset makes a new loader number nodes from zero and drop
        // nodes held by any earlier loader.
        nodeOffset = 0;
        nodes = new Vector();
        graph = g;
        images = new Hashtable();
    }
    
    /**
     * sets the layout engine object
     * @param h HyperbolicTree object to set
     */
    public final void setLayout(HyperbolicTree h)
    {
        // Stored statically, so every loader instance shares the last layout set.
        layout = h;
    }
    
    /**
     * sets the view panel object
     * @param h HyperbolicPanel object to set
     */
    public final void setView(HyperbolicPanel h)
    {
        view = h;
    }
    
    /** Returns the base content url from the graph file header, if any **/
    public final String getBaseContentUrl()
    {
        // Stays "" unless a basecontenturl header line was read with flag bit 1 clear.
        return baseContentUrl;
    }
    
    public final Hashtable getImages()
    {
        // Empty until a load has run, since the constructor creates an empty table.
        return images;
    }
    
    /**
     * Adds the file's nodes to the tree rooted at n; n itself receives the properties of the
     * file's first node line.
     */
    public final void load(URL url, DataNode n, int flags) throws IOException 
    {
        BufferedReader br;
        InputStream stream = url.openConnection().getInputStream();
        try {
            // decodeStream consumes the image block before the reader is built, so the reader
            // starts at the text header; InputStreamReader uses the platform default charset.
            br = new BufferedReader(new InputStreamReader(decodeStream( stream )));
            parseGraph(br, n, flags);
        } finally {
            // Runs even when decoding or parsing throws, so the connection stream is closed on
            // every path.
            stream.close();
        }
    }
    
    /**
     * Returns a stream positioned at the text part; as a side effect it replaces images with the
     * images read from the start of the decompressed data.
     */
    private final InputStream decodeStream(InputStream stream) throws IOException
    {
    	String disclaimer = "This software is licensed property of Northwind Example Corp."
    			+ "  YOU MAY NOT MODIFY, REVERSE ENGINEER, OR DISASSEMBLE THIS PROGRAM, OR DECODE "
    			+ "OR CREATE FILES IN ITS FILE FORMATS";
    	InputStream is = new DecryptingInputStream(stream, disclaimer, formatTag);
    	is = new GZIPInputStream(is, 0x80000);
    	images = readImages(is);
    	return is; 
    }

	/**
	 * Reads four bytes as a little-endian int: bytes 03 00 00 00 give 3. The top byte is not
	 * masked, so its sign carries into the result. readFully throws EOFException if fewer than
	 * four bytes remain.
	 */
	private final int readInt(InputStream is) throws IOException
	{
		byte[] buf = new byte[4];
		new DataInputStream(is).readFully(buf);
		return 
			((buf[3] << 24) +
			((buf[2] & 0xFF) << 16) + 
			((buf[1] & 0xFF) << 8) +
			((buf[0] & 0xFF) << 0));
	}

	/**
	 * Reads records tagged 3, each holding a name length, a UTF-16LE name with a two-byte
	 * terminator, a byte count and the image bytes. The first tag other than 3 ends the loop and
	 * is consumed, so the text begins right after it. A repeated name replaces the earlier image.
	 */
	private final Hashtable readImages(InputStream is) throws IOException
	{
		Hashtable images = new Hashtable();
		
		int type = readInt(is);
		while(type == 3)
		{
			int chars = readInt(is);
			// The length field counts name bytes including the terminator: a value of 12 gives
			// 12/2 - 1 = 5 characters.
			String name = readString(is, chars/2 - 1);
			int bytes = readInt(is);
			Image image = readImage(is, bytes);
			images.put(name, image);
			type = readInt(is);
		}
		
		return images;
	}
	
	/**
	 * Reads chars code units plus a two-byte terminator, so chars = 5 reads 12 bytes. If the
	 * stream ends early the result is shortened to the whole units actually read, and a negative
	 * length is rejected before any read.
	 */
	private final String readString(InputStream is, int chars) throws IOException
	{
		if(chars < 0)
			throw new IOException("Invalid string length: " + chars);
		byte[] data = readBytes(is, 2*(chars + 1));
		char[] buf = new char[Math.min(chars, data.length / 2)];
		readChars(buf, new ByteArrayInputStream(data));
		return new String(buf);
	}

	/**
	 * Reads in chunks of at most 64 KiB and stops at end of stream, so the array can be shorter
	 * than count; a count of 0 returns an empty array.
	 */
	private final byte[] readBytes(InputStream is, int count) throws IOException
	{
		int chunkSize = Math.min(count, 0x10000);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = count;
		while(remaining > 0)
		{
			int read = is.read(chunk, 0, Math.min(remaining, chunk.length));
			if(read == -1)
				break;
			out.write(chunk, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	/**
	 * Toolkit.createImage decodes GIF, JPEG or PNG bytes; AWT may finish loading the image
	 * asynchronously.
	 */
	private final Image readImage(InputStream is, int bytes) throws IOException
	{
		Toolkit t = Toolkit.getDefaultToolkit();
		
		// The size is checked before readBytes, which would otherwise allocate from it.
		if(bytes < 0)
			throw new IOException("Invalid image size: " + bytes);
		byte[] buf = readBytes(is, bytes);
		return t.createImage(buf);
	}

	/**
	 * Fills buf from little-endian byte pairs; the stream is expected to hold buf.length pairs
	 * plus a two-byte terminator.
	 */
	private final void readChars(char[] buf, InputStream is)
	throws IOException
	{
		byte[] buffer = new byte[2*(buf.length + 1)];
		// The caller passes a ByteArrayInputStream holding all its data, so this one read returns
		// every byte available.
		is.read(buffer);
		int charCount = 0;
		// The bound buffer.length - 3 skips the terminator pair, giving exactly buf.length
		// iterations: for 5 chars the buffer is 12 bytes and i runs 0, 2, 4, 6, 8.
		for(int i=0; i<buffer.length-3; i+=2)
		{
			// The low byte is masked so values from 0x80 up are not sign-extended; the high byte's
			// sign bits fall away in the cast to char, so bytes 41 00 give 'A'.
			buf[charCount] = (char) ((buffer[i+1]<<8) + (buffer[i] & 0xFF));
			charCount++;
		}
	}

    /**
     * Puts n at index nodeOffset, then parses header, nodes and links in that order; each section
     * stops at the marker line the next section follows.
     */
    private final synchronized void parseGraph(BufferedReader br, DataNode n, int flags)
        throws IOException
    {
        // add the parent to the node list
        nodes.addElement(n);
        // Counting the parent makes child indices in link lines start at 1.
        nodeCount++;
        
        try 
        {
            parseHeader(br, flags);
            String s = null;
            // Skips blank lines after [nodes]; the first non-blank line describes the parent n.
            while (true)
            {
                s = br.readLine();
                if (!s.equals("")) break;
            }
            parseNodes(br, n, s);
            parseExternalNodes(br);            
            
        } finally {
            // Done in finally so a later load starts after the nodes this one added even if
            // parsing failed part-way: a parent with 9 children moves the offset by 10.
            nodeOffset += nodeCount; // increment node offset for next tree loaded
            nodeCount = 0;
        }
    }
    
    /**
     * Parses the header of the graph file 
     * 
     * @param br BufferedReader associated with the input stream
     * @param flags int whose bit 1, when set, skips the display properties and base url; the color map is always read
     */
    private final void parseHeader(BufferedReader br, int flags) throws IOException
    {
        String s = null;
        String k = null;
        String v = null;
        // kept across lines: an unknown layout value reuses the last orientation
        int orientation = 0;
        final int LAYOUTPROPS_PARAM_COUNT = 5;
        final int PAINTPROPS_PARAM_COUNT = 13;
        final int TEXTFONT_PARAM_COUNT = 8;
        final int DEFAULTPROPS_PARAM_COUNT = 5;
        String[] layoutProps;
        String[] paintProps;
        String[] textFontProps;
        String[] defaultProps;
        // The renderer is taken from the layout, so setLayout must have run; the cast expects the
        // layout's view to be a GraphRenderer.
        GraphRenderer rend = (GraphRenderer) layout.getView();
        
        try
        {
            layoutProps = new String[LAYOUTPROPS_PARAM_COUNT];
            paintProps = new String[PAINTPROPS_PARAM_COUNT];
            textFontProps = new String[TEXTFONT_PARAM_COUNT ];
            defaultProps = new String[DEFAULTPROPS_PARAM_COUNT ];
            // The first non-blank line is consumed without being parsed, so it is taken as a
            // heading rather than a key=value pair.
            while ( true )
            {
                s = br.readLine();
                if (!s.equals("")) break;
            }
            // Blank lines are skipped and [nodes] is matched in any case; keys are matched
            // case-sensitively and unknown keys are ignored. A non-blank line without '=' makes
            // substring throw StringIndexOutOfBoundsException.
            while (true)
            {
                s = br.readLine();
                if (s.equals("")) continue;
                if ( s.equalsIgnoreCase( "[nodes]" ) )  break;
                // Splits at the first '=', so a value may itself contain '='.
                k = s.substring(0, s.indexOf( '=' ) );
                v = s.substring(s.indexOf( '=' ) + 1 );
                if ( k.equals( "layoutprops" ) )
                {
                    // continue moves to the next line, so no later key branch runs for this line.
                    if ( ( flags & 1 ) == 1 ) continue;
                    // splitFields pads missing trailing fields with "", so the index checks below
                    // work for short values.
                    layoutProps = splitFields( v, LAYOUTPROPS_PARAM_COUNT );
                    if ( !layoutProps[0].equals( "" ) )
                    {
                        try {
                            // The first field is the layout scale; a value that is not a number
                            // leaves the scale unchanged.
                            Double d = Double.valueOf( layoutProps[0] );
                            layout.setScale( d.doubleValue() );   
                        } catch (NumberFormatException nf) {}
                    }
                    if ( !layoutProps[1].equals( "" ) )
                    {
                    }
                    if ( !layoutProps[2].equals( "" ) )
                    {
                        // File values 3, 2, 1, 4 and 0 map to orientations 1, 3, 4, 2 and 0.
                        if ( layoutProps[2].toLowerCase().equals("3") )
                        {
                            orientation = 1;
                        } else if ( layoutProps[2].toLowerCase().equals("2") )
                        {
                            orientation =3;
                        }else if ( layoutProps[2].toLowerCase().equals("1") )
                        {
                            orientation = 4;
                        }else if ( layoutProps[2].toLowerCase().equals("4") )
                        {
                            orientation = 2;
                        }else if ( layoutProps[2].toLowerCase().equals("0") )
                        {
                            orientation = 0;
                        }else if ( layoutProps[2].toLowerCase().equals("5" ) )
                        {
                        }
                        layout.setOrientation( orientation );   
                    }
                    if ( !layoutProps[3].equals( "" ) )
                    {
                    }
                    if ( !layoutProps[4].equals( "" ) )
                    {
                    }                        
                }
                if ( k.equals( "paintprops" ) )
                {
                    if ( ( flags & 1 ) == 1 ) continue;
                    paintProps = splitFields( v, PAINTPROPS_PARAM_COUNT );
                    if ( !paintProps[0].equals( "" ) )
                    {
                        // hex flags: 0x20 selects shape style 1, a clear 0x1 hides labels
                        int paintFlags = Integer.decode( "0x" + paintProps[0] );
                        if ( ( paintFlags & 0x20 ) == 32 ) rend.setShapeStyle(1);
                        if ( ( paintFlags & 0x1 ) != 1 ) rend.setShowLabels( false );
                    }
                    if ( !paintProps[1].equals( "" ) )
                    {                            
                        try {
                            // Color fields hold bare hex RRGGBB; the prefix lets parseColor's
                            // Integer.decode read them as hex.
                            rend.setBackgroundColor( parseColor( "0x" + paintProps[1] ) );
                        } catch (NumberFormatException nf) {}
                   }
                    if ( !paintProps[2].equals( "" ) )
                    {
                    }
                    if ( !paintProps[3].equals( "" ) )
                    {
                        // Mode 0 is visible and interactive, 1 hidden and not interactive, 2
                        // visible but not interactive; other values change nothing. s is
                        // overwritten by the next readLine before it is tested again.
                        s = paintProps[3].toLowerCase();
                        if ( s.equals("0"))
                        {
                            rend.setInteractive( true );
                            rend.setHidden( false );
                        }else if (s.equals("1")){
                            rend.setHidden( true );
                            rend.setInteractive( false );
                        }else if (s.equals("2")){
                            rend.setHidden( false );
                            rend.setInteractive( false );
                        }
                    }
                    if ( !paintProps[4].equals( "" ) )
                    {
                        // Only 0 and 1 set a label position; other values keep the renderer's
                        // current one.
                        if ( paintProps[4].toLowerCase().equals("0"))
                        {
                            rend.setLabelPosition(0);
                        } else if ( paintProps[4].toLowerCase().equals("1")){
                            rend.setLabelPosition(1);
                        }
                    }
                    if ( !paintProps[5].equals( "" ) )
                    {
                    }
                    if ( !paintProps[6].equals( "" ) )
                    {
                    }
                    if ( !paintProps[7].equals( "" ) )
                    {
                        // 0 turns truncation on and 1 off; other integers change nothing, while a
                        // non-integer throws out of parseHeader.
                        switch( Integer.parseInt(paintProps[7]))
                        {
                            case 0: rend.setTruncateLabels( true ); break;
                            case 1: rend.setTruncateLabels( false ); break;
                        }
                    }
                    if ( !paintProps[8].equals( "" ) )
                    {
                    }
                    if ( !paintProps[9].equals( "" ) )
                    {
                        try
                        {
                            rend.setSelectedNodeColor( parseColor( "0x" + paintProps[9] ) );
                        } catch (NumberFormatException nf) {}
                    }
                    if ( !paintProps[10].equals("")){
                    }
                    if ( !paintProps[11].equals("")){
                        try
                        {
                            rend.setFocusColor( parseColor( "0x" + paintProps[11] ) );
                        } catch (NumberFormatException nf) {}
                    }
                    if ( !paintProps[12].equals("")){
                        try
                        {
                            rend.setSelectionColor( parseColor( "0x" + paintProps[12] ) );
                        } catch (NumberFormatException nf) {}
                    }
                }
                if ( k.equals( "textfont" ) )
                {
                    if ( ( flags & 1 ) == 1 ) continue;
                    String fName = "Helvetica";
                    int fStyle = Font.PLAIN;
                    int fSize = 12;
                    // Font defaults apply to fields left empty; the default size 12 is used as is,
                    // without the scaling below.
                    double d = 0;
                    textFontProps = splitFields( v, TEXTFONT_PARAM_COUNT );
                    if ( !textFontProps[0].equals( "" ) )
                    {
                        fName = textFontProps[0];
                    }
                    if ( !textFontProps[1].equals( "" ) )
                    {
                        try
                        {
                            Double f = Double.valueOf( textFontProps[1]);   
                            d = f.doubleValue();
                            // The file size is scaled by 1.5 and truncated: 10 gives 15 and 9
                            // gives 13.
                            d += d/2f;
                            fSize = (int)d;
                        } catch (NumberFormatException nf) {}
                    }
                    if ( !textFontProps[2].equals( "" ) )
                    {
                        // Only the exact value "1" adds a style; since Font.PLAIN is 0, both flags
                        // together give BOLD plus ITALIC.
                        if ( textFontProps[2].equals("1"))
                        {
                            fStyle += Font.BOLD;   
                       } 
                    }
                    if ( !textFontProps[3].equals( "" ) )
                    {
                        if ( textFontProps[3].equals("1"))
                        {
                            fStyle += Font.ITALIC;   
                       } 
                    }
                    // view must be set for this line; each textfont line replaces the font.
                    view.setFont( new Font( fName, fStyle, fSize ) );
                }
                if ( k.equals( "defaultprops" ) )
                {
                    if ( ( flags & 1 ) == 1 ) continue;
                    defaultProps = splitFields( v, DEFAULTPROPS_PARAM_COUNT );
                    if ( !defaultProps[0].equals( "" ) )
                    {
                        try
                        {
                            rend.setFillColor( parseColor( "0x" + defaultProps[0] ) );                            
                        } catch (NumberFormatException nf) {}
                    }
                    if ( !defaultProps[1].equals( "" ) )
                    {
                        try
                        {
                             defaultColor = parseColor( "0x" + defaultProps[1] );
                            rend.setLabelColor( defaultColor );
                        } catch (NumberFormatException nf) {}
                    }
                    if ( !defaultProps[2].equals( "" ) )
                    {
                        try
                        {
                            rend.setLineColor( parseColor( "0x" + defaultProps[2] ) );                               
                        } catch (NumberFormatException nf) {}
                    }
                    if ( !defaultProps[3].equals( "" ) )
                    {
                    }
                    if ( !defaultProps[4].equals( "" ) )
                    {
                        try
                        {
                            rend.setOutlineColor( parseColor( "0x" + defaultProps[4] ) );                               
                        } catch (NumberFormatException nf) {}
                    }
                }
                // The header is parsed before any node line, so every color index in this file's
                // nodes and links uses this map.
                if ( k.equals( "colormap" ) ) colorMap = parseColorMap( v );
               if ( k.equals( "basecontenturl" ))
                {
                    // Kept only when flag bit 1 is clear; otherwise any earlier value stays.
                    if(((flags & 1) != 1) && (v != null)) baseContentUrl = v;
                }
            }
        } catch(IOException ioe) {
            // a read error ends the header and reaches the caller
            throw ioe;
        }
    }
    
    /**
     * Applies the first node line, already read by parseGraph, to n, then creates one DataNode per
     * further non-blank line up to [links] and appends it to nodes. Children are not attached
     * here; the link section attaches them using their positions in this list.
     */
    private final void parseNodes(BufferedReader br, DataNode n, String s) throws IOException
    {
        String[] nodeParams = new String[14];
        String[] childParams;
        
        // the first line describes the parent node, which is already in the node list
        s = s.trim();
        // splitTokens always returns 14 entries, which applyNodeProps indexes up to 13.
        nodeParams = splitTokens(s);
        applyNodeProps( nodeParams, n );
        while (true)
        {
            line = br.readLine();
            if (line.equals("")) continue;
            if ((line.equalsIgnoreCase("[links]"))) return;
            // Created empty; applyNodeProps fills in label, name, colors and field values.
            DataNode child = new DataNode(null, null, null, null);
            childParams = splitTokens(line);
            applyNodeProps( childParams, child );
            nodes.addElement(child);
            nodeCount++;
        }
    }
    
    /**
     * Each link line is parent index, node index, color index, relative to this file's parent at
     * 0. Links are applied in file order, and a line with an empty index field only applies its
     * color.
     */
    private final void parseExternalNodes(BufferedReader br) throws IOException
    {
        int parentLoc = -1;
        int nodeLoc = -1;
        DataNode parent = null;
        DataNode node = null;
        DataNode nodeCopy = null;
        String[] linkParams;    
        boolean newChild = false;
        String s;
        // Parameters are: 
        //    0 = PARENT
        //    1 = NODE
        //    2 = COLOR  
            
        while (true) {  
            s = br.readLine();
            if (s.equals("")) continue;
            if (s.equalsIgnoreCase( "[externalnodes]" )) break;
            
            // Up to five fields are accepted; only the first three are used.
            linkParams = splitFields( s, 5 );
            // add the child node as a child to the parent
            if ( ( !linkParams[0].equals( "" ) ) && ( !linkParams[1].equals( "" ) ))
            {
                parentLoc = Integer.parseInt(linkParams[0]);
                nodeLoc = Integer.parseInt(linkParams[1]);
               
                // work with node offset
                parentLoc = parentLoc + nodeOffset;
                nodeLoc = nodeLoc + nodeOffset;                         
                parent = (DataNode)nodes.elementAt( parentLoc );
                node = (DataNode)nodes.elementAt( nodeLoc );    
                // node is already a child, so a copy is added instead
                if ( node.getParent() != null ) 
                {
                    // The copy carries label, name, background color, thumbnail and field values 0
                    // to 3, but not the edge color. Nothing else refers to the copy, so later
                    // links naming this index attach children to the original and the copy stays
                    // without children.
                    nodeCopy = new DataNode( node.getLabel(), node.getName(), node.getBackgroundColor(),null );   
                    if (node.getThumbnailName() != null) nodeCopy.setThumbnailName( node.getThumbnailName() );
                    if (node.getFieldValue(1) != null) nodeCopy.setFieldValue( node.getFieldValue(1), 1);
                    if (node.getFieldValue(0) != null) nodeCopy.setFieldValue( node.getFieldValue(0), 0);
                    if (node.getFieldValue(2) != null) nodeCopy.setFieldValue( node.getFieldValue(2), 2);
                    if (node.getFieldValue(3) != null) nodeCopy.setFieldValue( node.getFieldValue(3), 3);
                    parent.addChild( nodeCopy, null );
                    newChild = true;
                }else {
                    parent.addChild( node, null );
                    newChild = false;
                }
            }
            // apply the link color to the linked node
            if ( (!linkParams[2].equals( "" ) )&& (( node != null ) & ( parent != null ))){
               if ( newChild ) node = nodeCopy;
               newChild = false;
               try {
                    // A non-numeric index is ignored; a number is looked up in colorMap when
                    // present, otherwise in defaultPalette.
                    if (colorMap != null)
                        node.setEdgeColor((Color) colorMap.elementAt(Integer.parseInt(linkParams[2])));
                    else
                        node.setEdgeColor(defaultPalette[Integer.parseInt(linkParams[2])]);
                } catch (NumberFormatException nf) {}       
            }
        }
    }
    
    /**
     * Replaces each "&comma" with ',' as in "a&commab" becoming "a,b"; 6 is the length of
     * "&comma". Text with none is returned as is.
     */
    private final String decodeCommas(String s)
    {
        String tmp = "";
        if (s.indexOf("&comma") == -1) return s;
        while (true)
        {
            int i = s.indexOf("&comma");
            if (i == -1)  
            {
                return tmp + s;
            }
            tmp += s.substring(0,i) + ",";    
            s = s.substring(i + 6);
        }
    }
    
    /**
     * Applies node-line fields: 0 label (empty gives a single space), 1 field value 1 with field 9
     * as fallback, 2 field value 0, 3 background color index, 4 field value 3, 5 thumbnail name, 7
     * a color index stored as hex text in field value 2, 9 name, 11 edge color index. Other fields
     * are ignored.
     */
    private final void applyNodeProps(String[] nodeParam, DataNode n)
    {
        if ( !nodeParam[0].equals( "" ) )
        {
            // Node lines are split before decoding, so "&comma" in label and field values 0 and 1
            // stays a literal comma in the text.
            n.setLabel( decodeCommas( nodeParam[0] ) );   
       } else n.setLabel( " " );
       

       if ( !nodeParam[1].equals( "" ) )
       {
           n.setFieldValue(decodeCommas( nodeParam[1] ), 1);             
       } else if ( !nodeParam[9].equals( "" ) )
       {
           n.setFieldValue(decodeCommas( nodeParam[9] ), 1);             
      }

       if ( !nodeParam[2].equals( "" ) )
       {
           n.setFieldValue(decodeCommas( nodeParam[2] ), 0);             
       }
       if ( !nodeParam[3].equals( "" ) )
       {
           try
           {
                if (colorMap != null) 
                    n.setBackgroundColor((Color) colorMap.elementAt(Integer.parseInt(nodeParam[3])));
                 else       
                   n.setBackgroundColor(defaultPalette[Integer.parseInt(nodeParam[3])]);
            } catch (NumberFormatException nf) {}
        }
       if ( !nodeParam[4].equals( "" ) )
       {
           n.setFieldValue(nodeParam[4], 3);             
       }
       if ( !nodeParam[5].equals( "" ) )
       {
           n.setThumbnailName( nodeParam[5] );             
       }
       if ( !nodeParam[6].equals( "" ) )
       {
       }
       if ( !nodeParam[7].equals( "" ) )
       {
           try
           {
                if (colorMap != null) 
                   n.setFieldValue(toHex((Color) colorMap.elementAt(Integer.parseInt(nodeParam[7]))), 2);
                 else       
                   n.setFieldValue(toHex(defaultPalette[Integer.parseInt(nodeParam[7])]), 2);
               } catch (NumberFormatException nf) {}
       }
       if ( !nodeParam[8].equals( "" ) )
       {
       }
       if ( !nodeParam[9].equals( "" ) )
       {
           n.setName(nodeParam[9]);             
       }
       if ( !nodeParam[10].equals( "" ) )
       {
       }
       if ( !nodeParam[11].equals( "" ) )
       {
            try
            {
                if (colorMap != null) 
                    n.setEdgeColor((Color) colorMap.elementAt(Integer.parseInt(nodeParam[11])));
                 else       
                    n.setEdgeColor(defaultPalette[Integer.parseInt(nodeParam[11])]);
               } catch (NumberFormatException nf) {}
       }
       if ( !nodeParam[12].equals( "" ) )
       {
       }
       if ( !nodeParam[13].equals( "" ) )
       {
       }
    }
    
    /**
     * Unlike decodeCommas this always runs the loop. Since splitFields decodes before it splits,
     * an "&comma" in a header or link value ends up as a field separator.
     */
    private final String decodeCommaEntities(String s)
    {
        String tmp = "";
        while (true)
        {
            int i = s.indexOf("&comma");
            if (i == -1)  
            {
                return tmp + s;
            }
            tmp += s.substring(0,i) + ",";    
            s = s.substring(i + 6);
        }
    }
    
    /**
     * Splits on commas with the delimiters returned as tokens, so empty fields keep their
     * position: "a,,b" gives a at 0 and b at 2, and ",x" puts x at 1. Entries not present stay "".
     */
    private final String[] splitTokens(String s)
    {
        final String delim = ",";
        StringTokenizer st = new StringTokenizer( s, delim, true );
        String[] data = new String[14];
        int count = st.countTokens();
        for (int i = 0; i < 14; i++)
        {
            data[i] = "";
        }
        int vind = 0;
        String next = "";
        String lastToken = "";
        for (int i = 0; i < count; i++)
        {
            next = st.nextToken();
            if ( !next.equals( delim ) ){
                data[vind] = next;
                vind++;
            }else {
                if (lastToken.equals( delim ) && i > 0 ){
                    vind++;
                }else if (( i == 0 ) && ( next.equals( delim ))){
                    vind++;
                }
            }
            lastToken = next;
        }
        return data;
    }
    
    /**
     * Splits s at each comma into count fields, padding the rest with "": "a,,b" with count 5
     * gives a, "", b, "", "". An empty s yields all empty fields.
     */
    private final String[] splitFields(String s, int count)
    {
        int i, k = 0;
        String[] values = new String[count];
        for( i=0; i < count; i++ ) values[i] = "";
        k = 0;
        s = decodeCommaEntities( s );
        while( true )
        {
            i = s.indexOf( ',' );
            if (i == -1)  
            {
                values[k] = s;
                return values;
            }
            values[k] = s.substring( 0, i );
            s = s.substring( i + 1 );
            k++;
            continue;
        }
    } 
    
    /**
     * Each comma-separated hex RRGGBB entry becomes a Color. Entries that fail to parse are
     * skipped, so later colors move down: "ff0000,zz,0000ff" gives red at 0 and blue at 1.
     */
    private final Vector parseColorMap(String s)
    {
        int i;
        Vector colors = new Vector();
        while (true)
        {
            i = s.indexOf(',');
            if (i == -1) 
            {
                try
                {
                    colors.addElement( parseColor( "0x" + s ) );
                } catch (NumberFormatException nf) {}
                return colors;
            }
            try
            {
                colors.addElement( parseColor( "0x" + s.substring( 0,i ) ) );
            } catch (NumberFormatException nf) {}
            s = s.substring(i+1);
        }
    }

	/**
	 * Pads each channel to two lowercase hex digits: Color(255, 0, 16) gives "0xff0010".
	 */
	private final String toHex(Color c)
	{
		String r = Integer.toHexString(c.getRed());
		if(r.length() == 1)
			r = "0" + r;
		String g = Integer.toHexString(c.getGreen());
		if(g.length() == 1)
			g = "0" + g;
		String b = Integer.toHexString(c.getBlue());
		if(b.length() == 1)
			b = "0" + b;
		return "0x" + r + g + b;
	}
    
    /**
     * Integer.decode reads the "0x" prefix as hex; only the low 24 bits are used, so "0x1a2b3c"
     * gives red 26, green 43, blue 60. An empty value after the prefix throws
     * NumberFormatException, which callers catch.
     */
    private final Color parseColor(String cs) throws NumberFormatException
    {
        int ci = Integer.decode(cs).intValue();
        int r = (ci >> 16) & 0xFF;
        int g = (ci >> 8) & 0xFF;
        int b = ci & 0xFF;
        return new Color( r, g, b );
    }
}
