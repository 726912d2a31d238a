import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import netscape.javascript.JSObject;

public class NavigationOverlay extends HyperbolicPanel {

/*
        This class inherits HyperbolicPanel class.
        In addition to the tree display panel,
        NavigationOverlay is used to display the following tasks
        1. buttons (such as zoom in and out, back and forward, etc)
        2. statusText below the buttons
        3. tip message tip at the bottom of the canvas
        4. link to the vendor site in the statusText

        It modifies the tree size, scale of the canvas
        and laces with the underlying HyperbolicPanel
         */

    private STApplet applet;

    public NavigableView tree;

    private boolean enabled2 = true;

    public int buttonX[];
    public int buttonY[];
    public int buttonHeight[];
    public int buttonWidth[];
    public boolean updateEnabled = true;

    public Color tipBackground = new Color(255, 255, 150);
    public Font tipFont = new Font("Helvetica", Font.PLAIN, 12);
    public static int buttonsRightEdge = 0;

    //set when the mouse is pressed outside the tree area
    public boolean outsideRadius = false;
    //gets initialized to something != null only when a button tip has been shown
    private DataNode tipNode = null;
    public String lastTip = "";

    public boolean draggedSincePress = false;

    private static long singleClickDelay = 300; // milliseconds
    private long lastClickTime = 0;

    public JSObject window;
    public boolean liveConnect = true;

    //to check if search button or alike action has been fired
    //to avoid requesting focus to search text field
    public boolean actionFired = false;

    public NavigationOverlay(STApplet a, NavigableView model) {

        super(model, STApplet.fontSizeDefault);
        applet = a;
        tree = model;

        //initialize various button x & y coordinates
        //set them offscreen for now
        //make them 21 x 21 pixel square for now
        buttonX = new int[applet.buttonImages.length];
        buttonY = new int[applet.buttonImages.length];
        buttonHeight = new int[applet.buttonImages.length];
        buttonWidth = new int[applet.buttonImages.length];

        for (int i = 0; i < buttonY.length; i++) {
            // Buttons start off-screen so no hit test matches before layoutButtons runs.
            buttonX[i] = -30;
            buttonY[i] = -30;
        }

        for (int i = 0; i < buttonHeight.length; i++) {
            buttonHeight[i] = buttonWidth[i] = 21;
        }
        //width of backward and forward buttons have to be dynamically determined
        buttonWidth[13] = applet.buttonImages[13].getWidth(this);
        buttonWidth[14] = applet.buttonImages[14].getWidth(this);

        // Without LiveConnect, openWindow falls back to the applet context.
        try {
            window = JSObject.getWindow(applet);
        } catch (NoClassDefFoundError e) {
            //window applet isn't supported
            //This JVM doesn't support LiveConnect
            liveConnect = false;
            System.out.println("This JVM doesn't support LiveConnect");
        } catch (UnsatisfiedLinkError e) {
            //window applet isn't supported
            //This JVM doesn't support LiveConnect
            liveConnect = false;
            System.out.println("This JVM doesn't support LiveConnect: " + e);
        }
    }

    /**
     * Calculates button and statusText coordinates.
     */
    public final void layoutButtons() {
        //initialize x-coordinate to the top left corner of the canvas
        int buttonSpacing = 5;
        int spacer = 5;
        int current = buttonSpacing;
        //buttons are placed based on their Y coordinates
        //without image display, buttons sit at the bottom of the canvas
        int buttonRowY = buttonSpacing;
        // For example, a canvas height of 400 and a panelOffset of 45 give 400 + 45 - 5 - 21 =
        // 419.
        if (applet.topMargin == 0) {
            buttonRowY = applet.treeCanvas.getHeight() + applet.panelOffset - buttonSpacing - 21;
        }

        // Every button is moved off the left edge first, so a disabled button can never be hit.
        for (int i = 0; i < buttonY.length; i++) {
            buttonX[i] = -30;
            buttonY[i] = buttonRowY;
        }

        //create home button
        if (applet.homeButtonEnabled) {
            buttonX[0] = current;
            // Each enabled button takes a 26-pixel slot: 21 wide plus a 5-pixel spacer. With home
            // and zoom both enabled, current goes 5, 31, 57.
            current += 21 + spacer;
            //record right most edge
            this.buttonsRightEdge = current + 21 + spacer;
        }

        //create zoom button
        if (applet.stretchButtonEnabled) {
            buttonX[1] = current;
            current += 21 + spacer;
            //record right most edge
            this.buttonsRightEdge = current + 21 + spacer;
        }

        //create thumbnail button
        if (applet.thumbnailButtonEnabled) {
            // Index 10 shares the slot of 2, and 6 to 9 share the slot of 3, so their alternate
            // images draw in the same place.
            buttonX[10] = buttonX[2] = current;
            current += 21 + spacer;
            //record right most edge
            this.buttonsRightEdge = current + 21 + spacer;
        }

        //create layout button
        if (applet.layoutButtonEnabled) {
            buttonX[3] = buttonX[6] = buttonX[7] = buttonX[8] = buttonX[9] = current;
            current += 21 + spacer;
            //record right most edge
            this.buttonsRightEdge = current + 21 + spacer;
        }

        //create textsize button
        if (applet.textSizeButtonEnabled) {
            buttonX[4] = current;
            current += 21 + spacer;
            //record right most edge
            this.buttonsRightEdge = current + 21 + spacer;
        }
        //if long label enabled, create the long label button
        if (applet.textModeButtonEnabled) {
            buttonX[5] = buttonX[11] = current;
            current += 21 + spacer;
            //record right most edge
            this.buttonsRightEdge = current + 21 + spacer;
        }

        //the back button
        buttonX[13] = current;
        // Back and forward always get a slot, sized by their own image widths.
        current = current + buttonWidth[13] + spacer;
        this.buttonsRightEdge = current;

        //the forward button
        buttonX[14] = current;
        current = current + buttonWidth[14] + spacer;
        this.buttonsRightEdge = current;

        if (applet.searchButtonEnabled) {
            applet.searchField.setVisible(true);

            //set the searchField position one spacer after the back and fwd buttons
            applet.searchFieldX = current;

            //adjust the yPosition of the searchField per platform
            if (applet.osName.startsWith("Sun")) {
                applet.searchFieldY = buttonRowY - 3;
                applet.searchField.move(applet.searchFieldX, applet.searchFieldY);
                if (applet.treeModel.getForegroundColor().toString().equals(applet.searchField.getForeground().toString())) {
                    applet.searchField.setForeground(Color.white);
                }
            } else if (applet.osName.startsWith("Linux")) {
                applet.searchFieldY = buttonRowY - 4;
                applet.searchField.move(applet.searchFieldX, applet.searchFieldY);
                if (applet.treeModel.getForegroundColor().toString().equals(applet.searchField.getForeground().toString())) {
                    applet.searchField.setForeground(Color.white);
                }
            } else {
                applet.searchFieldY = buttonRowY + 2;
                applet.searchField.move(applet.searchFieldX, applet.searchFieldY);
            }

            this.buttonsRightEdge = current = current + applet.searchFieldWidth + spacer;

            //the findNext button
            buttonX[12] = current;
            this.buttonsRightEdge = current = current + buttonWidth[12] + spacer;

            //set the statusText region to the right of the findNext button
            applet.statusX = buttonsRightEdge + 5;
            applet.statusY = buttonRowY + 17;
        } else {
            applet.searchField.setVisible(false);
        }
    }

    /**
     * return index of button at location (x,y)
     *
     * @param x the x-coordinate.
     * @param y the y-coordinate.
     * @return index of button at location (x,y)
     */
    private final int buttonAt(int x, int y) {

        //index i correspond to button i
        for (int i = 0; i < buttonX.length; i++) {
            // Indices that share a position are matched lowest first, so 10 and 8, 9 are never
            // returned from this loop and 6, 7 come only from the split below.
            if ((x >= buttonX[i]) && (y >= buttonY[i]) &&
                    (x < buttonX[i] + buttonWidth[i]) &&
                    (y < buttonY[i] + buttonHeight[i])) {

                // Buttons 1 and 4 are split by height: rows 0 to 10 of the 21-pixel square give 6
                // (zoom in) and 7 (larger text), the rest give 1 and 4. With buttonY 5, y from 5
                // to 15 returns 6 and y from 16 to 25 returns 1.
                if (i == 1) {
                    if (y <= buttonY[i] + 10) {
                        return 6;
                    }
                    return i;
                } else if (i == 4) {
                    if (y <= buttonY[i] + 10) {
                        return 7;
                    }
                    return i;
                } else {
                    return i;
                }
            }
        }

        // The help and logo areas are hit only for these two pairs of topMargin and panelOffset;
        // any other pair uses the diagonal logo test below.
        if ((((applet.topMargin == 0) && (applet.panelOffset == 45)) ||
                ((applet.topMargin == 45) && (applet.panelOffset == 15))) &&
                (((applet.helpButtonEnabled) && (x >= applet.helpX) && (x <= applet.helpX + 21)) &&
                        ((y >= applet.helpY) && (y <= applet.helpY + 21)))) {
            return 99;
        } else if ((((applet.topMargin == 0) && (applet.panelOffset == 45)) ||
                ((applet.topMargin == 45) && (applet.panelOffset == 15))) &&
                (applet.fitLabels && (x >= applet.logoX) && (x <= applet.logoX + applet.logoWidth) &&
                        ((y >= applet.logoY) && (y <= applet.logoY + applet.logoHeight)))) {
            return 999;
        } else if ((!(((applet.topMargin == 0) && (applet.panelOffset == 45)) ||
                ((applet.topMargin == 45) && (applet.panelOffset == 15)))) &&
                (applet.fitLabels && ((applet.treeCanvas.getWidth() - 5 - x) <= applet.logoWidth) &&
                        (y >= applet.logoY + ((applet.treeCanvas.getWidth()) - 5) - x))) {
            return 999;
        }
        // Only the right half of the company area counts.
        if ((applet.showCopyright) && (x >= ((applet.companyX + applet.companyWidth / 2)) && (x <= applet.companyX + applet.companyWidth)) && (y >= applet.companyY) && (y <= applet.companyY + applet.companyHeight)) {
            return 9999;
        }
        return -1;
    }

    /**
     * Paints the surface, then the tip if the animation is done.
     *
     * @param g The graphics context to use for painting.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        //if animation is done, see if it is necessary to display any tip
        if (applet.tipThread.ready) {
            drawTip(g);
        }
    }

    /**
     * Updates the surface.
     * <p/>
     * This is a step in the updating process.
     *
     * @param g The graphics context to use for updating.
     */
    public final void update(Graphics g) {
        //skip updating while it is disabled
        if (!updateEnabled) {
            return;
        }

        super.update(g);
        //show tip only if the animation is done
        if ((applet.tipThread != null) && (applet.tipThread.ready)) {
            drawTip(g);
        }
    }

    /**
     * Draws the tip box; called from paint and update.
     *
     * @param g the graphics object
     */

    private final void drawTip(Graphics g) {

        if ((applet.tipThread.pendingText != null) && !(applet.tipThread.pendingText.equals(""))) {

            g.setFont(tipFont);
            FontMetrics fm = g.getFontMetrics();

            //the tip text is split into lines; find the widest one
            Vector strings = splitString(applet.tipThread.pendingText, "&crlf");
            int saveMaxWidth = 0;
            for (int i = 0; i < strings.size(); i++) {
                if (fm.stringWidth((String) strings.elementAt(i)) > saveMaxWidth) {
                    saveMaxWidth = fm.stringWidth((String) strings.elementAt(i));
                }
            }

            //compute the height in pixels
            int lineHeight = fm.getHeight();

            //pad the size of the box
            int tipWidth = saveMaxWidth + 10;
            // Each line takes the font height plus 2. The box is 10 wider than the widest line,
            // and starts 20 pixels below the pointer.
            int tipHeight = lineHeight + 2;
            int x = applet.tipThread.x;
            int y = applet.tipThread.y + 20;

            Dimension d = getPreferredSize();

            //boundary check to make sure that the rectangle box isn't extending beyond the applet space
            if ((x + tipWidth + 2) > d.width) {
                x = Math.max(0, d.width - tipWidth - 2);
            }
            // Below the bottom, the box moves above the pointer, but its top stays at least one
            // line height plus 2 from the top.
            if ((y + tipHeight + 2) > d.height) {
                y = Math.min(Math.max(tipHeight + 2, applet.tipThread.y - tipHeight - 5), d.height -
                        tipHeight -
                        2);
            }
            g.setColor(tipBackground);
            //check if tip message extends beyond statusText area
            if ((y + (tipHeight) * (strings.size()) - fm.getDescent()) > (d.height - 30)) {
                g.fillRect(x + 1, d.height - 30 - (tipHeight) * (strings.size()), tipWidth, (tipHeight) * (strings.size()));
                g.setColor(Color.black);
                g.drawRect(x, d.height - 30 - (tipHeight) * (strings.size()), tipWidth, (tipHeight) * (strings.size()));
                for (int i = 0; i < strings.size(); i++) {
                    g.drawString((String) strings.elementAt(i), x + 5, (d.height - 30 - (tipHeight) * (strings.size() - i - 1) - fm.getHeight() / 2 + 2));
                }
                return;
            }
            g.fillRect(x + 1, y + 1, tipWidth, (tipHeight) * (strings.size()));
            g.setColor(Color.black);
            g.drawRect(x, y, tipWidth, (tipHeight) * (strings.size()));
            for (int i = 0; i < strings.size(); i++) {
                g.drawString((String) strings.elementAt(i), x + 1 + 5, y + (lineHeight) * (i + 1) + 1 -
                        fm.getDescent());
            }
        }
    }

    //split the label into multiple string based on the pattern stored in delim
    private static final Vector splitString(String name, String delim) {
        Vector segs = new Vector();

        // Always returns at least one element: text without the delimiter gives itself, and a
        // trailing delimiter gives an empty last element, so "a&crlf" yields "a" and "".
        while (true) {
            int nextDelim = name.indexOf(delim);

            if (nextDelim == -1) {
                segs.addElement(name);
                return segs;
            }

            segs.addElement(name.substring(0, nextDelim));
            name = name.substring(nextDelim + delim.length());
        }
    }

    private final void openWindow(String doc) {

        // A null or empty link opens nothing.
        if ((doc != null) && (doc.length() != 0)) {

            //see if we can get a reference to the applet's window
            if (liveConnect) {
                String openArgs[] = new String[2];
                openArgs[0] = doc;
                openArgs[1] = applet.targetWindow;
                // Calls window.open with the link and target window name, then focuses the new
                // window.
                JSObject win = (JSObject) (window.call("open", openArgs));
                // a blocked popup gives no window
                if (win != null)
                    win.call("focus", (java.lang.Object[]) null);
            } else {
                openUrl(doc);
            }
        }
    }

    /**
     * Shows a document at the given URL in this applet's context.
     *
     * @param u      the URL of the document.
     */
    private final void openUrl(String u) {
        try {
            URL url = new URL(u);
            applet.appletContext.showDocument(url, applet.targetWindow);
        } catch (MalformedURLException e) {
            // A malformed address is reported on the status line and nothing is opened.
            applet.onMessage(applet.resourceBundle.getString("invalid_url") + ": " + u);
        }
    }

    //process node visitation
    private final void openNodeLink(TreeNode destnode) {

        openWindow(applet.getNodeLink(destnode));
        //signal that some action has been fired
        actionFired = true;
    }

    /**
     * Checks whether the applet gained focus only a moment ago.
     *
     * @return true if focus was gained less than the click delay ago
     */
    public final boolean isFocusClick() {
        if (applet.focused && ((System.currentTimeMillis() - applet.focusGainedTime)) < singleClickDelay) {
            return true;
        }
        return false;
    }

    /**
     * Handles mouseDown events.
     *
     * @param evt the event.
     * @param x   the x coord.
     * @param y   the y coord.
     */
    public final boolean mouseDown(Event evt, int x, int y) {

        //determine whether the dragging crossed the viewing bound
        int mx = tree.getWidth() / 2;
        int my = tree.getHeight() / 2;
        //this will only have impact on the inner radius, ie. the tree drawing area. The button areas are still operational
        //because the outer circumference is the same as the square borders of the buttons
        // Each press starts a new gesture, whatever the last release did.
        outsideRadius = false;
        draggedSincePress = false;
        if ((Math.pow((x) / (double) mx - 1.0, 2.0) + Math.pow(((y - applet.topMargin)) / (double) my - 1.0, 2.0)) > 1.0) {
            // This is only ever set here; mouseUp clears it after the release.
            outsideRadius = true;
        }

        switch (buttonAt(x, y)) {
            case -1: //outside the buttons
                //stop animation upon mouse press
                applet.tipThread.reset();
                //only invokes rotating dragging if it is not a focus click
                if (!isFocusClick()) {
                    return super.mouseDown(evt, x, y);
                } else {
                    applet.focusChanged = true;
                    return true;
                }
            case 99: //help button pressed
                try {
                    //if absolute path
                    if (applet.helpUrl.startsWith("http")) {
                        applet.appletContext.showDocument(new URL(applet.helpUrl), "new");
                    } else { //if not, get it from the base path
                        applet.appletContext.showDocument(new URL(applet.baseUrl + applet.helpUrl), "new");
                    }
                } catch (MalformedURLException E) {
                }
                break;
            case 999: //logo pressed
                try {
                    applet.appletContext.showDocument(new URL("http://help.vendor.example/help/app_vendor.html"), "new");
                } catch (MalformedURLException E) {
                }
                break;
            case 9999: //copyright notice pressed
                try {
                    applet.appletContext.showDocument(new URL("http://help.vendor.example/help/app_created.html"), "new");
                } catch (MalformedURLException E) {
                }
                break;
        }
        return true;
    }

    /**
     * Handles mouseUp events.
     *
     * @param evt the event.
     * @param x   the x coord.
     * @param y   the y coord.
     */
    public final boolean mouseUp(Event evt, int x, int y) {

        long clickTime = evt.when;

        // The release that follows a press ignored by mouseDown as a focus click is swallowed
        // here.
        if (applet.focusChanged) {
            applet.focusChanged = false;
            return true;
        }

        // A click within 300 ms of the last recorded click counts as a double click and returns
        // before the button switch, so a second quick press on a button does not act as a button.
        long delta = clickTime - lastClickTime;
        //delta can be negative, so compute the magnitude
        if (delta < 0) {
            delta = -delta;
        }
        //check time difference between this click and the last click
        if (singleClickDelay < delta) {
            // The time is recorded only for a click that is not a double click, so a later click
            // is measured against the first click of the pair.
            lastClickTime = clickTime;
            //click interval is big enough, might not be a double-click
        } else {
            //it's a double click
            DataNode clickedObj = (DataNode) findNodeAt(x, y);
            if (clickedObj != null) {
                openNodeLink(clickedObj);
                //so that next mouse click won't get processed as a regular single click
                lastClickTime = 0;
            }
            outsideRadius = false;
            requestRedraw();
            return true;
        }

        switch (buttonAt(x, y)) {
            case -1: //outside the buttons
                //process dragging event only when it is within the defined tree panel area
                if (!outsideRadius) {
                    // A finished drag is recorded in the history once, on release.
                    if (draggedSincePress) {
                        tree.recordHistory();
                        draggedSincePress = false;
                    }
                    super.mouseUp(evt, x, y);
                    outsideRadius = false;
                    // After a node link has been opened, the search field no longer takes focus on
                    // a click.
                    if (!actionFired) {
                        applet.searchField.requestFocus();
                    }
                }
                break;
            case 0: //home button pressed
                tree.rotate(0, false);
                break;
            case 1: //zoom out
                double scale = applet.treeCanvas.getScale();
                // Zooming out scales by 0.75 and in by 1.5, so they do not cancel: 1.0 becomes
                // 0.75, then 1.125.
                tree.setScale(Math.max(getMinZoom(), scale * 0.75));
                break;
            case 6: //zoom in
                double scale2 = applet.treeCanvas.getScale();
                tree.setScale(Math.min(getMaxZoom(), scale2 * 1.5));
                break;
            case 12: //findNext button pressed
                applet.findNext();
                applet.searchField.requestFocus();
                break;
            case 2: //toggle thumbnail mode
                if (!applet.treeModel.isShowImages()) {
                    applet.treeModel.setShowImages(true);
                    applet.thumbnailButtonIndex = 10;
                    applet.buttonLabels[2] = applet.thumbnailOnLabel;
                } else {
                    applet.treeModel.setShowImages(false);
                    applet.thumbnailButtonIndex = 2;
                    applet.buttonLabels[2] = applet.thumbnailOffLabel;
                }
                showCommandTip(101, x, y, false);
                break;
            case 3: //toggle between the layouts
                // Each press cycles the orientation through 0, 3, 1, 4, 2 and back to 0, with the
                // button image index set to match the new orientation.
                switch (tree.getOrientation()) {
                    case 0:
                        tree.setOrientation(3);
                        applet.radialButtonIndex = 6;
                        break;
                    case 1:
                        tree.setOrientation(4);
                        applet.radialButtonIndex = 8;
                        break;
                    case 2:
                        tree.setOrientation(0);
                        applet.radialButtonIndex = 3;
                        break;
                    case 3:
                        tree.setOrientation(1);
                        applet.radialButtonIndex = 7;
                        break;
                    case 4:
                        tree.setOrientation(2);
                        applet.radialButtonIndex = 9;
                        break;
                    default:
                        break;
                }
                break;
            case 4: //decrease font size
                // Text size stays between 4 and 50; at a bound the method returns early, so
                // requestRedraw is skipped and outsideRadius is not cleared.
                if (applet.fontSizeDefault <= 4) {
                    return true;
                }

                applet.fontSizeDefault--;
                setFontSize(applet.fontSizeDefault);

                break;
            case 7: //increase font size
                if (applet.fontSizeDefault >= 50) {
                    return true;
                }
                applet.fontSizeDefault++;
                setFontSize(applet.fontSizeDefault);
                break;
            case 5: //toggle long label
                //toggles wrapped labels
                if (applet.treeModel.isTruncateLabels()) {
                    applet.treeModel.setTruncateLabels(false);
                    applet.textModeButtonIndex = 5;
                    applet.buttonLabels[5] = applet.shortLabel;
                } else {
                    applet.treeModel.setTruncateLabels(true);
                    applet.textModeButtonIndex = 11;
                    applet.buttonLabels[5] = applet.longLabel;
                }
                showCommandTip(100, x, y, false);
                break;
            case 13: //back
                tree.goBack();
                break;
            case 14: //fwd
                tree.goForward();
                break;
        }
        outsideRadius = false;
        requestRedraw();
        return true;

    }

    public final boolean mouseExit(Event evt, int x, int y) {
        // Uses the last position seen by mouseMove, with a 5-pixel margin around the search field,
        // to show the "Find..." tip when the pointer leaves across it.
        if ((applet.displayPanelEnabled) && (applet.lastMouseY >= applet.searchFieldY - 5 &&
                applet.lastMouseY <= applet.searchFieldY + applet.searchFieldHeight + 5 &&
                applet.lastMouseX > applet.searchFieldX - 5 && applet.lastMouseX <= applet.searchFieldX +
                applet.searchFieldWidth + 5)) {
            int sx = applet.lastMouseX;
            int sy = applet.lastMouseY;
            // With images loaded, the tip is drawn at y 15 whatever the pointer height.
            if (applet.topMargin != 0) {
                sy = 15;
            }
            showCommandTip(999999, sx, sy, true);
        }
        return true;
    }

    /**
     * Handles mouseMove events.
     *
     * @param evt the event.
     * @param x   the x coord.
     * @param y   the y coord.
     */
    public final boolean mouseMove(Event evt, int x, int y) {
        // Kept for mouseExit, which needs the last position inside the panel.
        applet.lastMouseX = x;
        applet.lastMouseY = y;
        //buttonAt() loops through all of the buttons to find which one the mouse is at
        //findNodeAt() further checks if it's within the small range of the estimated node location
        int b = buttonAt(x, y);
        if (b == -1) {
            DataNode node = (DataNode) findNodeAt(x, y);
            // Over empty space the status line and the last tip are cleared; request is still
            // called with a null node and empty text.
            if (node == null) {
                applet.tipThread.ready = false;
                applet.tipThread.idle = true;
                applet.onMessage(" ");
                lastTip = "";
                repaint();
            }
            applet.tipThread.request(node, nodeText(node), x, y, true);
        } else {
            showCommandTip(b, x, y, true);
        }
        return super.mouseMove(evt, x, y);
    }

    public final String nodeText(DataNode node) {
        if (node == null) {
            return "";
        }

        // Field 1 holds the display text; the node name is used only when it is null.
        String text = node.getFieldValue(1);
        if (text == null) {
            text = node.getName();
        }
        return text;
    }

    //display tip when the user hovers mouse on top of one of the buttons
    private final void showCommandTip(int b, int x, int y, boolean waitForIdle) {
        //nullify, then reconstruct below
        tipNode = new DataNode(null, null, null, null);
        // These codes are not indices into buttonLabels; 999999 is the search field, 100 and 101
        // are the label and thumbnail toggles after a click.
        if ((b == 12) || (b == 999) || (b == 9999) || (b == 99) || (b == 999999) || (b == 100) || (b == 101)) {
            String btnLabel = "";
            //find button is hovered on
            if (b == 12) {
                // A searchMode other than 0, 1 or 2 leaves the label empty.
                if (applet.searchMode == 0) {
                    btnLabel = applet.resourceBundle.getString("search_text");
                } else if (applet.searchMode == 1) {
                    btnLabel = applet.resourceBundle.getString("search_all_text");
                } else if (applet.searchMode == 2) {
                    btnLabel = applet.resourceBundle.getString("search_contentURL");
                }
            } else if (applet.fitLabels && (b == 999)) {
                btnLabel = "Vendor Software, Inc.";
            } else if (b == 99) {
                btnLabel = "Help";
            } else if (b == 999999) {
                btnLabel = "Find...";
            } else if (b == 100) {
                btnLabel = applet.buttonLabels[5];
            } else if (b == 101) {
                btnLabel = applet.buttonLabels[2];
            }
            //display the tip message
            tipNode.setFieldValue(btnLabel, 1);
            applet.onMessage(btnLabel);
        } else {
            tipNode.setFieldValue(applet.buttonLabels[b], 1);
            applet.onMessage(applet.buttonLabels[b]);
        }

        //special code to make the tip come up for zoom in/out
        if (b == 6) {
            b = 1;
        }
        if (b == 7) {
            b = 4;
        }

        if (b != 9999) {
            applet.tipThread.request(tipNode, nodeText(tipNode), x, y, waitForIdle);
        } else {
            applet.onMessage("Vendor Viewer (TM)");
        }

    }

    //To map mouse position to a node:
    private final TreeNode findNodeAt(int x, int y) {
        //if the cursor is directly over some node, return the handle on that node
        TreeNode rtn = tree.findNodeAt(x, (y - applet.topMargin));
        if (rtn != null) {
            return rtn;
        }

        //if the cursor is not exactly over a node, estimate the node location and
        //check if these rough coordinates are accurate
        TreeNode node = tree.pickNode(x, (y - applet.topMargin));

        //if node is out of viewable field, return null
        if (tree.getView().isOutOfView(node)) {
            return null;
        }
        //compute the estimated position of returned node
        Point nodePos = tree.getNodeLocation(node);

        //compute node radial factor
        double factor = tree.getNodeRadialFactor(node);

        //get x and y span respectively; by default, this is at least 1 pixel
        double widthBound = Math.max(1.0, factor * tree.getWidth() / 30.0);

        double heightBound = Math.max(1.0, factor * tree.getHeight() / 30.0);
        //if x and y coord deviates from what's expected, return null (since user is not directly over any nodes)
        if ((widthBound < Math.abs(nodePos.x - x)) || (heightBound < Math.abs(nodePos.y - y))) {
            return null;
        }

        //returns the tree node that's closest to its estimated location
        return node;

    }

    /**
     * Handles mouseDrag events.
     *
     * @param evt the event.
     * @param x   the x coord.
     * @param y   the y coord.
     */
    public final boolean mouseDrag(Event evt, int x, int y) {

        //interrupt tip progress
        applet.tipThread.reset();

        draggedSincePress = true;
        //only process dragging event when it's within the acceptable range
        if (!outsideRadius) {
            return super.mouseDrag(evt, x, y);
        }
        return true;
    }

}
