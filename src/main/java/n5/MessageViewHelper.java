package n5;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbetro.sayhi.messageboard.R;

import model.Message3;

/** The boards' marks and the rows of the board's short lists. */
public final class MessageViewHelper {

    /** Each board's mark, by board (0 to 6), shown as the screen's home indicator. */
    public static final int[] boardTypes = {R.drawable.bbs_board_0, R.drawable.bbs_board_1, R.drawable.bbs_board_2,
            R.drawable.bbs_board_3, R.drawable.bbs_board_4, R.drawable.bbs_board_5, R.drawable.bbs_board_6};
    /** The same seven marks, picked for a message by its id. */
    public static final int[] colorIds = boardTypes;
    /** The columns of the kept messages that the lists read. */
    public static final String[] PROJECTION = {"_id", "title", "created"};

    private MessageViewHelper() {
    }

    /** A row: the title (in the comment list, the comment with its message's title below) and the time. */
    public static View bindView(View convertView, LayoutInflater inflater, Message3 m, boolean isCommentList) {
        View v = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, null);
        CharSequence time = DateUtils.getRelativeTimeSpanString(m.getCreated(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
        ((TextView) v.findViewById(android.R.id.text1)).setText(isCommentList ? m.content : m.title);
        ((TextView) v.findViewById(android.R.id.text2)).setText(isCommentList ? m.title + "  " + time : time);
        return v;
    }
}
