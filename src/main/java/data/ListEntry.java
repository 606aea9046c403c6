package data;

/** Two values handed on together: what was asked (first) and what came of it (second, may be null). */
public class ListEntry<F, S> {
    public final F first;
    public final S second;

    public ListEntry(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
