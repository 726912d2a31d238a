/**
 * An entry of PriorityHeap: a value and the weight it is ordered by.
 */
class WeightedValue {
    Object value;
    float weight;

    WeightedValue(Object value, float weight)
    {
        this.value = value;
        this.weight = weight;
    }
}
