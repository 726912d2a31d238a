/*
 * Pairs TreeNode objects with EdgeRecord objects in two parallel Vectors, index i of nodes
 * matching index i of records, so every change must touch both. put moves a cached node to the end
 * with its old record, or appends a new record; update rewrites a record in place and may mark its
 * node as focus. Lookups use Vector.indexOf, hence equals, in linear time.
 */
import java.awt.Point;
import java.util.Vector;

class EdgeCache {
    Vector nodes;
    Vector records;
    TreeNode focus;
    int capacity;

    EdgeCache(int capacity)
    {
        nodes = new Vector(capacity);
        records = new Vector(capacity);
        this.capacity = capacity;
        focus = null;
    }

    /**
     * from, to, rx and ry are used only for a node not yet cached; focus is not changed here.
     */
    final void put(TreeNode node, Point from, Point to, int rx,
                   int ry, boolean isFocus)
    {
        EdgeRecord rec;

        int index = nodes.indexOf(node);

        if (index != -1) {
            rec = (EdgeRecord) records.elementAt(index);
            nodes.removeElementAt(index);
            records.removeElementAt(index);
        } else {
            rec = new EdgeRecord(from, to, rx, ry);
        }

        nodes.addElement(node);
        records.addElement(rec);

        if (nodes.size() == capacity) {
            nodes.setSize(capacity);
            records.setSize(capacity);
        }
    }

    final int size()
    {
        return nodes.size();
    }

    final EdgeRecord recordAt(int index)
    {
        return (EdgeRecord) records.elementAt(index);
    }

    /**
     * Returns false and adds nothing when node is absent, so only put creates entries.
     */
    final boolean update(TreeNode node, Point from, Point to, int rx,
                         int ry, boolean isFocus)
    {
        int index = nodes.indexOf(node);

        if (index != -1) {
            EdgeRecord rec = (EdgeRecord) records.elementAt(index);
            rec.from = from;
            rec.to = to;
            rec.rx = rx;
            rec.ry = ry;
            if (isFocus) {
                focus = node;
            }
            return true;
        } else {
            return false;
        }
    }

    final boolean contains(TreeNode node)
    {
        return nodes.indexOf(node) != -1;
    }

    final boolean isFocus(TreeNode node)
    {
        return node == focus;
    }

    final TreeNode nodeAt(int index)
    {
        return (TreeNode) nodes.elementAt(index);
    }

    final boolean remove(TreeNode node)
    {
        int index = nodes.indexOf(node);

        if (index != -1) {
            nodes.removeElementAt(index);
            records.removeElementAt(index);
            return true;
        } else {
            return false;
        }
    }

    final void clear()
    {
        nodes.removeAllElements();
        records.removeAllElements();
        focus = null;
    }

    /**
     * Empties each record but keeps the entries and focus, so contains still finds the nodes
     * afterwards.
     */
    final void resetRecords()
    {
        int size = records.size();
        for (int i = 0; i < size; i++) {
            EdgeRecord rec = (EdgeRecord) records.elementAt(i);
            rec.from = null;
            rec.to = null;
            rec.rx = 0;
            rec.ry = 0;
        }
    }
}
