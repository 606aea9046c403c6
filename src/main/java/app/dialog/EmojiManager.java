package app.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.velbetro.sayhi.R;

/**
 * The built-in emoji set of the smiley panel: each emoji is a Unicode character in the message
 * text and a face drawable in the panel; typed or received emoji get their face as an image span.
 * One instance per process, made by init at the home screen's start or by the first getInstance.
 */
public final class EmojiManager {

    /** Faces in panel order; entry i shows the emoji of EMOJI[i]. */
    public static final int[] smileyResIds = {
            R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
            R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
            R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
            R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16
    };

    /** The faces the long-press popup enlarges; the same order as smileyResIds. */
    public static final int[] drawableIds = smileyResIds;

    private static final int[] EMOJI = {
            0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F60E, 0x1F622, 0x1F621, 0x1F631,
            0x1F634, 0x1F609, 0x1F44D, 0x1F44F, 0x1F64F, 0x2764, 0x1F339, 0x1F382
    };

    private static EmojiManager instance;

    private final Context context;

    private EmojiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager(context);
        }
        return instance;
    }

    public static EmojiManager forContext(Context context) {
        return getInstance(context);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /** The emoji id of a panel position: positions and ids share the table's order. */
    public int getEmojiId(int position) {
        return position;
    }

    /** The text that the emoji id stands for in a message. */
    public CharSequence getEmojiText(int emojiId) {
        return new String(Character.toChars(EMOJI[emojiId]));
    }

    /**
     * Puts each known emoji's face over it as an image span; spans already there are kept, so
     * the text can be passed again after every change.
     */
    public void replaceEmojis(Spannable text) {
        int i = 0;
        final int len = text.length();
        while (i < len) {
            final int cp = Character.codePointAt(text, i);
            final int n = Character.charCount(cp);
            final int index = indexOf(cp);
            if (index != -1 && text.getSpans(i, i + n, ImageSpan.class).length == 0) {
                text.setSpan(new ImageSpan(context, smileyResIds[index], ImageSpan.ALIGN_BOTTOM),
                        i, i + n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += n;
        }
    }

    public void applyTo(Spannable text) {
        replaceEmojis(text);
    }

    private static int indexOf(int codePoint) {
        for (int i = 0; i < EMOJI.length; i++) {
            if (EMOJI[i] == codePoint) {
                return i;
            }
        }
        return -1;
    }
}
