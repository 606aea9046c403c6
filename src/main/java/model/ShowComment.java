package model;

/**
 * A comment on a show: its author's id and its text.
 */
public class ShowComment {

    public final String userId;
    public final String text;

    public ShowComment(String userId, String text) {
        this.userId = userId;
        this.text = text;
    }
}
