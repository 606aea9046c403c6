package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.profile.ProfileOthersNewActivityTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cf.AppUtil;
import sc.BitmapCache;
import sg.BadgeImages;
import sg.LevelStats;
import sg.PendingDownloads;

/** The brain-battle level screen: the levels up to the next one, with their stars and badges. */
public class LevelActivityTest extends ServerTestCase {

    @After
    public void resetLevel() throws Exception {
        core.AppConfig.userLevel = 0;
        LevelStats.stars = 0;
        // a badge fetch a test started ends here, not in the next test
        for (int i = 0; i < 100 && !PendingDownloads.urls.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static LevelActivity open(int level, int stars) {
        core.AppConfig.userLevel = level;
        LevelStats.stars = stars;
        LevelActivity a = Robolectric.buildActivity(LevelActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void listsTheLevelsReachedAndHidesTheNext() throws Exception {
        LevelActivity a = open(3, 2);
        assertEquals("Level 4", ((TextView) a.findViewById(android.R.id.text1)).getText().toString());
        ProfileOthersNewActivityTest.assertBelowTheBar(a, a.findViewById(android.R.id.text1));
        RecyclerView list = a.findViewById(R.id.list);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // levels 1-4 and the hidden fifth
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(3));
        assertEquals(1, adapter.getItemViewType(4));
        // the badges are fetched once each; a badge the server lacks is no longer pending afterwards
        for (int i = 0; i < 100 && !PendingDownloads.urls.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(PendingDownloads.urls.isEmpty());
    }

    @Test
    public void theTopLevelShowsItsStarCount() {
        LevelActivity a = open(19, 12);
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(19));
        list.scrollToPosition(19);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(19);
        assertNotNull(top);
        assertEquals("x12", ((TextView) top.itemView.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aReusedRowShowsItsOwnLevelsBadge() {
        LevelActivity a = open(3, 2);
        // level 1's badge was fetched before, level 2's was not
        final Bitmap fetched = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapCache.put(AppUtil.hashName(BadgeImages.baseUrl + "10seconds/1"), fetched);
        RecyclerView list = a.findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        ImageView icon = row.itemView.findViewById(R.id.iv);
        assertSame(fetched, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        // the same row reused for level 2 no longer shows level 1's badge
        adapter.bindViewHolder(row, 1);
        assertEquals(R.drawable.badge_level_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
