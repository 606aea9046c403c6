package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.chatroom.UploadShowRequest;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.io.File;
import java.util.function.BooleanSupplier;

import model.ShowItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The show contests (declared for the host): the running contests from the server, a contest's entries
 * with its description above them, its sign-up screen with the same contest, and from there the show
 * creation screen whose result comes back as request 997.
 */
public class ShowContestActivityTest extends ServerTestCase {

    @Before
    public void forgetLoadedContests() {
        // the screens keep what they loaded for the next instance
        ShowContestListActivity.contests = null;
        ShowContestActivity.contestIds = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contestListEntriesAndSignUp() throws Exception {
        TestAccounts.signUp("Dancer", 52.5, 13.4);
        final UploadShowRequest upload = new UploadShowRequest(RuntimeEnvironment.getApplication(), 0,
                File.createTempFile("clip", ".mp4"), File.createTempFile("pic", ".jpg"), 320, 240, 5, true, null,
                false, false, null);
        assertEquals(0, upload.getJSONResult());
        final String mine = ShowItem.fromJson(upload.response).thumbKey;

        final ShowContestListActivity list = Robolectric.buildActivity(ShowContestListActivity.class, new Intent())
                .setup().get();
        final RecyclerView contests = list.findViewById(R.id.list);
        waitFor(() -> contests.getAdapter().getItemCount() == 1);
        assertEquals(1, contests.getAdapter().getItemCount());
        // opened again, the list is loaded afresh rather than added to what the last one held
        final ShowContestListActivity again = Robolectric.buildActivity(ShowContestListActivity.class, new Intent())
                .create().get();
        final boolean[] reloaded = {false};
        again.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        waitFor(() -> reloaded[0]);
        assertEquals(1, again.adapter.getItemCount());
        contests.measure(0, 0);
        contests.layout(0, 0, 480, 800);
        contests.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowContestActivity.class.getName(), open.getComponent().getClassName());

        final ShowContestActivity contest = Robolectric.buildActivity(ShowContestActivity.class, open).setup().get();
        assertEquals(ShowContestListActivity.contests.get(0).title, contest.getSupportActionBar().getTitle());
        final RecyclerView entries = contest.findViewById(R.id.list);
        waitFor(() -> ContestHelper.entries.containsKey(mine) && entries.getAdapter().getItemCount() > 0);
        assertTrue(ShowContestActivity.contestIds.contains(mine));

        // an entry's row opens its show
        entries.measure(0, 0);
        entries.layout(0, 0, 480, 800);
        entries.findViewHolderForAdapterPosition(ShowContestActivity.contestIds.indexOf(mine)).itemView.performClick();
        waitFor(() -> shadowOf(contest).peekNextStartedActivity() != null);
        final Intent show = shadowOf(contest).getNextStartedActivity();
        assertEquals(ShowViewActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(mine, show.getStringExtra("chrl.dt"));

        contest.findViewById(R.id.bt_signup).performClick();
        final Intent apply = shadowOf(contest).getNextStartedActivity();
        final ShowContestApplyActivity signUp = Robolectric.buildActivity(ShowContestApplyActivity.class, apply)
                .setup().get();
        assertEquals(ShowContestListActivity.contests.get(0).description,
                ((TextView) signUp.findViewById(R.id.tv_description)).getText().toString());
        signUp.findViewById(R.id.bt_create).performClick();
        final ShadowActivity.IntentForResult create = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals("com.velbetro.sayhi.chatroom.ShowCreateActivityCompat", create.intent.getComponent().getClassName());
        assertEquals(ShowWrap.ACTIVITY_SHOW_CREATE, create.requestCode);
    }
}
