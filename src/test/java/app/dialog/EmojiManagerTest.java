package app.dialog;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The smiley panel's emoji: the text a panel entry inserts gets its face once, other text none.
 */
public class EmojiManagerTest extends ServerTestCase {

    @Test
    public void insertedEmojiGetItsFaceOnce() {
        final EmojiManager manager = EmojiManager.getInstance(RuntimeEnvironment.getApplication());
        final SpannableStringBuilder text = new SpannableStringBuilder("hi ")
                .append(manager.getEmojiText(manager.getEmojiId(0)))
                .append(" \u2713 ")
                .append(manager.getEmojiText(manager.getEmojiId(13)));
        manager.replaceEmojis(text);
        manager.applyTo(text);
        final ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
    }
}
