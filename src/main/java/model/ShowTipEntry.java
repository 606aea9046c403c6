package model;

/**
 * One tipper of a show and the points they gave; entries of the same user are equal, so a repeat
 * tip merges into the user's entry.
 */
public class ShowTipEntry {

    public final String userId;
    public int points;
    public final String name;

    public ShowTipEntry(String userId, int points, String name) {
        this.userId = userId;
        this.points = points;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShowTipEntry && userId != null && userId.equals(((ShowTipEntry) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
