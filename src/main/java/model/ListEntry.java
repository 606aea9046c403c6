package model;

/**
 * One row of a list being assembled: its key, and its value once known (null until loaded).
 */
public class ListEntry {

    public final Object key;

    public final Object value;

    public ListEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
