package common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.ServerTestCase;

import java.util.Collections;

import model.ShowComment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The show's bullet comments: started before its comments are loaded, they fly once the comments come. */
public class DanmakuControllerTest extends ServerTestCase {

    @Test
    public void commentsLoadedAfterTheStartFly() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final FrameLayout container = new FrameLayout(a);
        final DanmakuController danmaku = new DanmakuController(a, container);
        // the video plays before the comments are fetched
        danmaku.start(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());

        danmaku.setComments(Collections.singletonList(new ShowComment("c1", "First!", "2345678", 0, 1L, null, null)));
        danmaku.start(a);
        // the first flight only: idling would run the endless flights' frames
        shadowOf(Looper.getMainLooper()).runOneTask();
        danmaku.pause();
        assertEquals(1, container.getChildCount());
    }
}
