/**
 * Callback for resets, node selections and text messages.
 */
public interface EventSink {
    void onReset();
	void onSelect(TreeNode node);
	void onMessage(String msg);
}
