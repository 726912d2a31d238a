/*
 * Weighs each node of a sibling sequence and writes the weights into the caller's array in
 * enumeration order, recording their total and the smallest one. A node with children weighs
 * max(1, ln(1 + child count)), because each child adds 1.0; for example, 3 children give ln 4 ≈
 * 1.39. A leaf weighs max(1, ln(1 + getDepth())). The array must hold at least as many entries as
 * there are nodes.
 */
import java.util.Enumeration;

class NodeWeights {
	double total = 0.0d;

	double minWeight = 10.0d;

	double[] weights;

	private static final double sumChildWeights(Enumeration e, double sum, int depth) {
		TreeNode child;
		do {
			if (!e.hasMoreElements()) {
				return sum;
			}
			child = (TreeNode) e.nextElement();
			sum += nodeWeight(child, depth - 1);
		} while (true);
	}

	private static final double nodeWeight(TreeNode node, int depth) {
		switch (depth) {
		case 1:
			return 1.0d;

		case 2:
			return Math.max(1.0d, Math.log(1.0d + node.getDepth()));
		}

		if (node.getChildCount() == 0) {
			return Math.max(1.0d, Math.log(1.0d + node.getDepth()));
		}

		return Math.max(1.0d, Math.log(1.0d + sumChildWeights(node.children(), 0.0d, depth - 1)));
	}

	/**
	 * build an array of sub tree weights for a collection of nodes
	 * 
	 * @param nodes
	 *            Enumeration
	 */
	final void tally(Enumeration nodes, double[] outputArray) {
		this.total = 0;
		this.minWeight = 10.0d;
		int idx = 0;
		this.weights = outputArray;

		while (nodes.hasMoreElements()) {
			double weight = nodeWeight((TreeNode) nodes.nextElement(), 3);
			weights[idx] = weight;
			this.total += weight;
			if (weight < this.minWeight)
				this.minWeight = weight;
			idx++;
		}
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append("tally weights: total = ");
		sb.append(total);
		sb.append(", minweight = ");
		sb.append(minWeight);
		sb.append(" weights: ");

		for (int i = 0; weights != null && i < weights.length; i++) {
			sb.append(weights[i]);
			sb.append(" ");
		}

		return sb.toString();
	}
}
