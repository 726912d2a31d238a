/*
 * Keeps a back/forward list of HistoryEntry records for a NavigableView. index points just past
 * the current entry: entries before it form the back history, entries at and after it the forward
 * history. Recording a new entry drops the forward part, as a browser does. zoom holds the scale
 * at construction, which goBack restores when it steps back before the first entry.
 */
import java.awt.Point;
import java.util.Vector;

public class NavigationHistory
{
	public Vector history = new Vector(50);
	public int index = 0;
	public double zoom = 0f;
	public NavigableView viewer;
	
	public NavigationHistory(NavigableView v)
	{
		viewer = v;
		zoom = v.getScale();
	}
	
	public final void recordCurrent()
	{
		HistoryEntry entry = new HistoryEntry();
		captureState(entry);
		recordAt(entry.node, entry.x, entry.y, viewer.getScale());
	}

	private final void captureState(HistoryEntry entry)
	{
		// The node under the point given by the view's getScaleX and getScaleY is recorded
		// together with its current location and the current scale.
		int centerX = (int)viewer.getView().getScaleX();
		int centerY = (int)viewer.getView().getScaleY();
		TreeNode node = viewer.pickNode(centerX,centerY);
		Point p = viewer.getNodeLocation(node);		
		entry.node = node;
		entry.x = p.x;
		entry.y = p.y;
		entry.zoom = viewer.getScale();
	}
	
	public final void recordAt(TreeNode node, int x, int y, double zoom)
	{
		HistoryEntry entry = new HistoryEntry();
		entry.node = node;
		entry.x = x;
		entry.y = y;
		entry.zoom = zoom;
		addEntry(entry);
	}

	private final void addEntry(HistoryEntry entry)
	{
		if(history.size() != index)
		{	
			// Dropping entries from index on discards the forward history before the new entry is
			// appended.
			history.setSize(index);
		}		
		history.addElement(entry);
		HistoryEntry lastEntry = null;
		if(index > 0)
		{
			lastEntry = (HistoryEntry)history.elementAt(index-1);
		}
		// A previous point entry is filled in with the node currently under the view center;
		// callers record before the view moves, so this captures where the last move ended.
		if((lastEntry != null) && (lastEntry.node == null))
		{
			if(index != 0)
			{	
				captureState(lastEntry);
			}	
		}
		index++;
	}

	public final boolean hasForward()
	{
		return (index < history.size());
	}
	
	public final boolean hasBack()
	{
		return (index > 0);
	}	
	
	public final void goBack()
	{
		if(index == 0) return;
		// With entries A and B and index 2, goBack sets index 1 and restores A; a second goBack
		// reaches 0 and restores the starting zoom instead.
		index--;
		viewer.setTrackHistory(false);
		if(index == 0)
		{				
			viewer.setScale(zoom);
			viewer.rotate(0, false);
		}
		else
		{
			HistoryEntry entry = (HistoryEntry)history.elementAt(index-1);
			restore(entry);			
		}
		viewer.setTrackHistory(true);
	}
	
	public final void goForward()
	{
		if(index == history.size()) return;
		// Restores the entry at index, then advances: with index 1 of 2 it replays B and leaves
		// index at 2.
		HistoryEntry entry = (HistoryEntry)history.elementAt(index);
		index++;
		viewer.setTrackHistory(false);
		restore(entry);
		viewer.setTrackHistory(true);
	}

	public final void restore(HistoryEntry entry)
	{			
		// The scale is set before the move so the view moves at the recorded zoom; step count 0
		// jumps with no animation.
		viewer.setScale(entry.zoom);
		if(entry.x == -1)
		{
			viewer.animateToNode(entry.node, 0);
		} else if(entry.node == null)
		{
			viewer.animateToPoint(entry.x, entry.y, 0);
		} else
		{
			viewer.animateToNodeAt(entry.node, entry.x, entry.y, 0);
		}
	}
	
}
