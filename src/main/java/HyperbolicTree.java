import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Point;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
Provides the mechanism for a hyperbolic tree display.  When you
pick nodes on the display and select nodes to move around, this
class controls the pattern of movements and their animations.
<p>
Most people should use only the functionality that is
publicly exposed here.  Complex methods and data structures
are widely used by the internal workings of this implementation.
@see TreeNode
@see GraphView
@see NodePainter
@see NodeFilter
@see EventSink
@see TreeException
*/
public class HyperbolicTree {
    /** Scale factor that indicates distance within the tree. */
    private double scale = 1.0;

    /** Current orientation code for the tree layout, from 0 to 4. */
    private int orientation;

    /** Current width of the tree display in screen coordinates. */
    private int width;

    /** Current height of the tree display in screen coordinates. */
    private int height;

    /* Duration in milliseconds for each animation cycle. */
    private int animationDuration = 200;

    /**
     * Whether the current use is provisional and we need to
     * enforce the limits on the numbers of nodes.
     */
    private boolean needsHostCheck = true;

    /** The maximum number of nodes in the display. */
    long nodeLimit = 20;

    /** The node limit before any license is applied. */
    long initialNodeLimit = nodeLimit;

    /** Whether we have clipped a dataset to meet licensing constraints. */
    private boolean datasetClipped = false;

    /** Value used in initial scaling to convert to screen coordinates. */
    private double halfMaxDimension;

    // Cached half-sizes of the graphics panel dimensions
    private double halfWidth;
    private double halfHeight;

    private GraphView view;
    private NodePainter paintView;

    EventSink host;

    /** The host as a node filter, when it is one. */
    NodeFilter appHost = null;

    /** Principal node from which the layout is derived. */
    TreeNode rootNode = null;

    private LayoutNode layout = null;

    int frameCount = 0;
    long lastRenderTime = 0;

    private boolean initialized = false;

    private boolean drawEdges = false;
    private Hashtable edges = new Hashtable();
    private TreeNode focusNode = null;
    private int selectedIndex = 0;
    private int clipDepth = 2;
    // Transform computed from user interactions in Euclidean coordinates.
    private MobiusTransform transform;

    // Cached inverse of the Euclidean transform.
    private MobiusTransform inverseTransform;
    /**
     * animationPaths and animationZoomSteps are parallel. Each zoom steps entry is null or holds one
     * Double per transform in its path.
     */
    private Vector animationPaths = new Vector();
    private Vector animationZoomSteps = new Vector();
    /**
     * trackedNodes and trackedValues are parallel: entry i of one belongs with entry i of the
     * other.
     */
    Vector trackedNodes = new Vector();
    Vector trackedValues = new Vector();

    /**
     * Initialize with user interface resources and the TreeNode to
     * be drawn as the root.
     * @param listener The host that receives notifications from the tree.
     * @param w The initial width of the tree display.
     * @param ht The initial height of the tree display.
     * @param myRootNode The node which is to be displayed as the root.
     * @param renderer The view associated with the current display.
     * @param myApplet The Java applet within which the current display
      * is running, or null if the current use is not within an applet.
     * @exception TreeException was thrown if the
     *            user provided licensing information is not consistent
     *            with this software.
     */

    public
    HyperbolicTree(EventSink listener,
                   int w, int ht,
                   TreeNode myRootNode,
                   GraphView renderer,
                   Applet myApplet,
                   String[] scrambledLicenseInfo)
        throws TreeException
    {
        host = listener;
        if (listener instanceof NodeFilter) {
            appHost = (NodeFilter) listener;

        }
        width = w;
        height = ht;
        // Integer division, so a width of 401 gives 200.
        halfMaxDimension = Math.max(w, ht) / 2;
        halfWidth = width / 2;
        halfHeight = height / 2;
        rootNode = myRootNode;
        view = renderer;
        if (view instanceof NodePainter) {
            paintView = (NodePainter) view;
        }
        orientation = 0;
        // Sets transform before anything can reach buildTransform, whose orientation-0 case reads
        // it.
        resetTransform();
        // Without license info no check runs: nodeLimit stays 20 and needsHostCheck stays set.
        if (scrambledLicenseInfo != null) {
             checkLicense(scrambledLicenseInfo, myApplet);

        }
        lastRenderTime = System.currentTimeMillis();

    }

    /**
     * Rescales the given transform from one zoom factor to another.
     */
    private final MobiusTransform applyZoom(MobiusTransform source,
                                            double factor,
                                            double zoom)
    {
        // Only the point that source sends to the center carries over. Its boost by the old factor
        // is undone, the new zoom is applied, and a fresh transform under the current orientation
        // centers it.
        Complex c = RelativityMath.boostVector(source.inverse().apply(Complex.ZERO),
                                               1.0 / factor);
        c = RelativityMath.boostVector(c, zoom);
        return buildTransform(c, Complex.ZERO);
    }

    /**
     * Builds the transform moving source to dest, keeping the
     * current orientation.
     */
    private final MobiusTransform buildTransform(Complex source, Complex dest) {
        // Orientations 1 to 4 pin the fixed direction to -1, 1, -i or i. Orientation 0 keeps the
        // direction the current transform gives the origin, so transform must already be set.
        if (orientation == 1) {
            return(MobiusTransform.transformBetween(source, dest, Complex.ONE.negate()));

        } else if (orientation == 3) {
            return(MobiusTransform.transformBetween(source, dest, Complex.ONE));

        } else if (orientation == 2) {
            return(MobiusTransform.transformBetween(source, dest, Complex.I.negate()));

        } else if (orientation == 4) {
            return(MobiusTransform.transformBetween(source, dest, Complex.I));

        } else {
            return(MobiusTransform.sendingPair(source, dest, transform.apply(Complex.ZERO)));
        }
    }

    /* Returns the numeric code of the given encoded key character,
    as a base-64 digit: 0-9, A-Z, a-z, '*' and '#'.  Any other
    character yields 0.
    */
    static final int decodeChar(char c) {
        // For example, '7' gives 7, 'A' 10, 'a' 36, '*' 62 and '#' 63, so each character carries
        // exactly 6 bits.
        if ((c >= '0') && (c <= '9')) {
            return(c - '0');

        } else if ((c >= 'A') && (c <= 'Z')) {
            return(c - 'A' + 10);

        } else if ((c >= 'a') && (c <= 'z')) {
            return(c - 'a' + 10 + 26);

        } else if ('*' == c) {
            return(26 + 26 + 10);

        } else if ('#' == c) {
            return(26 + 26 + 10 + 1);

        } else {
            return(0);

        }
    }

    /**
     * Checks the supplied license fields, throwing if they are
     * malformed or not valid for this use.
     */
    private final void checkLicense(String[] scrambledLicenseInfo,
                                    Applet myApplet)
        throws TreeException
    {
        // The expected order is name, node limit, serial key, expiry date, host.
        if (5 != scrambledLicenseInfo.length) {
            throw(new TreeException("Malformed license information."));

        }
        String name = scrambledLicenseInfo[0];
        String hostName = scrambledLicenseInfo[4];
        String uniqueKey = scrambledLicenseInfo[2];

        // characters beyond the key length belong in front of the name
        if ((uniqueKey != null) && (uniqueKey.length() > 17)) {
            name = uniqueKey.substring(17) + name;
            uniqueKey = uniqueKey.substring(0, 17);

        }
        long[] licenseData = encodeLicense(name,
                                           scrambledLicenseInfo[3],
                                           uniqueKey,
                                           scrambledLicenseInfo[1],
                                           hostName);
        if ((null == licenseData) || (4 != licenseData.length)) {
            throw(new TreeException("Malformed license information."));

        }
        // Only the serial-key words are unscrambled. Name and host are then checked as raw strings
        // against the fields in that key.
        long[] key = new long[2];
        key[0] = licenseData[2];
        key[1] = licenseData[3];
        verifyLicense(unscrambleKey(key), name, hostName, myApplet);

    }

    /**
     * Convert layout coordinate on [-1,1] to screen pixel value,
     * rounding by adding 0.5 before truncation.
     */
    private final int toPixel(double val, double scale) {
        // Maps -1 to 0, 0 to scale and 1 to 2 * scale pixels. With scale 200, 0.5 gives 300.5,
        // truncated to 300.
        return(((int) ((val * scale) + scale + 0.5)));

    }

    /** Helper for public key encoding scheme. */
    static final long decodeLimit(int i) {
            // i % 10 is the leading digit and i / 10 the count of extra powers of ten above 100.
            // So 23 gives 3 * 10000 = 30000, and 20 gives max(1, 0) * 10000 = 10000, which is how
            // a carry from digitCount decodes.
            if (0 == i) {
                return(0);

            } else {
                int i1 = Math.max(1, i % 10);
                int pow = i / 10;
                long newLimit = 100;
                for (int j = 0; j < pow; j++) {
                     newLimit *= 10;
                }
                return(newLimit * i1);

            }
    }

    /** Mask XORed into each 32-bit half of a public key. */
    private static final long KEY_MASK_MEDIUM = 0x762E2867L;
    /** Modulus used when unscrambling keys. */
    private static final long KEY_MASK_LARGE = 2605769921L;
    /** Exponent used when unscrambling keys. */
    private static final long KEY_MASK_DIFFERENT = 57103;

    /**
    Inverts the scrambling technique used to generate publicly
    distributed keys.  Used internally to check license information.
    */
    public static final long[]
    unscrambleKey(long[] publicKeys) {
            // Each 32-bit half of the first word, and the low 32 bits of the second, is XORed with
            // KEY_MASK_MEDIUM and raised to KEY_MASK_DIFFERENT modulo KEY_MASK_LARGE. The high
            // half of the second word is ignored. publicKeys needs at least two entries.
            long[] scrambledKeys = new long[2];
            long low = modPow((publicKeys[0] & 0xFFFFFFFFL) ^ KEY_MASK_MEDIUM,
                              KEY_MASK_DIFFERENT,
                              KEY_MASK_LARGE);
            long high = modPow((publicKeys[0] >>> 32) ^ KEY_MASK_MEDIUM,
                               KEY_MASK_DIFFERENT,
                               KEY_MASK_LARGE);
            long second = modPow((publicKeys[1] & 0xFFFFFFFFL) ^ KEY_MASK_MEDIUM,
                                 KEY_MASK_DIFFERENT,
                                 KEY_MASK_LARGE);
            // The high half goes back above the low half, restoring the word-0 layout that
            // verifyLicense decodes.
            scrambledKeys[0] = low + (high << 32);
            scrambledKeys[1] = second;
            return(scrambledKeys);

    }

    /**
     * Returns the hyperbolic distance between the two given nodes in
     * the current layout of the hyperbolic tree, or -1 if either
     * node has no layout.
     */
    public final double nodeDistance(TreeNode n1, TreeNode n2) {
            LayoutNode lb1 = (LayoutNode) n1.getData();
            LayoutNode lb2 = (LayoutNode) n2.getData();
            if ((lb1 == null) || (lb2 == null)) {
                return(-1);
            }
            return(RelativityMath.relativeRapidity
                       (transform.apply
                            (RelativityMath.boostVector(lb1.getPosition(), scale)),
                        transform.apply
                            (RelativityMath.boostVector(lb2.getPosition(), scale))));

    }

    /**
     * Moves source to dest on top of the current transform at once, with no animation.
     */
    private final void applyTransform(Complex source, Complex dest) {
        setTransform(buildTransform(source, dest).compose(transform));

    }

    public final void stepAnimation() {
        // Plays one frame, the head of the oldest queued path.
        if (!animationPaths.isEmpty()) {
            Vector zoomSteps = (Vector) animationZoomSteps.firstElement();
            Vector path = (Vector) animationPaths.firstElement();
            MobiusTransform myNewTransform =
                (MobiusTransform) path.firstElement();
            path.removeElementAt(0);
            // A path and its zoom steps are dropped together so the two queues stay index-aligned.
            if (path.isEmpty()) {
                animationPaths.removeElementAt(0);
                animationZoomSteps.removeElementAt(0);

            }
            // zoomSteps is null for paths scheduled without zoom.
            if (zoomSteps != null) {
                Double curZoom = (Double) zoomSteps.firstElement();
                zoomSteps.removeElementAt(0);
                setScale(curZoom.doubleValue());

            }
            // The scale is set first because setScale replaces transform; the frame's own
            // transform then overrides it.
            setTransform(myNewTransform);

        }
    }

    private final void scheduleAnimation(Complex source,
                                         Complex dest,
                                         int frameCount,
                                         boolean doZoom)
    {
        double distance = RelativityMath.relativeRapidity(source, dest);
        double lastScale = scale;
        // At scale 1 there is no zoom to undo.
        if (doZoom && (scale == 1.0)) {
            doZoom = false;
        }
        // Nothing moves, so no frames are queued and host.onReset is not called.
        if ((distance == 0.0) && !doZoom) {
            return;
        }
        int precision = frameCount;
        // A frameCount of 0 lets distance and zoom choose the step count. A distance of 2 at scale
        // 1 gives round(6) = 6 steps. The same move from scale e adds 3, giving sqrt(36 + 9) ≈
        // 6.7, which is cast to 6. A zero distance still yields at least one step.
        if (precision == 0) {
            double m = distance;
            m = Math.round((2.5 * m) + 1);
            double zoomFactor = 0;
            if (doZoom) {
                zoomFactor = Math.abs(3.0 * Math.log(scale));

            }
            precision = (int) Math.sqrt((m * m)
                                        + (zoomFactor * zoomFactor));

        }
        double logZoom;
        Vector zoomSteps;
        double curFactor = 1.0;
        if (doZoom) {
            zoomSteps = new Vector(precision);
            logZoom = Math.log(lastScale);
        } else {
            logZoom = 1.0;
            zoomSteps = null;
        }
        Vector newPath = new Vector(precision);
        MobiusTransform newTransform = buildTransform(source, dest);
        Complex centerFrom = newTransform.inverse().apply(Complex.ZERO);
        Complex centerTo = newTransform.apply
            (MobiusTransform.forPoint
                 (centerFrom).apply(Complex.ONE));
        double curve =
            Math.max(-(Math.PI / 2),
                     Math.min((Math.PI / 2),
                              Math.atan2(centerTo.getIm(),
                                         centerTo.getRe())));
        double centerLength = centerFrom.abs();
        double shiftLength = centerLength / 2.0;
        double yMax = (curve * shiftLength) / 4.0;
        Complex direction = centerFrom.divideByReal(centerLength);

        for (int i = 1; i <= precision; i++) {
             if (doZoom) {
                 // The zoom eases from lastScale back to 1. With lastScale 4 and 2 steps, the
                 // factors are 2 then 1, and a final 1.0 is appended after the loop.
                 curFactor = Math.exp((double) (precision - i) / precision * logZoom);
                 zoomSteps.addElement(new Double(curFactor));

             }
             MobiusTransform stepTransform;
             // When centerFrom is already the origin, every step is the full move.
             if (centerLength != 0.0) {
                 double f = (double) i / precision;
                 // Steps are evenly spaced in hyperbolic distance along direction.
                 double x = RelativityMath.rapidity(centerLength) * f;
                 double marcLength = RelativityMath.hyperbolicTangent(x);
                 double yRespectCenter = yMax * marcLength
                     * (centerLength - marcLength) / (shiftLength * shiftLength);
                 double a = yRespectCenter;
                 double b = marcLength;
                 // bend the straight path along an arc
                 double aSquared = (1.0 - (b * b)) / (2 * b);
                 Complex endPoint = new Complex(marcLength
                                                   + aSquared * (a / aSquared) * (a / aSquared) / 2.0,
                                               yRespectCenter);
                 endPoint = direction.multiply(endPoint);
                 // Each frame is composed with the transform current at scheduling time, so frames
                 // are absolute. A second animation queued before the first plays starts from that
                 // same transform, not from where the first one ends.
                 stepTransform = buildTransform(endPoint, Complex.ZERO).compose(transform);

             } else {
                 stepTransform = newTransform.compose(transform);

             }
             if (doZoom) {
                 stepTransform = applyZoom(stepTransform, lastScale, curFactor);

             }
             newPath.addElement(stepTransform);

        }
        // Make sure the user point ends on screen coordinate 0,0
        newPath.addElement(newTransform.compose(transform));
        // zoomSteps gets one entry per transform (precision + 1), so it empties together with its
        // path.
        if (doZoom) {
                 zoomSteps.addElement(new Double(1.0));

        }
        animationPaths.addElement(newPath);
        animationZoomSteps.addElement(zoomSteps);
        host.onReset();

    }

    /**
    Calculates a processed version of the current layout which
    paints itself on the given graphics object.
    If GraphView is a subclass of NodePainter, paintNode() will
    be called on that object.  Otherwise GraphView.paintAll()
    will be called.
     @see NodePainter#paintNode
     @see NodePainter
    */
    public final void paint(Graphics g,
                            boolean transition,
                            boolean quick,
                            boolean cached)
    {
          view.beginPaint(focusNode, transition, quick, cached);
          // A quick paint recomputes nothing and only redraws the focus node.
          if (quick) {
              if (focusNode != null) {
                  view.redrawNode(focusNode);
              }
          } else {
              Transform fullTransform = transform.interpolate(scale);
              if (drawEdges) {
                  Enumeration hashEnum = edges.elements();
                  while (hashEnum.hasMoreElements()) {
                      Object[] edge = (Object[]) hashEnum.nextElement();
                      BranchTracer.traceEdge((TreeNode) edge[0],
                                             (TreeNode) edge[1],
                                             view,
                                             fullTransform);
                  }
              }
              // With transition, the layout animation gets a deadline animationDuration ms from
              // now; otherwise 0.
              LayoutNode.runAnimation
                  (LayoutNode.startAnimation
                       (layout,
                        fullTransform,
                        view, 1.0 / halfMaxDimension,
                        this),
                   transition ? animationDuration + System.currentTimeMillis() : 0L);
              lastRenderTime = System.currentTimeMillis();

          }
          // Special case for backwards compatibility
          if (null != paintView) {
                paintView.paintNode(g, this);

          } else {
              view.paintAll(g);

          }
    }

    /** Modulus for host name hashes. */
    private static final long KEY_MODULO_LARGE = 1073740627;

    /** Mask for the 30 low bits of a host entry. */
    private static final long KEY_BIT_MASK = 0x3FFFFFFF;

    /**
     * Rounds up to one significant digit and encodes it as (decimal exponent - 2) * 10 + leading
     * digit, which decodeLimit reverses. For example, 3500 has exponent 3 and leading digit 3,
     * rounded up to 4, giving code 14, which decodes to 4000. A digit rounded up to 10 carries:
     * 9500 gives 20, which decodes to 10000. 0 gives 0, and 1 to 99 give 1, which decodes to 100.
     */
    static final int digitCount(long i) {
        if (0 ==i) {
            return(0);

        }
        if (i < 100) {
            return(1);

        }
        int length = 0;
        long max = i;
        while (max > 9) {
            max = max / 10;
            length++;

        }
        long power = 1;
        for (int j = 0; j < length; j++) {
             power *= 10;

        }
        max = i / power;
        int finalCount = (int) max;
        if (i > (max * power)) {
            finalCount += 1;

        }
        finalCount = (length - 2) * 10 + finalCount;
        return(finalCount);

    }

    /**
     * Two nulls count as equal; a null and a non-null do not.
     */
    private static final boolean bytesEqual(byte[] b1, byte[] b2) {
        if ((null == b1) && (null == b2)) {
            return(true);

        } else if ((null == b1) || (null == b2)) {
            return(false);

        }
        if (b1.length != b2.length) {
            return(false);

        }
        for (int i = 0; i < b1.length; i++) {
             if (b1[i] != b2[i]) {
                 return(false);

             }
        }
        return(true);

    }

    /**
     * Returns normally if the key is valid for this licensee, product,
     * date and host; otherwise throws.
     */
    private final void verifyLicense(long[] key,
                                     String name,
                                     String host,
                                     Applet myApplet)
        throws TreeException
    {
        // Word 0 holds, from high to low: a 15-bit name hash, a 16-bit date, a spare bit, a 10-bit
        // product and a 10-bit version. Below them is an 11-bit field of an 8-bit node-limit code,
        // an address flag and two address bits. This mirrors encodeLicense.
        int hashedName = (int) ((key[0] & 0x7FFF000000000000L) >>> 48);
        if (hashName(name) != hashedName) {
            throw(new TreeException("Invalid license: licensee name is invalid."));

        }
        int hashedDate = (int) ((key[0] & 0xFFFF00000000L) >>> 32);
        int[] dateArray = new int[3];
        dateArray[0] = (hashedDate & 0xF000) >>> 12;
        dateArray[1] = (hashedDate & 0xF80) >>> 7;
        dateArray[2] = hashedDate & 0x7F;

        // A year field of 0 means no expiry. The year was stored as Y - 1990 and Date takes years
        // since 1900, hence the +90. The day was stored minus 1, hence +1. The month was stored
        // minus 1 and Date months are 0-based, so it is used as is.
        if (0 != dateArray[2]) {
            Date now = new Date();
            Date expiration = new Date(dateArray[2] + 90,
                                                 dateArray[0],
                                                 dateArray[1] + 1);
            if (now.after(expiration)) {
                throw(new TreeException
                      ("License expired as of "
                           + expiration.toLocaleString()));

            }
        } else {
            if (0 == dateArray[2]) {};

        }
        int hashedProduct = (int) ((key[0] & 0x7FE00000L) >>> 21);
        if (hashedProduct != 19) {
            throw(new TreeException
                  ("Invalid license: not licensed for Hyperbolic Tree for Java."));

        }
        hashedProduct = (int) ((key[0] & 0x1FF800L) >>> 11);
        if (hashedProduct < 1) {
            throw(new TreeException
                  ("Invalid license: not licensed for version 1.3.3."));

        }
        int hashedLimit = (int) (key[0] & 0x7FFL);
        // A license can only raise the limit. A smaller or zero code leaves the current nodeLimit.
        nodeLimit = Math.max((long) decodeLimit(hashedLimit >>> 3),
                             nodeLimit);
        long hashedHost = key[1] & KEY_BIT_MASK;
        // Bit 2 of the low field marks an address-based host.
        if ((hashedLimit & 4) > 1) {
             // host given as an IP address
             hashedHost |= ((long) (hashedLimit & 3)) << 30;
             byte[] locations = new byte[4];
             // The address is rebuilt big-endian, so locations[0] is the first dotted part.
             for (int i = 0; i < 4; i++) {
                 int inverseVal = 3 - i;
                 locations[inverseVal] = (byte) (0xFF & hashedHost);
                 hashedHost >>>= 8;
             }
             // The all-0xFF address lifts the host check without comparing anything.
             if (isBroadcastAddress(locations)) {
                 needsHostCheck = false;
                 return;
             }
             // A loopback license is accepted outside an applet. Inside one it is accepted only
             // when the code base resolves to the local machine's address.
             boolean localHost = ((locations[0] == 127)
                                  && (locations[1] == 0)
                                  && (locations[2] == 0)
                                  && (locations[3] == 1));
             InetAddress parent = null;
             try {
                  parent = InetAddress.getLocalHost();
             } catch (UnknownHostException ignore) {

             }
             byte[] parentLocations = null;
             if (parent != null) {
                 parentLocations = parent.getAddress();

             }
             byte[] childLocations = null;
             if (myApplet != null) {
                   String thisHostName = myApplet.getCodeBase().getHost();
                   // falls back to the local address when the code base cannot be resolved
                   InetAddress child = parent;
                   if ((null == thisHostName) || (0 == thisHostName.length())) {

                   } else {
                       try {
                             child = InetAddress.getByName(thisHostName);
                       } catch (UnknownHostException ignore) {

                       }
                   }
                   // When getLocalHost also failed, child stays null and the address comparisons
                   // below are skipped.
                   if (null != child) {
                       childLocations = child.getAddress();

                   }
             } else if (!localHost) {
                 // Outside an applet, a non-loopback license must match the local address. If the
                 // local address is unknown, this check passes.
                 if ((null == parentLocations)
                     || (bytesEqual(parentLocations,
                                    locations)))
                 {

                 } else {
                     throw(new TreeException("Invalid license for running on this machine."));

                 }
             }
             if (localHost && (parentLocations != null) && (childLocations != null)
                 && !(bytesEqual(parentLocations, childLocations)))
             {
                 throw(new TreeException
                       ("Invalid license for running as a remote applet."));

             }
             // Inside an applet, a non-loopback license must match the address of the code-base
             // host.
             if (!localHost) {
                 if (childLocations != null) {
                     if (!bytesEqual(childLocations, locations)) {
                         throw(new TreeException
                               ("Invalid license for running as an applet from that address."));

                     }
                 }
             }
             needsHostCheck = false;
             return;
        } else {
            // Name-based hosts are compared by hash, then by exact name against the applet code
            // base, ignoring case. Without an applet this path always throws. needsHostCheck stays
            // set on this path.
            if (hashHost(host) != hashedHost) {
                throw(new TreeException
                      ("Invalid license: key not valid for specified host."));

            } else {
                if (null == myApplet) {
                    throw(new TreeException("Invalid for running on this machine."));

                } else {
                    if (!myApplet.getCodeBase().getHost().equalsIgnoreCase(host)) {
                        throw(new TreeException
                              ("Invalid license for running as an applet from that host."));

                    }
                }
            }
        }
    }

    private static final void ensureNonNegative(long l) {
        if (l < 0) {
            l = -l;

        }
    }

    /** Returns whether the given node is collapsed. */
    public final boolean isNodeCollapsed(TreeNode node) {
        LayoutNode lb = (LayoutNode) node.getData();
        return(!lb.isExpanded());

    }

    /**
     * Returns the TreeNode in the tree's model most recently
     * designated to be highlighted.
     */
    public final TreeNode getFocusNode() {
        return(focusNode);

    }

    /**
    Packs the license fields into the internal key layout: name hash,
    expiry date, product and version ids, node limit and host in the
    first two words, and the base-64 serial key in the last two.
    Stops at the first null field, leaving the rest unset.
    */
    static final long[] encodeLicense(String name,
                                      String date,
                                      String serialKey,
                                      String serialVal,
                                      String host)
    {
        long[] keys = new long[4];
        if (null == name) {
            return(keys);

        }
        keys[0] = hashName(name);
        if (null == date) {
            return(keys);

        }
        int[] dates = new int[3];
        for (int j = 0; j < 3; j++) {
             int slashIndex = date.indexOf('/');
             int arrLen = date.length();
             int startIndex = slashIndex;
             if (-1 == slashIndex) {
                 startIndex = arrLen;

             }
             int intDate = 0;
             try {
                  Integer temp = new Integer(date.substring(0, startIndex));
                  intDate = temp.intValue();
             } catch (NumberFormatException nfe) {
             }
             dates[j] = intDate;
             if (2 == j) {
                 intDate = Math.max(1990, intDate) - 1990;

             } else {
                 intDate -= 1;

             }
             date = date.substring(startIndex == arrLen ? startIndex : (startIndex + 1));
             int shiftBits = 0;
             if (0 == j) {
                 shiftBits = 4;

             } else if (1 == j) {
                 shiftBits = 5;

             } else {
                 shiftBits = 7;

             }
             // Fields are packed most significant first: month minus 1 in 4 bits, day minus 1 in
             // 5, year minus 1990 in 7. This gives the 16-bit date field that verifyLicense reads
             // from bits 32 to 47. A missing or unparsable part counts as 0, so a month of 0
             // becomes -1 and is masked to 15, and a day of 0 is masked to 31.
             keys[0] = (keys[0] << shiftBits) + ((1 << shiftBits) - 1 & intDate);
        }
        // This spare bit sits at bit 31 once the 31 lower bits below are shifted in, so the
        // product field lands under the 0x7FE00000 mask in verifyLicense.
        keys[0] <<= 1;
        // product id
        keys[0] = (keys[0] << 10) + (0x3FF & 19);
        // version id
        keys[0] = (keys[0] << 10) + (0x3FF & 1);
        if (null == serialVal) {
            return(keys);

        }
        long intVers = 0;
        try {
              Long tempV = new Long(serialVal);
              intVers = tempV.longValue();
        } catch (NumberFormatException nfe) {
        }
        // Eight bits hold the digitCount code of the node limit. An unparsable limit gives 0,
        // which decodeLimit turns into 0, so it never raises nodeLimit.
        keys[0] = ((keys[0] << 8) + digitCount(intVers));
        if (null == host) {
            return(keys);

        }
        boolean applet = true;
        // A host starting with a digit is read as an IPv4 address. An empty host throws
        // StringIndexOutOfBoundsException here.
        if (!((host.charAt(0) >= '0')
              && (host.charAt(0) <= '9')))
        {
            applet = false;

        }
        if (applet) {
            for (int i = 0; i < 4; i++) {
                long hIntName = 0;
                int dotIndex = host.indexOf('.');
                int arrLen = host.length();
                int dotLoc = dotIndex;
                if (-1 == dotIndex) {
                     dotLoc = arrLen;

                }
                try {
                     Integer temp = new Integer(host.substring(0, dotLoc));
                     hIntName = temp.intValue();
                } catch (NumberFormatException nfe) {
                }
                host = host.substring(dotLoc == arrLen
                                      ? dotLoc
                                      : (dotLoc + 1));
                // Each dotted part takes 8 bits, the first part most significant. Missing or
                // unparsable parts add 0.
                keys[1] = (keys[1] << 8) + (0xFFL & hIntName);

            }
            // Address hosts set bit 2 of the low field as a flag and move the top two address bits
            // into bits 0 and 1, while keys[1] keeps the low 30 bits. verifyLicense rejoins them
            // in the same order.
            keys[0] = keys[0] << 1 | 1L;
            keys[0] = (keys[0] << 2)
                + ((0xC0000000L & keys[1]) >>> 30);
            keys[1] = KEY_BIT_MASK & keys[1];

        } else {
            // host given as a name
            keys[1] = hashHost(host);
            // Name hosts leave the flag and both address bits at 0, which sends verifyLicense down
            // the hashHost path.
            keys[0] <<= 1;
            keys[0] <<= 2;

        }
        if (null == serialKey) {
            return(keys);

        }
        int length = serialKey.length();
        // Each character adds 6 bits. The first 11 go into keys[2], any later ones into keys[3].
        for (int i = 0; i < length; i++) {
            long val = decodeChar(serialKey.charAt(i));
            int keyLoc = i < 11 ? 2 : 3;
            keys[keyLoc] = (keys[keyLoc] << 6) + (0x3f & val);
        }
        return(keys);

    }

    /**
     * Returns the current screen coordinates of the given node,
     * or (-1, -1) if it has no layout.
     */
    public final Point getNodeLocation(TreeNode node) {
            int xPos;
            int yPos;
            // A null node and a node with no layout both give (-1, -1).
            if (null == node) {
                xPos = -1;
                yPos = -1;

            } else {
                LayoutNode lb = (LayoutNode) node.getData();
                if (null == lb) {
                    xPos = -1;
                    yPos = -1;

                } else {
                    Complex position = transform.apply
                        (RelativityMath.boostVector(lb.getPosition(),
                                                    scale));
                    xPos = toPixel(position.getRe(), halfWidth);
                    yPos = toPixel(position.getIm(), halfHeight);

                }
            }
            return(new Point(xPos, yPos));

    }

    /** Returns the current orientation being displayed. */
    public final int getOrientation() {
        return(orientation);

    }

    public final GraphView getView() {
        return(view);

    }

    /** Returns the current overall scale factor. */
    public final double getScale() {
        return(scale);

    }

    /**
     * Gets the version string of this tree API implementation.
     */
    public static final String getVersion() {
        return("HTJ1.3.4.1");

    }

    /**
    Creates an internal representation of a host name or ID to ensure
    that it is different from other host names or IDs.
    No authentication implied . . . you can't look at a host
    name and figure out what the short hash is for it.
    */
    static final long hashHost(String hname) {
            // Upper-casing makes the hash case-insensitive, and hname must not be null. Each pass
            // re-reads the leading characters, so a 20-character name is hashed as passes over 9,
            // 9 and 2 characters. Bits shifted past the top of the long are lost. An empty name
            // gives 0.
            long hActual = 0;
            String upper = hname.toUpperCase();
            // each pass hashes the leading characters again, up to nine of them
            for (int hLen = upper.length(); hLen > 0; hLen -= 9) {
                   for (int i = 0; (i < hLen) && (i < 9); i++) {
                        hActual = (hActual << 7) + (0x7F & upper.charAt(i));
                   }
            }
            // The running value can have its sign bit set by the shifts. The 30-bit mask makes the
            // result non-negative and fits it to the host field of key[1].
            hActual = hActual % KEY_MODULO_LARGE;
            hActual &= KEY_BIT_MASK;
            return(hActual);

    }

    /**
    Creates an internal representation of a name to ensure
    that it is different from other names.
    No authentication implied . . . you can't look at a name
    and figure out what the short hash is for it.
    */
    static final int hashName(String name) {
            long n1 = 0;
            // Only the first 8 characters count, at 7 bits each, which is 56 bits and so cannot
            // overflow. The remainder below 32703 already fits the 15-bit name field, so the mask
            // changes nothing. An empty name hashes to 0.
            String upper = name.toUpperCase();
            int max = Math.min(8, upper.length());
            for (int i = 0; i < max; i++) {
                n1 = (n1 << 7) + (0x7F & upper.charAt(i));
            }
            n1 = n1 % 32703;
            n1 = n1 & 0x7FFF;
            return((int) n1);

    }

    /**
     * Returns the height of the tree display region in screen coordinates.
     */
    public final int getHeight() {
        return(height);

    }

    /**
     * Returns the TreeNode at the given point on the tree display.
     * @param xScreen Horizontal coordinate in screen pixels.
     * @param yScreen Vertical coordinate in screen pixels.
     */
    public final TreeNode findNodeAt(int xScreen, int yScreen)  {
        return(view.hitTest(xScreen, yScreen));

    }

    /** Sets the root of the model to be a new node. */
    public final synchronized void setRootNode(TreeNode root) {
        // While needsHostCheck is set, roots with children are ignored without notice. Only an
        // address-based license in verifyLicense clears it.
        if (needsHostCheck) {
            // make sure no subtrees to be truncated
            if (root.getChildCount() > 0) {
                return;

            }
        }
        clearEdges();
        rootNode = root;
        resetTransform();
        // Without a view, the new root and reset transform take effect but no layout is built.
        if (view != null) {
            view.clearSelection();
            // Cleared before rebuilding so the message covers only this build; markClipped sets
            // it.
            datasetClipped = false;
            buildLayout();
            if (datasetClipped ) {
                 host.onMessage("Your license limits the number of nodes to "
                                + nodeLimit
                                + ".  Dataset clipped.");

            }
        }
    }

    private final void buildLayout() {
        // Tracked nodes are dropped before every rebuild.
        clearTracked();
        if (orientation == 1) {
            layout = LayoutNode.buildTree(this, rootNode, Math.PI / 3.0);
        } else if (orientation == 3) {
            layout = LayoutNode.buildTreeOriented(this, rootNode, Math.PI / 3.0, Complex.ONE.negate(), false);
        } else if (orientation == 2) {
            layout = LayoutNode.buildTreeOriented(this, rootNode, Math.PI / 3.0, Complex.I, false);
        } else if (orientation == 4) {
            layout = LayoutNode.buildTreeAtCenter(this, rootNode, Math.PI / 3.0, Complex.I.negate());
        } else {
            layout = LayoutNode.buildTreeAtCenter(this, rootNode, Math.PI, Complex.I);
        }

    }

    /**
     * Returns whether any animation steps are still queued.
     */
    public final boolean hasAnimations() {
        return !animationPaths.isEmpty();

    }

    /**
     * Jump movement to restore initial orientation
     * with root node centered in the tree display.
     */
    public final void resetTransform() {
        Complex initialPosition = Complex.ZERO;
        setTransform(MobiusTransform.toOriginAt(initialPosition));

    }

    /** Centers the tree view display on the given node. */
    public final void centerOn(TreeNode node) {
          LayoutNode lb = (LayoutNode) node.getData();
          if (null != lb) {
              Complex source = transform.apply
                  (RelativityMath.boostVector(lb.getPosition(),
                                              scale));
              applyTransform(source, Complex.ZERO);

          }
    }

    /**
     * Centers the tree view display on the point at the given screen location.
     * @param x Horizontal coordinate in screen pixels.
     * @param y Vertical coordinate in screen pixels.
     */
    public final void centerAtScreen(int x, int y) {
        Complex source = screenToPoint(x, y);
        applyTransform(source, Complex.ZERO);

    }

    /**
     * Move the point found at the first given location to the second
     * given location.
     */
    public final void moveScreenPoint(int fromX, int fromY, int toX, int toY) {
          // Both points pass through screenToPoint, so points near the rim are pulled in to radius
          // 0.97.
          Complex destination = screenToPoint(toX, toY);
          Complex source = screenToPoint(fromX, fromY);
          applyTransform(source, destination);

    }

    /**
      Undraw the edges connecting selected items in the tree display
      that is currently on screen.
    */
    public final void clearEdges() {
        edges.clear();

    }

    /**
     * Deletes the given item off the list of highlighted items
     * currently being tracked by the tree display.
     */
    final void removeTrackedNode(TreeNode node) {
        // A node that is not tracked gives index -1, and removeElementAt then throws
        // ArrayIndexOutOfBoundsException.
        int index = trackedNodes.indexOf(node);
        trackedNodes.removeElementAt(index);
        trackedValues.removeElementAt(index);

    }

    final void clearTracked() {
        trackedNodes.setSize(0);
        trackedValues.setSize(0);

    }

    /**
    Sets the size of the tree display region.
     @param w The new width in screen pixels.
     @param h The new height in screen pixels.
    */
    public final void setSize(int w, int h) {
        width = w;
        height = h;
        // Integer halves, as in the constructor, and the view is recentered on them.
        halfWidth = width / 2;
        halfHeight = height / 2;
        halfMaxDimension = Math.max(h, w) / 2;
        view.setBuffer(null, null, halfWidth, halfHeight);

    }

    /**
     * Right-to-left square-and-multiply: modPow(3, 5, 7) is 243 mod 7 = 5. The exponent is shifted
     * with >>>, so it is treated as unsigned.
     */
    static final long modPow(long base, long exponent, long modulus) {
            final long savedBase = base;
            long accumulator = (long) 1;

            while (exponent != 0) {
                    if (0 != (1 & exponent))
                            accumulator = (accumulator * base) % modulus;
                    base = (base * base) % modulus;
                    exponent >>>= 1;
            }
            ensureNonNegative(savedBase);
            return accumulator;

    }

    /**
     * Returns the ratio of the node's true size within the tree to
     * its screen space.
     */
    public final double getNodeRadialFactor(TreeNode n) {
          LayoutNode lb = (LayoutNode) n.getData();

          Complex a = transform.apply
                (RelativityMath.boostVector
                     (lb.getPosition(),scale));
          // This is 1 at the screen center and falls toward 0 near the rim.
          return(1.0 - a.absSquared());

    }

    /**
     * Keeps inverseTransform, read by pickNode and setOrientation, equal to the inverse of what is
     * written here.
     */
    final void setTransform(MobiusTransform writeTransform) {
        transform = writeTransform;
        inverseTransform = writeTransform.inverse();

    }

    /**
     * Set which node to highlight.
     * @param n The node to be marked as the focus node.
     */
    public final void setFocusNode(TreeNode n) {
        focusNode = n;

    }

    final void markClipped() {
        datasetClipped = true;

    }

    /**
     * Changes the orientation in which the tree is laid out, keeping
     * the node nearest the center in view.
     * <p>
     * @param m Orientation code from 0 to 4.
     */
    public final void setOrientation(int m) {
        if (orientation == m) {
            return;

        }
        // The equality check runs first, so passing the current code never throws.
        if ((m < 0) || (m > 4)) {
            throw(new Error
                  ("No such orientation ("
                       + m + ")."));

        }
        // Before any layout exists the code is only stored, and the next buildLayout uses it.
        if (null == layout) {
            orientation = m;
            return;

        }
        // The node at the screen center is found with the old layout and inverseTransform before
        // buildLayout replaces them, then recentered after the reset.
        LayoutNode centerNode = layout.findNearest(scale, inverseTransform.apply(Complex.ZERO));
        orientation = m;
        buildLayout();
        resetTransform();
        if (centerNode != null) {
            centerOn(centerNode.getItem());

        }
    }

    /**
     * Change the view to zoom in at the desired zoom scale.
     * No limits are applied to the new scale.
     */
    public final void setScale(double newScale) {
        setTransform(applyZoom(transform, scale, newScale));
        scale = newScale;

    }

    public void rotate(int steps, boolean doZoom) {
        // Moves wherever the layout origin now appears back to the screen center, animated. A
        // steps value of 0 lets scheduleAnimation choose the count.
        scheduleAnimation(transform.apply(Complex.ZERO),
                          Complex.ZERO,
                          steps,
                          doZoom);

    }

    /**
     * Queue up a subanimation path to smoothly schedule an animation from the
     * current display to one where the given node is centered.
     * Does not paint anything, just computes the List of
     * MobiusTransforms that the painter should follow.
     * @param nodeTo The dataset item which should be centered when
     * the animation finishes.
     * @param steps The precision of the animation.  If higher values
     * are used, the computation will be slower and the responsiveness
     * will be lower, but the animation will look smoother.
     */
    public void animateToNode(TreeNode nodeTo, int steps) {
        LayoutNode lb = (LayoutNode) nodeTo.getData();
        if (null != lb) {
              Complex source = transform.apply
                   (RelativityMath.boostVector(lb.getPosition(), scale));
              scheduleAnimation(source, Complex.ZERO, steps, false);

        }
    }

    /**
     * Schedules an animation path that moves the given node to the
     * given screen coordinates.
     * @param nodeTo The dataset item that should be at the given
     * position at the end of the animation.
     * @param posX The target x screen coordinate for the animation.
     * @param posY The target y screen coordinate for the animation.
     * @param steps The precision of the animation.  If higher values
     * are used, the computation will be slower and the responsiveness
     * will be lower, but the animation will look smoother.
     */
    public void animateToNodeAt(TreeNode nodeTo, int posX, int posY,
                                int steps)
    {
        LayoutNode lb = (LayoutNode) nodeTo.getData();
        if (null != lb) {
                Complex source = transform.apply
                    (RelativityMath.boostVector(lb.getPosition(), scale));
                scheduleAnimation(source, screenToPoint(posX, posY),
                                  steps, false);

        }
    }

    /**
     * Queue up a subanimation path to schedule an animation from a given
     * screen location to the center.  Does not paint anything,
     * just computes the List of MobiusTransforms that the painter
     * should follow.
     * @param posX The initial x screen coordinate.
     * @param posY The initial y screen coordinate.
     * @param steps The precision of the animation.  If higher values
     * are used, the computation will be slower and the responsiveness
     * will be lower, but the animation will look smoother.
     */
    public void animateToPoint(int posX, int posY, int steps) {
            scheduleAnimation(screenToPoint(posX, posY),
                              Complex.ZERO, steps, false);

    }

    /**
     * True only when each of the first four bytes is 0xFF. The array needs at least four entries.
     */
    private static final boolean isBroadcastAddress(byte[] testValue) {
        byte val = (byte) 0xFF;
        for (int i = 0; i < 4; i++) {
             if (val != (val & testValue[i])) {
                 return(false);

             }
        }
        return(true);


    }

    /** Converts a screen coordinate to a layout coordinate on [-1,1]. */
    private final double screenToWorld(int screenCoord, double scale) {
        // This is the inverse of toPixel: with scale 200, pixel 0 gives -1, 200 gives 0 and 400
        // gives 1.
        return(screenCoord / scale - 1.0);

    }

    /**
     * Returns the node nearest the given position in the tree display.
     * @param screenX Horizontal position in screen pixels,
     * or -1 for the center.
     * @param screenY Vertical position in screen pixels,
     * or -1 for the center.
     */
    public final TreeNode pickNode(int screenX, int screenY) {
        // -1 selects the center, layout 0, instead of being converted.
        double baseX = screenX == -1
                          ? 0
                          : screenToWorld(screenX, halfWidth);
        double baseY = screenY == -1
                          ? 0
                          : screenToWorld(screenY, halfHeight);
        Complex screenPos = new Complex(baseX, baseY);
        // inverseTransform maps screen back to layout space. The layout must already be built, or
        // findNearest is called on null.
        Complex pickPos = inverseTransform.apply(screenPos);
        LayoutNode lb = layout.findNearest(scale, pickPos);
        return(lb.getItem());

    }

    /** Returns the current width of the tree display in screen coordinates. */
    public final int getWidth() {
        return(width);

    }

    private final Complex screenToPoint(int posX, int posY) {
        double x = screenToWorld(posX, halfWidth);
        double y = screenToWorld(posY, halfHeight);
        double magnitude = x*x + y*y;
        // pull points near the rim back inside the disk
        if (magnitude > 0.95) {
                              // magnitude is the squared radius, so points beyond about 0.975 from
                              // the center are moved onto radius 0.97. A corner at (1, 1) becomes
                              // about (0.686, 0.686).
                              double factor = 0.97
                                  / Math.sqrt(magnitude);
                              x = x * factor;
                              y = y * factor;

        }
        return(new Complex(x, y));

    }
}
