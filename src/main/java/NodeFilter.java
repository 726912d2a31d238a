/**
 * A host that also decides which nodes the tree keeps out of its messages and layout checks.
 */
public interface NodeFilter extends EventSink {
	boolean isExcluded(TreeNode node);
}
