package popup;

/** One entry of the voice rooms' popup menus: the id the code switches on and its title. */
public class PopupItem {
    private final int id;
    private final CharSequence title;

    public PopupItem(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    /** Told of the chosen entry. */
    public interface OnItemClickListener {
        void onItemClick(PopupItem item);
    }
}
