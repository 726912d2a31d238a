/*
 * Extends HyperbolicTree so that each rotate and animate call first records its target in a
 * NavigationHistory, which then drives back and forward navigation. NavigationHistory replays
 * entries through these same methods, so it turns tracking off around each replay to keep playback
 * from adding entries.
 */
import java.applet.Applet;

public class NavigableView extends HyperbolicTree
{
	private boolean trackHistory = true;
	private NavigationHistory history = new NavigationHistory(this);
	private TreeNode homeNode;
	
    public NavigableView(
		EventSink listener, int w, int h, TreeNode rootNode, GraphRenderer renderer, Applet applet, String[] params)
		throws TreeException
    {
    	super(listener, w, h, rootNode, renderer, applet, params);
    	// Kept so a rotate can be recorded as a move back to the root.
    	this.homeNode = rootNode;
	}
	
    @Override
	public final void rotate(int steps, boolean doZoom)
    {
		if(trackHistory)
		{
			// Position -1 makes a replay use animateToNode on the root; when doZoom is set the
			// recorded scale is 1.0 rather than the current one.
			history.recordAt(homeNode, -1, -1, doZoom ? 1.0 : getScale());
		}
		super.rotate(steps, doZoom);
    }
	
	@Override
	public final void animateToNodeAt(TreeNode node, int x, int y, int steps)
	{
		if(trackHistory)
		{
			history.recordAt(node, x, y, getScale());
		}
		super.animateToNodeAt(node, x, y, steps);
	}

	@Override
	public final void animateToNode(TreeNode node, int steps)
	{
		if(trackHistory)
		{
			history.recordAt(node, -1, -1, getScale());
		}
		super.animateToNode(node, steps);		
	}

	@Override
	public final void animateToPoint(int x, int y, int steps)
	{
		if(trackHistory)
		{
			// A null node marks a point entry; addEntry later fills in the node found at the view
			// center.
			history.recordAt(null, x, y, getScale());
		}
		super.animateToPoint(x, y, steps);
	}
	
	public final void setTrackHistory(boolean b)
	{
		trackHistory = b;
	}

	public final void recordHistory()
	{
		history.recordCurrent();
	}

	public final boolean hasForward()
	{
		return history.hasForward();
	}
	
	public final boolean hasBack()
	{
		return history.hasBack();
	}
	
	public final void goBack()
	{
		history.goBack();
	}
	
	public final void goForward()
	{
		history.goForward();
	}
}
