/**
 * Max-heap of values with float weights, stored in an array where slot k has children 2k+1 and
 * 2k+2; it starts with 8 slots and doubles when full. add places the new entry with siftUp, moving
 * smaller parents down. remove takes the root, lets findHole pull the larger child up along a path
 * to a leaf, then sifts the last entry up from that hole. remove on an empty heap throws
 * NoSuchElementException.
 */
class PriorityHeap {
    private int count = 0;

    private WeightedValue[] heap = new WeightedValue[8];

    private final void siftUp(int key, WeightedValue wv)
    {
        if (key == 0) {
            heap[key] = wv;
        } else {
            int p = (key-1)/2;
            if (wv.weight > heap[p].weight) {
                heap[key] = heap[p];
                siftUp(p, wv);
            } else {
                heap[key] = wv;
            }
        }
    }

    final void add(Object value, float weight)
    {
        if (count == heap.length) {
            WeightedValue[] nh = new WeightedValue[2 * count];
            for (int i = 0; i < count; i++) {
                nh[i] = heap[i];
            }
            heap = nh;
        }
        WeightedValue n = new WeightedValue(value, weight);
        siftUp(count, n);
        count++;
    }

    final boolean isEmpty()
    {
        return count == 0;
    }

    private final int findHole(int k)
    {
        int key;
        int l = k+k+1;
        if (l >= count) {
            return k;
        } else {
            int r = l+1;
            if (r == count) {
                key = l;
            } else {
                key = (heap[l].weight > heap[r].weight) ? l : r;
            }
            heap[k] = heap[key];
            return findHole(key);
        }
    }

    final Object remove()
    {
        if (count == 0) {
            throw new java.util.NoSuchElementException(
                "Attempt to remove from empty queue");
        }
        Object result = heap[0].value;
        count--;
        siftUp(findHole(0), heap[count]);
        heap[count] = null;                 // for GC
        return result;
    }
}
