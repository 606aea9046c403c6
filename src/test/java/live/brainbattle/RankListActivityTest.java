package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.request.TestAccounts;
import ug.RankData;

/** The brain-battle ranking: loaded from the server once the app's plug-in service is bound. */
public class RankListActivityTest extends ServerTestCase {

    @Test
    public void offlineTheRankingSaysSo() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        RankData.users = new java.util.ArrayList<>();
        RankListActivity a = Robolectric.buildActivity(RankListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.error_try_later), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(RankData.users.isEmpty());
    }

    @Test
    public void showsTheBestPlayersAndOpensMyLevel() throws Exception {
        TestAccounts.signUp("Rita", 52.5, 13.4);
        RankData.users = new java.util.ArrayList<>();
        RankListActivity a = Robolectric.buildActivity(RankListActivity.class).setup().get();
        for (int i = 0; i < 200 && RankData.users.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(RankData.users.size() > 0);
        // the best player sits in the middle of the header, the fourth on leads the list
        LinearLayout header = a.findViewById(R.id.rank_header);
        ViewGroup best = (ViewGroup) header.getChildAt(1);
        assertEquals(RankData.users.get(0).getDisplayName(a), ((TextView) best.getChildAt(1)).getText().toString());
        assertEquals("Lv " + (RankData.users.get(0).level + 1), ((TextView) best.getChildAt(2)).getText().toString());
        RecyclerView list = a.findViewById(android.R.id.list);
        assertEquals(Math.max(0, RankData.users.size() - 3), list.getAdapter().getItemCount());

        a.findViewById(android.R.id.button1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheServiceConnectsUnbindsIt() {
        RankData.users = new java.util.ArrayList<>();
        org.robolectric.android.controller.ActivityController<RankListActivity> c =
                Robolectric.buildActivity(RankListActivity.class).create();
        // closed before the bound service has answered
        c.destroy();
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
