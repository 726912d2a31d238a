import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Applet that shows a DataNode tree in a NavigableView/TreePanel. It also acts as that view's
 * NodeFilter and Drawable, supplying links, colours and styles per node and painting the button
 * panel, logo and background over the tree.
 */
public class STApplet extends Applet implements NodeFilter, Drawable {
    
  public String [] licenseLines = null;	// license key
  public NavigableView treeCanvas;		// tree control
  public TreePanel treeView;			// visualization control
  public GraphRenderer treeModel;                     // tree layout model

  public DataNode rootNode;

  public GraphLoader treeController;		// flow controller

  public int orientation;			// starting orientation
  public int appletWidth;				// applet width
  public int appletHeight;			// applet height
  public String baseUrl;				// datafile url
  public String datasetName;			// datafile url
  public String imageBaseUrl;			// imagefile url
  public String backgroundImageName;		// background image name
  public URL codeBase;        // applet home url
  public Image backgroundImage;		// background image
  public Image logoImage;			// company logo image
  public Image transLogoImage;                      // transparent logo image
  public Image companyImage;
  public Image helpImage;
  public MediaTracker mediaTracker;	// image download watcher
  public AppletContext appletContext;        // for status bar output
  public boolean customLayout;

  public TextField searchField;		// search input

  public boolean homeButtonEnabled = true;
  public boolean stretchButtonEnabled = false;
  public boolean thumbnailButtonEnabled = false;
  public boolean layoutButtonEnabled  = false;
  public boolean textModeButtonEnabled  = false;
  public boolean textSizeButtonEnabled  = false;
  public boolean searchButtonEnabled = true;
  public boolean helpButtonEnabled   = true;
  public boolean displayPanelEnabled = true;
  public boolean fitLabels           = true;
  public boolean showCopyright       = true;
  public String backImageLayout = null;
  public Color defaultFillColor = null;
  public Color defaultTextColor = null;
  public Color defaultLineColor = null;
  public boolean hasBackground = true;
  public String targetWindow = "HT";

  public int unusedField1  = 0;
  public int unusedField2  = 0;
  public float backgroundImageX   = 0;
  public float backgroundImageY   = 0;

  public static int fontSizeDefault = 12;

  // images

  public Image buttonImages[] = new Image[17];
  public String buttonLabels[] = new String[buttonImages.length];

  public Image prevGhostImage;
  public Image nextGhostImage;

  //----------------------------------------------------
  //	Thumbnail files
  //----------------------------------------------------

  public Hashtable thumbnailCache = new Hashtable();
  public boolean thumbnailsVisible = true;
  
  public static int searchFieldX = 70;
  public static int searchFieldY = 21;
  public static int searchFieldHeight = 0;
  public static int searchFieldWidth = 100;

  public static String helpUrl = "http://www.vendor.example/help/sts30applet.html";

 
  // Array of button images:
  //   0 = home button
  //   1 = spacing
  //   2 = thumbnail off button
  //   3 = radial button
  //   4 = font size button
  //   5 = short label button
  //   6 = left
  //   7 = right
  //   8 = top
  //   9 = bottom
  //   10 = thumbnail on button
  //   11 = long label button
  //   12 = find next button
  //   13 = previous button
  //   14 = next button

  public boolean preferDisplayName = false;

  public boolean licenseError = false;
  public boolean errorShown = false;
  public String errorMessage = "";

  private TreeLoader loader;
  public RepaintScheduler tipThread;

  public static int lastMouseX = 0;
  public static int lastMouseY = 0;

  public static int logoWidth;
  public static int logoHeight;
  public static int logoX;
  public static int logoY;
  
  public static int companyWidth;
  public static int companyHeight;
  public static int companyX;
  public static int companyY;

  public static int helpX;
  public static int helpY;

  public static int topMargin = 45;	// vertical spacing
  public static int panelOffset = 15;

  public String osName = "";
  
//////////////////////////////////////////////////////////////////////////////

  public void init() {
    System.out.println( "Example Vendor Ltd." );
    System.out.println( "Star Tree 3.0mac 3.0.0.14 8/6/02" );
    System.out.println( "HyperbolicTree " + HyperbolicTree.getVersion());
    System.out.println( "Initializing....");

    appletContext = this.getAppletContext();

    resourceBundle = new MessageStrings();

    treeModel = new GraphRenderer(this);  // tree layout model
    treeModel.setShowImages( true );	// show node thumbnails
    treeModel.setUseCache( true );

    // Must run after resourceBundle and treeModel exist, because it reads messages and may call
    // treeModel.setShowImages. Must also run before the margins below, because display_panel
    // changes panelOffset and topMargin.
    readParameters();

    treeModel.setMarginRight( 1 );
    treeModel.setMarginBottom( panelOffset );
    treeModel.setMarginTop( topMargin );

    loadButtonImages();

    // read license key

    licenseLines = readLicense( "startree30license.txt" );

    // showError only sets licenseError. The canvas is still constructed below, but every later
    // init step is skipped and paint() shows the message instead.
    if (licenseLines == null)
      showError( resourceBundle.getMessage("corrupt_license") );

    //-------------------------------------
    // Initialization
    //-------------------------------------

    rootNode = new DataNode( "Loading...", null, null, null );

    try {

      treeCanvas = new NavigableView( this, appletWidth, appletHeight, rootNode,
                                      treeModel, this, licenseLines );

      treeCanvas.setScale( 1.0d );

    } catch (TreeException ex) {
      showError( ex.getMessage() + " Please contact Example Vendor Ltd." );
    } 

    if (!licenseError) {

      treeCanvas.setRootNode( rootNode );
      treeCanvas.setOrientation( orientation );

      //---------------------------------------------
      // Determine type of layout mananger to use
      //---------------------------------------------

      customLayout = needsCustomLayout();

      // In custom layout the stored size is set to 1x1 so that paint() later resizes the view to
      // the real clip size.
      if( customLayout ) {

        setLayout( null );
        appletHeight = 1;
        appletWidth = 1;

      } else {

        setLayout( new BorderLayout( 1, 1 ) );

      }

      treeView = new TreePanel( this, treeCanvas,
          new Dimension( appletWidth, appletHeight ) );

      treeView.canvas.setPreferDisplayName( preferDisplayName );

      searchField = new TextField( 10 );
      searchField.setBackground( java.awt.Color.white );

      osName = System.getProperty( "os.name" );

      String OS = System.getProperty( "os.name" );

      if( OS.startsWith( "Sun" ) ) {

          Font f = new Font( "Serif", Font.PLAIN, 9 );
          searchField.setFont( f );
          searchField.reshape( searchFieldX, treeCanvas.getHeight(), 100, 26 );
      }
      else if( OS.startsWith( "Linux" ) )
      {
          Font f = new Font( "Serif", Font.PLAIN, 9 );
          searchField.setFont( f );
          searchField.reshape( searchFieldX, treeCanvas.getHeight(), 100, 27 );
      }
      else
      {
          searchField.reshape( searchFieldX, treeCanvas.getHeight(), 100, 19 );
      }

      // searchFieldHeight and searchFieldWidth are taken from the field after the per-OS reshape, e.g. 100x19
      // on platforms other than Sun and Linux.
      searchFieldHeight = searchField.size().height;
      searchFieldWidth = searchField.size().width;

      add( searchField );
      searchField.enable( true );
      // The field is added so it exists as a component, but it starts hidden.
      searchField.setVisible( false );

      // Custom layout adds the whole TreePanel and sizes it to the applet. Otherwise only its
      // canvas is added to the BorderLayout centre.
      if( customLayout ) {

        add( "Center", treeView );

        treeView.resize( this.size().width, this.size().height );

      
      } else {

        add( "Center", treeView.canvas );

      }

      treeController = new GraphLoader( rootNode );
      treeController.setLayout( treeCanvas );
      treeController.setView( treeView.canvas );

      loader = new TreeLoader( this );
      loader.start();

    } // end if check license

  } // end init() method

  public void paint( Graphics g ) {

    // Error state replaces all normal painting. The message is centred on the applet size, or on
    // the clip in custom layout. For example, a 100-pixel message on a width of 400 starts at x
    // 150.
    if( licenseError || errorShown ) {

      // display error message

      setBackground( Color.white );

      FontMetrics fm = g.getFontMetrics();

      int leftX = 0;
      int topY = 0;

      if( !customLayout ) {

        leftX = (size().width - fm.stringWidth(errorMessage)) / 2;
        topY = (size().height) / 2 ;

      } else {

        Rectangle clipRect = g.getClipRect();
        leftX = (clipRect.width - fm.stringWidth(errorMessage)) / 2;
        topY = clipRect.height / 2;

      }

      g.drawString( errorMessage, leftX, topY  );

    } else {

      if( !customLayout ) {

        super.paint( g );	// forward updates

      } else {

        // Custom layout: a paint whose clip starts at 0,0 is taken as the applet's real size. When
        // that size differs from the stored one, the tree view is resized to it. Clips at any
        // other origin are partial repaints and must not trigger a resize.
        Rectangle clipRect = g.getClipRect();

        if ((clipRect.x != 0) || (clipRect.y != 0))
          return;

        // The size is clamped to 60..1200 on each axis, so a 30x2000 clip becomes 60x1200.
        // enterCompactLayout sets the stored size to 1x1 so that the first full paint always
        // differs and reaches this branch.
        if ((clipRect.width != appletWidth) || (clipRect.height != appletHeight)) {

          if (clipRect.width < 60)
            clipRect.width = 60;

          if (clipRect.height < 60)
            clipRect.height = 60;

          if (clipRect.width > 1200)
            clipRect.width = 1200;

          if (clipRect.height > 1200)
            clipRect.height = 1200;

          appletWidth = clipRect.width;
          appletHeight = clipRect.height;
          // The canvas flag is off during the reshape and on again before the new dimension and
          // layout are applied. Keep this order.
          treeView.setCanvasFlag(false);
          treeView.reshape(0, 0, clipRect.width, clipRect.height);
          treeView.setCanvasFlag(true);
          treeView.setDimension(new Dimension(clipRect.width, clipRect.height));
          treeView.refreshLayout();
        }

      }

    }

  } // end paint() method


  /**
   * In custom layout update() draws nothing. Only paint() runs, which is where the resize check
   * lives.
   */
  public void update( Graphics g ) {

    if( !customLayout ) {

      super.update( g );	// forward updates

    }

    // already handled in paint()

  } // end update() method

  public void start() {

    System.out.println( "Starting" );

    // The tip thread is created once. On later starts it is resumed only in custom layout,
    // the only case in which stop() suspends it.
    if( tipThread == null && treeView != null) {

      tipThread = new RepaintScheduler( treeView.canvas );
      tipThread.start();

    } else if( customLayout && tipThread != null && treeView != null) {

      tipThread.resume();

    }

    if ( treeView != null ) {

      treeView.canvas.startAnimator();

    }

    if( customLayout ) {

      enterCompactLayout();	// cut through layout maze

    } else {

      validate();

    }

    if( !isVisible() ) {

      show();

    }

    requestFocus();

  }


  public void stop() {

    if( customLayout && tipThread != null && treeView != null){

      tipThread.suspend();

    }

  }


  public void destroy() {

    System.out.println( "Quitting..." );

    if( treeView != null ) {

      treeView.canvas.stopAnimator();

    }

    if( loader != null && loader.isAlive() ) {

      loader.stop();

    }

    if( tipThread != null && tipThread.isAlive() ) {

      tipThread.stop();

    }

  }


  /**
   * Used only in custom layout. Enlarges the parent and the applet, then sets the stored size and
   * the tree view to 1x1. The next full paint() then sees a size change and lays the tree out at
   * the real clip size.
   */
  private void enterCompactLayout() {

    // pave the way first

		Container parent = super.getParent();

		parent.resize(1200,1200);

		this.resize(1200,60);

    appletHeight = 1;
    appletWidth = 1;

		treeView.resize( 1, 1 );

  }


  private void loadButtonImages() {

    transLogoImage = loadImage("startree30Images/trans_logo.gif" );
    logoImage = loadImage("startree30Images/logo.gif" );
    companyImage = loadImage("startree30Images/company.gif" );
    helpImage = loadImage("startree30Images/help.gif" );
    buttonImages[0] = loadImage( "startree30Images/nHome.gif" );
    buttonImages[1] = loadImage( "startree30Images/spacing.gif" );
    buttonImages[2] = loadImage( "startree30Images/nThumbOff.gif" );
    buttonImages[3] = loadImage( "startree30Images/nRadial.gif" );
    buttonImages[4] = loadImage( "startree30Images/nFSize.gif" );
    buttonImages[5] = loadImage( "startree30Images/nShort.gif" );
    buttonImages[6] = loadImage( "startree30Images/nLeft.gif" );
    buttonImages[7] = loadImage( "startree30Images/nRight.gif" );
    buttonImages[8] = loadImage( "startree30Images/nTop.gif" );
    buttonImages[9] = loadImage( "startree30Images/nBottom.gif" );
    buttonImages[10] = loadImage( "startree30Images/nThumbOn.gif" );
    buttonImages[11] = loadImage( "startree30Images/nLong.gif" );
    buttonImages[12] = loadImage( "startree30Images/findNext.gif" );
    buttonImages[13] = loadImage( "startree30Images/prev.gif" );
    buttonImages[14] = loadImage( "startree30Images/next.gif" );

    prevGhostImage = loadImage( "startree30Images/prevGhost.gif" );
    nextGhostImage = loadImage( "startree30Images/nextGhost.gif" );

    mediaTracker = new MediaTracker( this );

    try {

      // Loaded from the document base, not from the jar. Any failure, e.g. no background_image
      // parameter, is ignored.
      backgroundImage = getImage( getDocumentBase(), backgroundImageName);
      mediaTracker.addImage( backgroundImage, 0 );

    } catch (Exception e) {}

    // Only indices 0..14 are loaded. Slots 15 and 16 of the 17-entry array stay null.
    for( int b = 0; b <= 14; b++ ) {

      mediaTracker.addImage( buttonImages[b], 0 );

    }

    mediaTracker.addImage( logoImage, 0 );
    mediaTracker.addImage( transLogoImage, 1 );
    mediaTracker.addImage( companyImage, 2 );
    mediaTracker.addImage( helpImage, 3 );
    mediaTracker.addImage( prevGhostImage, 22 );
    mediaTracker.addImage( nextGhostImage, 23 );
  
    try {

      // Blocks init until every tracked image is loaded or has failed. An interrupt ends the wait
      // early and is ignored.
      mediaTracker.waitForAll();

    } catch (InterruptedException ex) {}

    buttonLabels[0] = resourceBundle.getMessage("reset_tree");
    buttonLabels[1] = resourceBundle.getMessage("shrink_stretch");
    buttonLabels[3] = resourceBundle.getMessage("layout_direction");
    buttonLabels[4] = resourceBundle.getMessage("decrease_font_size");

    // Label 5 names the mode the toggle switches to: the long-label text while labels are
    // truncated.
    if (treeModel.isTruncateLabels()) {

      buttonLabels[5] = longLabel;

    } else {

      buttonLabels[5] = shortLabel;

    }

    buttonLabels[7] = resourceBundle.getMessage("increase_font_size");
    buttonLabels[6] = resourceBundle.getMessage("expand_stretch");
    buttonLabels[13] = resourceBundle.getMessage("back_one");
    buttonLabels[14] = resourceBundle.getMessage("forward_one");

  }


  private void showError( String s ) {

    licenseError = true;
    errorMessage = s;

  }

  /**
   * Enter (10) is left to action(), which steps to the next match.
   */
  public boolean keyDown( Event evt, int key ) {

    // reset tip thread on key input; there is none after a licence failure

    if( tipThread != null )
      tipThread.reset();

    if( key == Event.ENTER )
      return false;

    String mos = System.getProperty( "os.name" );
    String vendorName = System.getProperty( "java.vendor" );

    // On Mac VMs not from Netscape the field text is not yet updated at keyDown. The new text is
    // therefore built from the key: it is appended, or for backspace (8) the last character is
    // dropped.
    if( mos.startsWith("Mac" ) && !vendorName.startsWith("Netscape") ) {

      String targetStr = searchField.getText();

      if( key != Event.BACK_SPACE && key != Event.ENTER ) {

        searchText = targetStr + (char) key;
        searchText = searchText.toLowerCase();

      } else if ( targetStr.length() > 0 ) {

        searchText = targetStr.substring(0, targetStr.length() -1 );
        searchText = searchText.toLowerCase();
      }


      runSearch();

    }

    return false;

  }

  public boolean keyUp( Event evt, int key ) {

    // enter pressed

    if( key == Event.ENTER )
      return true;

    String mos = System.getProperty( "os.name" );
    String vendorName = System.getProperty( "java.vendor" );

    // All other platforms read the finished field text on keyUp.
    if( mos.startsWith("Mac" ) && !vendorName.startsWith("Netscape") ) {

      // done in keyDown() method

    } else {

      searchText = searchField.getText();
      searchText = searchText.toLowerCase();

      runSearch();

      return true;
    }

    return false;

  }

  public boolean action( Event evt, Object arg ) {

    if( searchField.equals(evt.target) ) {

      findNext();
      treeView.canvas.repaint();

      return true;

    }

    return false;

  }

  public String searchText = "";
  public boolean searching = false;
  public int searchMode = 0;

  /**
   * Clears earlier hits and counts, then walks the whole tree again. Called on every key, so the
   * search updates as the user types.
   */
  private void runSearch() {

      treeModel.resetPendingNodes();

      foundCount = 0;
      foundIndex = 0;
      searchResults = null;

      searchHits.removeAllElements();

      searchNode(rootNode);
      treeView.canvas.requestRedraw();

  }

  public void findNext() {

      // When the hits are exhausted or none were iterated yet, iteration restarts at the first
      // hit, so repeated find-next wraps around.
      if (searchResults == null || !searchResults.hasMoreElements()) {

          foundIndex = 0;
          searchResults = searchHits.elements();
      }

      if (searchResults != null && searchResults.hasMoreElements()) {

          DataNode datanode = (DataNode) searchResults.nextElement();
          treeCanvas.animateToNode(datanode, 0);

          foundIndex++;

          String suffix = " matches.";

          if (foundCount == 1)
              suffix = " match.";

          // For example, the second of five hits gives "Found: 2 of 5 matches.".
          foundStatus = "Found: " + foundIndex + " of " + foundCount + suffix;

      } else {

          foundStatus = "None found.";
      }

    appletContext.showStatus( foundStatus );

  }





  /**
   * Returns null for a null name, a resource that is absent (the stream is then null and the
   * exception is caught) or any read error. available() only sizes the first buffer: reading goes
   * on to the end of the stream, which is closed afterwards.
   */
  private Image loadImage( String fileName ) {

    if ( fileName == null )
      return null;

    InputStream is = null;
    byte[] imageBytes = null;

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    is = this.getClass().getResourceAsStream(fileName);

    int bytesToRead;
    int bytesRead;

    try {

      bytesToRead = is.available();
      imageBytes = new byte[bytesToRead];
      bytesRead = 0;

      while( true ) {

        if( bytesRead == imageBytes.length )
          imageBytes = Arrays.copyOf( imageBytes, 2 * bytesRead + 1024 );

        int n = is.read(imageBytes, bytesRead, imageBytes.length - bytesRead);

        if( n <= 0 ) {

          break;

        }

        bytesRead += n;

      }

      return toolkit.createImage(imageBytes, 0, bytesRead);

    }  catch (Exception e) {

    } finally {

      try {
        if( is != null )
          is.close();
      } catch (IOException e) {}

    }

    return null;
  }


  public String thumbnailOnLabel = "";
  public String thumbnailOffLabel = "";
  public String longLabel = "";
  public String shortLabel = "";


  public void readParameters() {

    thumbnailOnLabel = resourceBundle.getMessage("thumbnail_on");
    thumbnailOffLabel = resourceBundle.getMessage("thumbnail_off");
    shortLabel = resourceBundle.getMessage("toggle_short_label");
    longLabel = resourceBundle.getMessage("toggle_long_label");

    appletWidth = this.size().width;
    appletHeight = this.size().height;

    // A zero size, e.g. before the applet is laid out, falls back to 50.
    if (appletWidth == 0)
      appletWidth = 50;

    if (appletHeight == 0)
      appletHeight = 50;

    datasetName = this.getParameter("dataset");

    codeBase = this.getCodeBase();

    baseUrl = getParameter("base_url");

    // A missing or empty base_url becomes the codebase, cut after its last '/'.
    if (baseUrl == null || baseUrl.length() == 0) {
      baseUrl = codeBase.toString();

      baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);

    }

    imageBaseUrl = getParameter("image_base_url");

    backgroundImageName = getParameter("background_image");

    if (backgroundImageName != null) {

      String xParam = getParameter("background_image_X");

      if (xParam != null) {

        try {
          backgroundImageX = (new Float(xParam)).floatValue();
        } catch (NumberFormatException e) {
          backgroundImageX = 0;
        } 

      }

      String yParam = getParameter("background_image_Y");

      if (yParam != null) {

        try {
          backgroundImageY = (new Float(yParam)).floatValue();
        } catch (NumberFormatException e) {
          backgroundImageY = 0;
        } 

      }

    } // end background image

    // //##################################
    // Frames

    String targetParam = getParameter( "target_window" );

    if ( targetParam == null || targetParam.equals("") ) {
  
      Random rnd = new Random(System.currentTimeMillis());

      // Without target_window, links open in a window named "TS" plus a number from 0 to 9999,
      // chosen per load.
      targetWindow =  "TS" + (int)(Math.abs(rnd.nextDouble()) * 10000);

    } else {

      targetWindow = targetParam;
    }

    // //##################################
    // base content url

    String s = getParameter( "base_content_url" );

    if ( s != null ) {

      baseContentUrl = s;

      // The value "applet", in any case, means the applet's codebase.
      if (baseContentUrl.equalsIgnoreCase("applet")) {
        baseContentUrl = this.getCodeBase().toString();
      }

    }	// end base_content_url

    // //##################################
    // Thumbnails

    s = getParameter("show_thumbnail");

    buttonLabels[2] = thumbnailOnLabel;	// override

    if (s != null && s.equalsIgnoreCase("false")) {

      treeModel.setShowImages( false );
      thumbnailButtonIndex = 2;
      buttonLabels[2] = thumbnailOffLabel;

    }

    s = getParameter("back_img_layout");

    if ( s != null ) {
      backImageLayout = s;
    }
    
    // //##################################
    // Buttons

    s = getParameter("home_button");

    if (s != null && s.equalsIgnoreCase("false")) {

      homeButtonEnabled = false;

    }

    s = getParameter("stretch_button");

    // These buttons are enabled only by "true". Any other given value disables them. Home, search
    // and help are disabled only by "false".
    if (s != null) {
      if (s.equalsIgnoreCase("true")) {
        stretchButtonEnabled = true;
      } else {
        stretchButtonEnabled = false;
      }

    }

    s = getParameter("thumbnail_button");

    if (s != null) {
      if (s.equalsIgnoreCase("true")) {
        thumbnailButtonEnabled = true;
      } else {
        thumbnailButtonEnabled = false;
      }

    }

    s = getParameter("layout_button");

    if (s != null) {
      if (s.equalsIgnoreCase("true")) {
        layoutButtonEnabled = true;
      } else {
        layoutButtonEnabled = false;
      }

    }

    s = getParameter("textsize_button");

    if (s != null) {
      if (s.equalsIgnoreCase("true")) {
        textSizeButtonEnabled = true;
      } else {
        textSizeButtonEnabled = false;
      }

    }

    s = getParameter("textmode_button");

    if (s != null) {
      if (s.equalsIgnoreCase("true")) {
        textModeButtonEnabled = true;
      } else {
        textModeButtonEnabled = false;
      }

    }

    s = getParameter("search_button");

    if (s != null && s.equalsIgnoreCase("false")) {

      searchButtonEnabled = false;

    }

    s = getParameter("help_button");

    if (s != null && s.equalsIgnoreCase("false")) {

      helpButtonEnabled = false;

    }

    s = getParameter("display_panel");

    // "none" hides the panel and "bottom" moves it below the tree. Both set topMargin to 0, which
    // elsewhere means "no top panel". These fields are static, shared by every applet instance in
    // the same VM, so each instance starts from the top panel's values.
    panelOffset = 15;
    topMargin  = 45;
    if (s != null) {
      if (s.equalsIgnoreCase("none")) {
        displayPanelEnabled = false;

        panelOffset = 15;
        topMargin  = 0;

      } else if (s.equalsIgnoreCase("bottom")) {

        panelOffset = 45;
        topMargin  = 0;

      }

    }

    // //##################################
    // Help Link
    //    
    // help_url

    s = getParameter( "help_url" );

    if ( s != null ) {

      if ( s.equals("") == false ) {

        helpUrl = s;

      }

    }

    // Help Link End


  }	// end readParameters() method


  /**
   * Integer.decode accepts "#RRGGBB", "0xRRGGBB" and decimal. For example "#FF8000" gives
   * 255,128,0. Bits above the low 24 are dropped. Invalid text throws NumberFormatException.
   */
  public Color parseColor( String s ) 
    throws NumberFormatException {

      // parse hex string colors

      int rgb = Integer.decode(s).intValue();

      return new Color( (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff );
  }


  // LICENSE  ///////////////////////////

  private String[] readLicense( String licenseFileName ) {

    URL licenseURL = null;
    URLConnection licenseConnection = null;
    DataInputStream inStream = null;
    String[] lines = new String[5]; 

    try {

      // Plain concatenation, so the file is found beside the applet only when codeBase ends with
      // '/'.
      licenseURL = new URL( (new StringBuffer()).append(codeBase).append(licenseFileName).toString() );

    } catch (MalformedURLException e) {

      return null;
    } // end try

    try {

      licenseConnection = licenseURL.openConnection();
      // Caching is disabled and the if-modified-since time is set to 0, so each load fetches the
      // file afresh.
      licenseConnection.setUseCaches( false );
      licenseConnection.setIfModifiedSince( 0 );
      licenseConnection.connect();

      inStream = new DataInputStream( licenseConnection.getInputStream() );

      // Five non-blank lines are required. Blank lines are skipped and not counted. End of file
      // before the fifth line makes the whole result null, which init reports as a corrupt
      // license.
      int i = 0;

      while( i < 5 ) {

        lines[i] = inStream.readLine();

        if( lines[i] == null ) {

          return null;	// license file ended early

        }

        if( lines[i] != null && lines[i].equals("") == false ) {

          i++;

        }

      }	// end while 

      fitLabels = true;
      showCopyright = true;

      String line = lines[2];

      // Only a third line longer than 17 characters is checked. A trailing '#' clears both
      // fitLabels and showCopyright, '$' clears only fitLabels and '%' clears only showCopyright.
      // Any other ending keeps both true.
      if( line.length() > 17 ) {

        if ( line.endsWith("#") ) {
          fitLabels = false;
          showCopyright = false;
        } else if ( line.endsWith("$") ) {
          fitLabels = false;
        } else if ( line.endsWith("%") ) {
          showCopyright = false;
        }
      }

    } catch (IOException e) {

      return null;
    }	// end try 

    return lines;

  } // end readLicense() method


  //----------------------------------------------------
  //	determine type of layout manager to use
  //----------------------------------------------------

  private boolean needsCustomLayout() {
    // True only on a Windows OS with a VM whose vendor string starts with neither "Sun" nor
    // "Microsoft". Any Sun VM returns false before the OS is checked.
    String osName = System.getProperty( "os.name" );
    String javaVendor = System.getProperty( "java.vendor" );
    boolean w32OS = false;	// Windows OS?
    boolean nonMicrosoftVm = false;	// non-Microsoft JVM?

    if ( javaVendor.startsWith("Sun") ) {
      return false;
    }

    if ( osName.startsWith("Win") ) {
      w32OS = true;
    }

    if ( javaVendor.startsWith("Microsoft") == false ) {
      nonMicrosoftVm = true;
    }

    if ( w32OS == false || nonMicrosoftVm == false ) {
      return false;
    } else {
      return true;
    }

  } // end needsCustomLayout()


  public String baseContentUrl = "";

  /**
   * Field 0 of the node is its link. Null gives baseContentUrl, and a "javascript" link gives
   * null. An absolute URL is returned unchanged. Anything else is appended to baseContentUrl with
   * a '/' between them, e.g. "a.html" becomes base + "/a.html".
   */
  public String getNodeLink( TreeNode theTNode ) {

    DataNode theNode = (DataNode) theTNode;

    String u = theNode.getFieldValue( 0 );

    if ( u == null ){

      return baseContentUrl;

    }

    if ( u.toLowerCase().startsWith("javascript" ) ) {

      return null;

    }

    try {

      URL test = new URL( u );
    } catch (MalformedURLException e) {

      String prefix = "";

      if ( !(u.startsWith("/") )  ) {

        prefix = "/";

      }

      u = baseContentUrl + prefix + u;
    }

    return u;

  }


  public boolean focused = false;
  public boolean focusChanged = false;
  public long focusGainedTime;
  public long focusLostTime;

  public MessageStrings resourceBundle = null;

  public void onReset() {

    if (treeView != null) {
      if (customLayout) {
        treeView.repaint();
      } else {
        treeView.canvas.repaint();
      }
    }
  }


  public void onMessage( String message ) {
    appletContext.showStatus( message );
  }


  public boolean showNodeName( TreeNode showNode ) {

    DataNode theNode = (DataNode) showNode;

    String s = null;

    if( (s = theNode.getName()) != null) {

      onMessage( s );
      return true;

    } else {
      return false;
    }
  }


  public int foundCount = 0;
  public int foundIndex = 0;
  public Enumeration searchResults;
  public Vector searchHits = new Vector();
  public int statusX;
  public int statusY;
  public String foundStatus;
  public int foundStatusWidth;


  public void onSelect( TreeNode selectedNode ) {
  }


  /**
   * Nodes are never selectable, and this filter excludes none and shows no node.
   */
  public boolean isSelectable( TreeNode selectedNode ) {
    return false;
  }


  // others unused

  public boolean isExcluded( TreeNode treeNode ) {
    return false;
  }


  public boolean shouldShow( TreeNode treeNode ) {
    return false;
  }


  public void paintOverlay( Graphics g ) {

    if( errorShown )
      return;	// license error message only

    if (hasBackground) {
      int treeLeft = 0;
      int treeTop = 0;

      int width  = treeCanvas.getWidth();
      int height = treeCanvas.getHeight();

      if( backgroundImage != null ) {

        int imageWidth  = backgroundImage.getWidth( this );
        int imageHeight = backgroundImage.getHeight( this );

        // Compass codes c, n, w, e, s, ne, nw, se and sw place the image against the canvas,
        // case-insensitive. An unknown code leaves it at 0,0.
        if (backImageLayout != null && !backImageLayout.equals("")) {

          if (backImageLayout.equalsIgnoreCase("c")) {

            treeLeft = (width - imageWidth) / 2;
            treeTop  = (height - imageHeight) / 2;

          } else if (backImageLayout.equalsIgnoreCase("n")) {

            treeLeft = (width - imageWidth) / 2;
            // With a top panel (topMargin 45), the image top is 45 - 15 = 30. With the panel at
            // the bottom or hidden (topMargin 0), it is 0.
            treeTop  = (topMargin == 0) ? 0  : topMargin - 15;

          } else if (backImageLayout.equalsIgnoreCase("w")) {

            treeLeft = 0;
            treeTop  = (height - imageHeight) / 2;

          } else if (backImageLayout.equalsIgnoreCase("e")) {

            treeLeft = width - imageWidth;
            treeTop  = (height - imageHeight) / 2;

          } else if (backImageLayout.equalsIgnoreCase("s")) {

            treeLeft = (width - imageWidth) / 2;

            // panelOffset 15 means the panel is on top or hidden. With 45 the panel is at the
            // bottom and the image bottom is kept 15 pixels below the canvas.
            if ( panelOffset == 15 ) {

              treeTop  = height + topMargin + panelOffset - imageHeight;

            } else {

              treeTop  = height + 15 - imageHeight;

            }

          } else if (backImageLayout.equalsIgnoreCase("ne")) {

            treeLeft = width - imageWidth;
            treeTop  = (topMargin == 0) ? 0  : topMargin - 15;

          } else if (backImageLayout.equalsIgnoreCase("nw")) {

            treeLeft = 0;
            treeTop  = (topMargin == 0) ? 0  : topMargin - 15;

          } else if (backImageLayout.equalsIgnoreCase("se")) {

            treeLeft = width - imageWidth;	 

            if (panelOffset == 15) {

              treeTop  = height + topMargin + panelOffset - imageHeight;

            } else {

              treeTop  = height + 15 - imageHeight;

            }

          } else if (backImageLayout.equalsIgnoreCase("sw")) {

            treeLeft = 0;

            if (panelOffset == 15) {

              treeTop = height + topMargin + panelOffset - imageHeight;

            } else {

              treeTop  = height + 15 - imageHeight;

            }

          }

        } else {	// customized layout

          // X of 1 or more is a pixel position. X between 0 and 1 is a fraction of the canvas
          // size, e.g. 0.5 on a 400-wide canvas gives 200. Y is read in the same unit as X,
          // whatever its own value.
          if( backgroundImageX >= 1.0 ) {

            treeLeft = (int) backgroundImageX;
            treeTop  = (int) backgroundImageY;

          } else if( backgroundImageX > 0.0 ) {

            treeLeft = (int) (width * backgroundImageX);
            treeTop  = (int) (height * backgroundImageY);

          }

        }

        // default layout

        if (   (   backImageLayout == null 
                || backImageLayout.equals(""))
            && backgroundImageX == 0.0) {

          // Applies only with no layout code and X exactly 0. treeLeft stays 0 and the top follows
          // the panel, as for "nw".
          treeTop = (topMargin == 0) ? 0  : topMargin - 15;

        }

        g.drawImage( backgroundImage, treeLeft, treeTop, this );

      }	// end if background image

      if( displayPanelEnabled ) {

        treeView.canvas.layoutButtons();
        g.setColor( new Color(204, 204, 204) );

        if( logoImage != null ) {

          logoWidth = logoImage.getWidth( this );
          logoHeight = logoImage.getHeight( this );

          if( topMargin == 0 ) {

            logoX = width - logoWidth - 3;

            // The logo gets its own panel segment only when fitLabels is on and it starts at or
            // right of buttonsRightEdge. Otherwise one full-width panel is drawn and help sits at the right
            // edge.
            if( fitLabels && logoX >= NavigationOverlay.buttonsRightEdge ) {

              logoY = height + panelOffset - logoHeight - 3;

              g.fill3DRect(0, height + 14, width - logoWidth - 6, 31, true );
              g.fill3DRect(width - logoWidth - 6, height + 14, logoWidth + 6, 31, true );

              g.drawImage(logoImage, logoX, logoY, this );

              helpX = width - logoWidth - 6 - treeView.helpButtonWidth - 5;
              helpY = height + panelOffset - 5 - treeView.helpButtonHeight;

            } else {

              g.fill3DRect(0, height + 14, width, 31, true );

              helpX = width - 5 - treeView.helpButtonWidth;
              helpY = height + panelOffset - 5 - treeView.helpButtonHeight;

            }

            if( helpButtonEnabled ) {

              g.drawImage(helpImage, helpX, helpY, this );

            }

          } else {

            logoX = width - logoWidth - 3;

            if( fitLabels && logoX >= NavigationOverlay.buttonsRightEdge ) {

              logoY = 3;

              g.fill3DRect(0, 0, width - logoWidth - 6, 31, true );
              g.fill3DRect(width - logoWidth - 6, 0, logoWidth + 6, 31, true );

              helpX = width - logoWidth - 6 - treeView.helpButtonWidth - 5;
              helpY = 5;

              g.drawImage(logoImage, logoX, logoY, this );

            } else {

              g.fill3DRect(0, 0, width, 31, true );

              helpX = width - 5 - treeView.helpButtonWidth;
              helpY = 5;

            }

            if( helpButtonEnabled ) {

              g.drawImage(helpImage, helpX, helpY, this );

            }

          } // panel not anchored to bottom

        } // end if logo image
        
        // buttons
        // note: trees reset button is number 0

        // display buttons in reverse order: priority to #0, or reset button

        int i;

        // Starts 6 short of the end of buttonX and counts down, so button 0 (reset) is drawn last
        // and sits on top where images overlap. The back, forward and find-next slots are drawn
        // separately below.
        for( i = treeView.canvas.buttonX.length - 6; i >= 0; i-- ) {

          g.drawImage( buttonImages[i], treeView.canvas.buttonX[i], treeView.canvas.buttonY[i], this );

        }

        // With no history in a direction, the ghost image is drawn in that button's slot.
        Image backImg = !treeCanvas.hasBack() ? prevGhostImage : buttonImages[13];
        Image fwdImg  = !(treeCanvas.hasForward()) ? nextGhostImage : buttonImages[14];

        g.drawImage( backImg, treeView.canvas.buttonX[13], treeView.canvas.buttonY[13], this );        
        g.drawImage( fwdImg, treeView.canvas.buttonX[14], treeView.canvas.buttonY[14], this );

        g.drawImage( buttonImages[12], treeView.canvas.buttonX[12], treeView.canvas.buttonY[12], this );

        // Drawn again after the loop so the image chosen by the current index wins. For example,
        // thumbnailButtonIndex is 2 (thumb off) instead of 10 when show_thumbnail is false.
        g.drawImage( buttonImages[radialButtonIndex], treeView.canvas.buttonX[radialButtonIndex],
            treeView.canvas.buttonY[radialButtonIndex], this );

        g.drawImage( buttonImages[thumbnailButtonIndex], treeView.canvas.buttonX[thumbnailButtonIndex],
            treeView.canvas.buttonY[thumbnailButtonIndex], this );

        g.drawImage( buttonImages[textModeButtonIndex], treeView.canvas.buttonX[textModeButtonIndex],
            treeView.canvas.buttonY[textModeButtonIndex], this );

        // render search results text

        if (foundStatus != null) {

          g.setColor(Color.black);
          Font fo = g.getFont();
          Font searchFo = searchField.getFont();

          foundStatusWidth = g.getFontMetrics(searchFo).stringWidth(foundStatus);

          int pos1 = 0;

          if ( helpButtonEnabled ) {

            pos1 = helpX;

          } else {
					
            pos1 = logoX;

          }

          // The status text is drawn only if its width plus NavigationOverlay.buttonsRightEdge stays more than 5
          // pixels left of the help button, or of the logo when help is disabled. With buttonsRightEdge 200
          // and help at x 400, text up to 194 pixels wide is drawn.
          if( foundStatusWidth + NavigationOverlay.buttonsRightEdge < pos1 - 5 ) {

            g.setFont(searchFo);
            g.drawString( foundStatus, statusX, statusY);
            g.setFont(fo);

          }

        }

      } else if( fitLabels && transLogoImage != null ) {

        logoWidth = transLogoImage.getWidth( this );
        logoHeight = transLogoImage.getHeight( this );
        logoX = width - logoWidth - 3;
        logoY = height + panelOffset - logoHeight - 3;

        g.drawImage(transLogoImage, logoX, logoY, this );

      } // end if no panel

      if( showCopyright && companyImage != null ) {

        companyWidth  = companyImage.getWidth( this );
        companyHeight = companyImage.getHeight( this );
        companyX = (width - companyWidth) / 2;

        // With a top panel, the company image sits 3 pixels above the bottom of the area below it.
        // With a bottom panel (offset 45), it sits at the canvas bottom.
        if( topMargin == 0 ) {

          if( panelOffset == 15 ) {

            companyY = treeCanvas.getHeight() + panelOffset - 3 - companyHeight;

          } else {

            companyY = height;

          }

        } else {

          companyY = height + topMargin + panelOffset - 3 - companyHeight;

        }

	// xor mode except on Sun VMs

	String vendorName = System.getProperty( "java.vendor" );

        // XOR drawing is used on every VM except those whose vendor starts with "Sun". Paint mode
        // is restored afterwards so later drawing on the same Graphics is not XORed.
        if( !vendorName.startsWith("Sun") ) {

          g.setXORMode( Color.white );

        }

        g.drawImage( companyImage, companyX, companyY, this );

	if( !vendorName.startsWith("Sun") ) {

          g.setPaintMode();

        }


      } // end if copyright image

    } // end if background

  } // end paintOverlay method


  /**
   * Always returns null. The background colour is read but not used.
   */
  public Color nodeColor( TreeNode theTNode, Graphics g ) {

    DataNode theNode = (DataNode) theTNode;

    theNode.getBackgroundColor();

    return null;

  }


  public Color edgeColor( TreeNode node0, TreeNode node1 ) {

    return ((DataNode) node0).getEdgeColor();

  }


  public NodeStyle styleFor( TreeNode tNode, Graphics g ) {

    DataNode theNode = (DataNode) tNode;
    NodeStyle result = new NodeStyle();

    if( treeModel.isShowLabels() == false) {

      result.label = "";

    }

    result.fillColor = theNode.getBackgroundColor();

    if( theNode.getFieldValue(2) != null ) {

      try {

        // An unparsable colour leaves the style's default text colour.
        result.textColor = parseColor(theNode.getFieldValue(2));

      } catch (NumberFormatException nfe) {
        // ignored
      } 

    } // end if

    if( theNode.getFieldValue(3) != null ) {

      // Field 3 is scaled by 50 and capped at 60, so 0.8 gives 40 and 2.0 gives 60.
      result.discRadius = Math.min( (int) (new Double(theNode.getFieldValue(3)).doubleValue() * 50.0d), 60 );

    } // end if

    if( treeModel.isShowImages() ) {

      result.icon = getThumbnail( tNode );

    }

    return result;

  }


  /**
   * Case-insensitive substring match on node names. searchText is already lower-cased by its
   * callers. Empty text matches nothing. Preorder depth-first, so hits follow tree order.
   */
  public void searchNode( TreeNode tNode ) {

    // search node names for all matches

    String name = tNode.getName();

    if (   name != null 
        && !searchText.equals("") 
        && name.toLowerCase().indexOf(searchText) != -1) {

      treeModel.addNode(tNode);
      searchHits.addElement( tNode );

      foundCount++;

    }

    // recurse depth first

    Enumeration se = tNode.children();

    while (se.hasMoreElements()) {

      searchNode( (TreeNode) se.nextElement() );
    }
  }


  //////////////////////////////////////
  // Thumbnails ==============================================
  //////////////////////////////////////
  
  private Image getThumbnail( TreeNode tNode ) {

    String link = ((DataNode) tNode).getThumbnailName();

    if( link == null)
      return null;

    // Thumbnails are looked up under "thumbnails\" plus the node link. Returns null if none is
    // cached.
    return (Image) thumbnailCache.get( (new StringBuffer()).append("thumbnails\\").append(link).toString() );

  }


  // thumbnails end


  public boolean lostFocus( Event evt, Object arg ) {

    focusLostTime = System.currentTimeMillis();
    focused = false;

    return false;

  }


  public boolean gotFocus( Event evt, Object arg ) {

    focused = true;

    long now = System.currentTimeMillis();

    // ignore focus bounces shortly after losing focus
    if( now - focusLostTime > 150L ) {

      focusGainedTime = now;

    }

    return false;

  }


  // constants

  public static int radialButtonIndex = 3;

  public static int thumbnailButtonIndex = 10;

  public static int textModeButtonIndex = 5;


}  // end STApplet class definition
