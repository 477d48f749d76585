/*
 * A mutable holder that pairs a position index with a value of any type.
 */
package d.h.g.a.storage;

public class IndexedValue<T> {
    public int index;
    public T value;

    public IndexedValue(int index, T value) {
        this.index = index;
        this.value = value;
    }
}
