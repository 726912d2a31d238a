/*
 * An AWT panel that draws the host tree's view and turns mouse input into hover messages,
 * selection changes, drag panning, shift-drag zooming and delayed click scrolls. The constructor
 * sizes the panel from the host plus any GraphRenderer margins and starts a ScrollDelayThread.
 * addNotify then creates an off-screen image and hands it to the host's view together with the
 * view centre. The mouse handlers set flags such as dragging, scaling, needsRedraw and
 * overlayDirty, and paintContents passes these to host.paint. paintContents also rebuilds the
 * image whenever the panel size changes or resize has marked it dirty.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Vector;

public class HyperbolicPanel extends Panel {

	HyperbolicTree host;

	/**
	 * Set by mouseDrag while panning and cleared by mouseUp; update treats it as a reason for a
	 * full redraw.
	 */
	private boolean dragging = false;
	/**
	 * True from a shift-press on empty space until mouseUp; while it is set, drags change the zoom
	 * and paint draws the zoom circle.
	 */
	private boolean scaling = false;
	private boolean scaleChanged = false;
	private boolean zoomEnabled = true;
	/**
	 * True when the press carried META or ALT; mouseDrag and mouseUp then do nothing for that
	 * gesture.
	 */
	private boolean ignoreDrag = false;
	/**
	 * True when the press hit a node, so mouseUp does not schedule a scroll as well.
	 */
	private boolean clickedNode = false;
	private boolean preferDisplayName = false;

	private int clickCount = 0;

	private TreeNode hoverNode = null;
	private long lastClickTime = System.currentTimeMillis();
	/**
	 * Pointer position of the last handled press or drag step, so each pan step moves only by the
	 * change since then.
	 */
	private int pressX;
	private int pressY;

	private int panelWidth;
	private int panelHeight;

	/**
	 * Part of the panel the tree is drawn in, offset by renderer margins; panel coordinates minus
	 * its x and y give view coordinates.
	 */
	private Rectangle viewRect;
	private Font font;

	/**
	 * Zoom-drag state: dragRadius is the pointer's distance from the view centre, zoomRadius is
	 * the drawn circle, and maxRadius is the circle for the starting scale.
	 */
	private int dragRadius;
	private int zoomRadius;
	private int maxRadius;
	/**
	 * True while the pointer started inside (shrinking) or outside (growing) the zoom circle and
	 * has not yet reached it.
	 */
	private boolean shrinking;
	private boolean growing;

	private double startZoom;
	private double minZoom = 0.1d;
	private double maxZoom = 10.0d;
	private Color highlightColor = Color.black;
	private boolean needsRedraw = true;
	private boolean overlayDirty = false;
	private boolean fontChanged = false;
	private boolean enabled = true;
	private boolean doubleClickEnabled = false;
	private boolean sizeDirty = false;
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Mirrors the nodes that toggleSelection adds to or removes from the view's selection.
	 */
	private Vector selection = null;
	private ScrollDelayThread animator = null;
	// constant used to convert between zoom scale and zoom-circle radius
	private static final double curvature = RelativityMath.addVelocities(0.12d, 0.120d);

	public HyperbolicPanel(HyperbolicTree parentTree, int fontSize) {
		super();
		host = parentTree;
		// Must run before addNotify, because updateViewRect changes viewRect in place and needs it
		// to exist.
		updateBounds();
		font = new Font("Helvetica", Font.BOLD, fontSize);
		animator = new ScrollDelayThread(parentTree, this);
		animator.setPriority(Thread.MAX_PRIORITY);
		animator.start();
		selection = new Vector(5);
	}

	public final void addNotify() {
		super.addNotify();
		// resize also sets sizeDirty, so the first paint rebuilds the buffer once more at the real
		// component size.
		this.resize(panelWidth, panelHeight);
		buffer = createImage(panelWidth, panelHeight);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setFont(font);
		updateViewRect();
		host.getView().setBuffer(buffer, bufferGraphics, viewRect.width / 2, viewRect.height / 2);
		needsRedraw = true;
	}

	/**
	 * The root is visible. Otherwise the answer depends on the chain of parents: each one up to
	 * the root must be expanded in the host, and the first one that is collapsed gives false.
	 */
	private final boolean isPathVisible(TreeNode atom) {
		TreeNode parent = atom.getParent();
		
		if (parent == null)
			{return true;}
		if (!host.isNodeCollapsed(parent))
			{return isPathVisible(parent);}
		return false;
	}

	/**
	 * Stops the animator thread when the panel is collected.
	 */
	protected final void finalize() {
		if (animator == null)
			{return;}
		animator.requestStop();
		animator = null;
	}

	public final Font getFont() {
		return font;
	}

	public final double getMaxZoom() {
		return maxZoom;
	}

	public final double getMinZoom() {
		return minZoom;
	}

	public final Dimension getMinimumSize() {
		return minimumSize();
	}

	public final Dimension getPreferredSize() {
		return minimumSize();
	}

	/**
	 * Without CTRL, the view's whole selection is cleared and only the hovered node is selected;
	 * with CTRL, the hovered node is toggled.
	 */
	private final void toggleSelection(Event event, int x, int y) {
		GraphView screenPlugin = host.getView();
		boolean ctrlHeld = (event.modifiers & Event.CTRL_MASK) != 0;
		
		if (!ctrlHeld) 
			{
				screenPlugin.removeFromSelection(null);
				selection.setSize(0);
				
				if (hoverNode != null)
					{
						screenPlugin.addToSelection(hoverNode);
						selection.addElement(hoverNode);
					}
			} 
		else if (hoverNode != null) 
			{
				if (screenPlugin.isSelected(hoverNode)) 
					{
						screenPlugin.removeFromSelection(hoverNode);
						selection.removeElement(hoverNode);
					} 
				else 
					{
						screenPlugin.addToSelection(hoverNode);
						selection.addElement(hoverNode);
					}
			}
		// While the host animates, update keeps repainting anyway, so only a still picture needs
		// the overlay marked dirty.
		if (!host.hasAnimations()) 
			{
				overlayDirty = true;
				repaint();
			}
	}

	/**
	 * Without a GraphRenderer, the view covers the whole panel at the host's size.
	 */
	private final void updateBounds() {
		panelWidth = host.getWidth();
		panelHeight = host.getHeight();
		
		if (!(host.getView() instanceof GraphRenderer) )
			{viewRect = new Rectangle(0, 0, panelWidth, panelHeight);} 
		else 
			{
				GraphRenderer lp = (GraphRenderer) host.getView();
				// The panel grows by getOriginX and getMarginRight across and by getMarginTop and
				// getMarginBottom down. The view keeps the host size. For example, a 400x300 host
				// with margins 10, 20, 5 and 15 gives a 430x320 panel and a view of
				// (10,5,400,300).
				panelWidth = panelWidth + lp.getOriginX() + lp.getMarginRight();
				panelHeight = panelHeight + lp.getMarginTop() + lp.getMarginBottom();
				int leftMargin = lp.getOriginX();
				int topMargin = lp.getMarginTop();
				viewRect = new Rectangle(leftMargin, topMargin, panelWidth - leftMargin - lp.getMarginRight(), panelHeight - topMargin - lp.getMarginBottom());
			}
	}

	public final synchronized boolean isEnabled() {
		return enabled;
	}

	public final Dimension minimumSize() {
		return new Dimension(panelWidth, panelHeight);
	}

	/**
	 * With doubleClickEnabled, two presses less than 200 ms apart count as a double click. For
	 * example, presses at 1000 and 1150 ms give 150 < 200, so clickCount is 2.
	 */
	public boolean mouseDown(Event event, int x, int y) {
		
		if (!enabled)
			{return true;}
		
		pressX = x;
		pressY = y;
		dragging = false;
		scaleChanged = false;
		clickedNode = false;
		long currentTime;
		
		if (doubleClickEnabled) 
			{
				currentTime = System.currentTimeMillis();
				clickCount = currentTime - lastClickTime < 200L ? 2 : 1;
				lastClickTime = currentTime;
			} 
		else 
			{
				// Otherwise, a press while the animator is not ready counts as the second click,
				// and the animator is marked ready.
				clickCount = animator.isReady() ? 1 : 2;
				if (animator.isReady()) 
					{
						if (clickCount == 2)
							{return true;}
					} 
				else 
					{
						animator.markReady();
					}
			}
		
		// A META press is ignored for the whole gesture; an ALT press only changes the selection.
		ignoreDrag = (event.modifiers & Event.META_MASK) != 0;
		
		if (ignoreDrag) 
			{return true;}
		
		ignoreDrag = (event.modifiers & Event.ALT_MASK) != 0;

		if (ignoreDrag) 
			{
				toggleSelection(event, x, y);
				return true;
			}
		
		TreeNode node;
		
		// A press on a node selects it in the host. A shift-press on empty space starts zooming,
		// and a double press on empty space selects the current focus node.
		if ((node = host.getView().nodeAt(x, y)) != null) {
			clickedNode = true;
			host.host.onSelect(node);
		} else if (zoomEnabled && (event.modifiers & Event.SHIFT_MASK) != 0) 
			{
		
				scaling = true;
				int zoomSafePx;
				int cx;
				
				zoomSafePx = Math.min(viewRect.width, viewRect.height) / 2;
				
				// cx and cy are the press point's offset from the view centre. For example, a
				// 400x300 view gives zoomSafePx 150; if combineBoost returns 0.5, then maxRadius
				// is 75, and a press 30 px from the centre gives dragRadius 30, so shrinking is
				// true.
				cx = viewRect.width / 2 - x + viewRect.x;
				
				int cy = viewRect.height / 2 - y + viewRect.y;
				startZoom = host.getScale();
				
				maxRadius = (int) (RelativityMath.combineBoost(curvature, startZoom) * zoomSafePx);
				dragRadius = (int) Math.sqrt(cx * cx + cy * cy);
				zoomRadius = maxRadius;
				shrinking = dragRadius < maxRadius;
				growing = dragRadius > maxRadius;
				repaint();
		} else if (clickCount == 2) 
			{
				TreeNode atom = host.getFocusNode();
				if (atom != null)
					host.host.onSelect(atom);
			}
		
		return true;
	}

	public boolean mouseDrag(Event event, int x, int y) {
		
		if (ignoreDrag || !enabled)
			{return true;}
		
		// Steps of 4 px or less (counting x and y together) are skipped without updating pressX
		// and pressY, so small moves add up until they pass the threshold.
		if (Math.abs(x - pressX) + Math.abs(y - pressY) <= 4)
			{return true;}
		
		if (!animator.isReady()) 
			{animator.markReady();}
		
		if (scaling) 
			{
				scaleChanged = true;
				double halfExtent = Math.min(viewRect.width, viewRect.height) / 2;
				int x1 = viewRect.width / 2;
				int y1 = viewRect.height / 2;
				double dx = Math.max(1, Math.abs(x - viewRect.x - x1));
				double dy = Math.max(1, Math.abs(y - viewRect.y - y1));
				int tentativeRadius = (int) Math.sqrt(dx * dx + dy * dy);
				int newRadius = zoomRadius;
				// The radius is capped at 96% of half the shorter side (144 px for 150), and dx
				// and dy are at least 1, so it is never zero.
				int boundedRadius = Math.min((int) (halfExtent * 0.96d), tentativeRadius);
				// Once the pointer reaches the circle, the flag clears and the circle follows the
				// pointer directly. Before that, only inward moves change the radius, by the same
				// amount. For example, with zoomRadius 75 and dragRadius 30, a move to 20 gives
				// newRadius 65.
				if (growing && boundedRadius <= newRadius)
					{growing = false;}
				else if (shrinking && boundedRadius >= newRadius)
					{shrinking = false;}
				
				if (shrinking && boundedRadius < dragRadius || growing && boundedRadius > dragRadius) 
					{newRadius += boundedRadius - dragRadius;} 
				else if (!shrinking && !growing) 
					{newRadius = boundedRadius;}
				
				// The circle radius as a fraction of half the extent is turned back into a scale.
				// A scale outside minZoom..maxZoom drops this step, but a redraw is still
				// requested.
				double newZoom = RelativityMath.rapidityFactor(curvature, newRadius / halfExtent);
				
				if (newZoom <= maxZoom && newZoom >= minZoom) 
					{
						dragRadius = boundedRadius;
						zoomRadius = newRadius;
						host.setScale(newZoom);
					}
				needsRedraw = true;
				repaint();
			} 
		else 
			{
				dragging = true;
				if (pressX == x && pressY == y) 
					{return true;}
				// Pans from the previous pointer position to the current one, both in view
				// coordinates.
				host.moveScreenPoint(pressX - viewRect.x, 
									 pressY - viewRect.y,
									 x - viewRect.x,
									 y - viewRect.y);
				needsRedraw = true;
				repaint();
			}
		
		pressX = x;
		pressY = y;
		return true;
	}

	/**
	 * Looks up the node under the pointer and makes it the focus node. The status message shows
	 * the node's name when preferDisplayName is set, otherwise its label, or an empty string. The
	 * message is also empty when no node is found or an ancestor is collapsed, and unchanged when
	 * appHost excludes the node.
	 */
	public boolean mouseMove(Event event, int x, int y) {
		
		if (!enabled)
			{return true;}
		
		TreeNode atom = host.findNodeAt(x - viewRect.x, y - viewRect.y);
		boolean needsRepaint = true;
		
		if (atom == null) 
			{
				atom = host.pickNode(x - viewRect.x, y - viewRect.y);
				
				// The assignment sets needsRepaint. A drawn node found by pickNode is cleared and
				// triggers a repaint. A node that was not drawn changes the hover without a repaint.
				if (needsRepaint = host.getView().isDrawn(atom))
					{atom = null;}
			}
			
		if (atom != hoverNode) 
			{
				hoverNode = atom;
				host.setFocusNode(atom);
				String msg = null;
				
				if (atom == null || !isPathVisible(atom))
					{host.host.onMessage("");} 
				else if (host.appHost == null || host.appHost != null && !host.appHost.isExcluded(atom)) 
					{
						if (preferDisplayName)
							{msg = atom.getName();}
				
						if (msg == null)
							{msg = atom.getLabel();}
				
						if (msg == null)
							{msg = "";}
							
						host.host.onMessage(msg);
					}
				
				if (needsRepaint)
					{repaint();}
			}
		
		return true;
	}

	/**
	 * A plain single click hands the point to the animator as a delayed scroll. Ending a drag or
	 * zoom clears its flags and forces a full redraw.
	 */
	public boolean mouseUp(Event event, int x, int y) {
		
		if (!enabled)
			return true;

		if (clickedNode || ignoreDrag)
			return true;
		
		if (!doubleClickEnabled && !dragging && !scaling && clickCount == 1)
			{
				animator.scheduleScroll(x, y);
			}
		else if (dragging || scaling) 
			{
				scaling = false;
				scaleChanged = false;
				dragging = false;
				requestRedraw();
			}
		return true;
	}

	public void paint(Graphics graphics) {
		paintContents(graphics, false);
	}

	/**
	 * When the size changed or sizeDirty is set, the buffer is recreated and the host and view get
	 * the new view size and centre. A font change is then applied to the existing buffer. When
	 * zooming, a cross at the view centre and a circle of zoomRadius (for example, a 150 px oval
	 * for radius 75) are drawn over the host's picture.
	 */
	private final void paintContents(Graphics displayGraphics, boolean transition) {
		GraphView plugin = host.getView();
		int currentWidth = size().width;
		int currentHeight = size().height;
		
		if (currentWidth != panelWidth || currentHeight != panelHeight || sizeDirty) 
			{
				sizeDirty = false;
				panelWidth = currentWidth;
				panelHeight = currentHeight;
				updateViewRect();
				buffer = createImage(panelWidth, panelHeight);
				bufferGraphics = buffer.getGraphics();
				bufferGraphics.setFont(font);
				host.setSize(viewRect.width, viewRect.height);
				plugin.setBuffer(buffer, bufferGraphics, viewRect.width / 2, viewRect.height / 2);
				needsRedraw = true;
			}
		
		if (fontChanged) 
			{
				bufferGraphics.setFont(font);
				plugin.setBuffer(buffer, bufferGraphics, viewRect.width / 2, viewRect.height / 2);
				fontChanged = false;
			}
		
		host.paint(displayGraphics, transition, !needsRedraw, overlayDirty && !needsRedraw);
		overlayDirty = false;
		
		if (scaling) 
			{
			int centerX = viewRect.x + viewRect.width / 2;
			int centerY = viewRect.y + viewRect.height / 2;
			int cursorLen = 5;
			
			displayGraphics.setColor(highlightColor);
			displayGraphics.drawLine(centerX + cursorLen, centerY + cursorLen, centerX - cursorLen, centerY - cursorLen);
			displayGraphics.drawLine(centerX + cursorLen, centerY - cursorLen, centerX - cursorLen, centerY + cursorLen);
			
			int orbitSize = zoomRadius * 2;
			displayGraphics.drawOval(viewRect.x + (viewRect.width - orbitSize) / 2, viewRect.y + (viewRect.height - orbitSize) / 2, orbitSize, orbitSize);
			}
	}

	public final Dimension preferredSize() {
		return minimumSize();
	}

	public final void requestRedraw() {
		needsRedraw = true;
		repaint();
	}

	/**
	 * Each side is at least 25 px. sizeDirty forces paint to rebuild the buffer even when size()
	 * already matches.
	 */
	public final void resize(int width, int height) {
		int safeWidth = Math.max(25, width);
		int safeHeight = Math.max(25, height);
		
		super.resize(safeWidth, safeHeight);
		sizeDirty = true;
		panelWidth = safeWidth;
		panelHeight = safeHeight;
	}

	public final synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setPreferDisplayName(boolean prefer) {
		preferDisplayName = prefer;
	}

	/**
	 * The new font takes effect at the next paint, through fontChanged.
	 */
	public final void setFont(Font newFont) {
		if (!newFont.equals(font)) 
			{
				font = newFont;
				fontChanged = true;
			}
	}

	public final void setFontSize(int size) {
		if (size == font.getSize())
			{return;}
		font = new Font(font.getName(), font.getStyle(), size);
		fontChanged = true;
	}

	/**
	 * Does nothing while a thread is already running; stopAnimator must clear it first.
	 */
	public final void startAnimator() {
		if (animator != null)
			{return;}
		animator = new ScrollDelayThread(host, this);
		animator.setPriority(Thread.MAX_PRIORITY);
		animator.start();
	}

	public final void stopAnimator() {
		if (animator == null)
			{return;}
		animator.requestStop();
		animator = null;
	}

	/**
	 * Overrides the default AWT update, which clears the background before painting. Each call
	 * advances any animation by one step, and the panel keeps requesting repaints until the host
	 * reports that no animations remain.
	 */
	public void update(Graphics displayGraphics) {
		boolean hasAnimation = host.hasAnimations();
		
		if (hasAnimation)
			{host.stepAnimation();}
		
		boolean needsFullRedraw = host.hasAnimations() || scaleChanged || dragging;
		needsRedraw = hasAnimation || needsRedraw || needsFullRedraw;
		paintContents(displayGraphics, needsFullRedraw);
		
		if (host.hasAnimations())
			{repaint();} 
		else 
			{needsRedraw = false;}
	}

	/**
	 * Without a GraphRenderer, only the width and height are reset and the x and y offsets are
	 * kept.
	 */
	private final void updateViewRect() {
		
		if (!(host.getView() instanceof GraphRenderer))
			{
				viewRect.width = panelWidth;
				viewRect.height = panelHeight;
			} 
		else 
			{
				GraphRenderer lp = (GraphRenderer) host.getView();
				viewRect.x = lp.getOriginX();
				viewRect.y = lp.getMarginTop();
				viewRect.width = panelWidth - viewRect.x - lp.getMarginRight();
				viewRect.height = panelHeight - viewRect.y - lp.getMarginBottom();
			}
	}
}
