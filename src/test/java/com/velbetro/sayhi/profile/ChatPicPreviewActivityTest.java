package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.provider.AimPadContract;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The chat's media: a grid of the chat's pictures and videos (not its texts), a tap opens them in the pager. */
public class ChatPicPreviewActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private void store(String note, long created) {
        store("8999001", note, created);
    }

    private void store(String chat, String note, long created) {
        ContentValues v = new ContentValues();
        v.put("title", chat.hashCode());
        v.put("note", note);
        v.put("created", created);
        v.put("myself", 4);
        app.getContentResolver().insert(AimPadContract.CONTENT_URI, v);
    }

    @Test
    public void gridListsTheChatMediaAndATapOpensThePager() throws Exception {
        store("p://202612_8999001_1-jpg", 1000L);
        store("V://202612_8999001_2 3", 2000L);
        // a text of the same chat is no media
        store("see you at eight", 3000L);
        Intent intent = new Intent(app, ChatPicPreviewActivity.class).putExtra(Intent.EXTRA_REFERRER, "8999001");
        ChatPicPreviewActivity preview = Robolectric.buildActivity(ChatPicPreviewActivity.class, intent).setup().get();
        Fragment grid = preview.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = grid.requireView().findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatPicPreviewActivity.ChatPicPagerFragment.class,
                preview.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void theGridStillListsTheMediaAfterTheScreenIsRecreated() throws Exception {
        store("8999002", "p://202612_8999002_1-jpg", 1000L);
        store("8999002", "p://202612_8999002_2-jpg", 2000L);
        Intent intent = new Intent(app, ChatPicPreviewActivity.class).putExtra(Intent.EXTRA_REFERRER, "8999002");
        ActivityController<ChatPicPreviewActivity> c = Robolectric.buildActivity(ChatPicPreviewActivity.class, intent).setup();
        for (int i = 0; i < 100 && ChatPicPreviewActivity.MediaListViewModel.get(c.get()).getItems().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // a turn of the screen: the loader hands the new screen the cursor it already read
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = c.get().getSupportFragmentManager().findFragmentById(R.id.container).requireView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
