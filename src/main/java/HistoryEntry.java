/**
 * One navigation history record: target node or null, screen position (-1 for none) and zoom
 * scale.
 */
public class HistoryEntry
{
	public TreeNode node;
	public int x;
	public int y;
	public double zoom;
}
