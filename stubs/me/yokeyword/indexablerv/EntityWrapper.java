// Stand-in for the indexable list library (me.yokeyword:indexablerecyclerview): an entity with its
// group letter and its position in the data handed in.
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {
    private final String index;
    private final T data;
    private final int originalPosition;

    EntityWrapper(String index, T data, int originalPosition) {
        this.index = index;
        this.data = data;
        this.originalPosition = originalPosition;
    }

    public String getIndex() {
        return index;
    }

    public T getData() {
        return data;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }
}
