package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.fragment.ExploreFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Explore: the emoji grid picked from in select mode, the newer list with its sort entry to the
 * smiley settings, and the screen hosting the explore page.
 */
public class ExploreTest extends ServerTestCase {

    private static final String PACK = "com.example.emoji.cats";

    /** The emoji list as the server's last answer left it in the app's cache. */
    private static void cacheEmojiList() throws Exception {
        final JSONObject pack = new JSONObject().put("u", PACK).put("n", "Cats").put("img", "").put("gt", 8).put("st", 1L);
        RuntimeEnvironment.getApplication().getSharedPreferences("PlugInList", 0).edit()
                .putLong("lastEmojiTS", System.currentTimeMillis())
                .putString("Emoji", new JSONObject().put("d", new JSONArray().put(pack)).toString()).commit();
    }

    @Test
    public void selectModePicksAnInstalledPack() throws Exception {
        cacheEmojiList();
        final Context app = RuntimeEnvironment.getApplication();
        final PackageInfo installed = new PackageInfo();
        installed.packageName = PACK;
        shadowOf(app.getPackageManager()).installPackage(installed);
        final ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class,
                new Intent().putExtra("chrl.dt", 2).putExtra("chrl.dt2", true)).setup().get();
        final GridView grid = explore.findViewById(android.R.id.list);
        int position = -1;
        for (int i = 0; i < 100 && position < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                if (PACK.equals(((app.adapter.PluginListAdapter) grid.getAdapter()).getPlugin(p).getPackageName())) {
                    position = p;
                }
            }
        }
        assertTrue("the pack is listed", position >= 0);
        grid.performItemClick(null, position, position);
        assertTrue(explore.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explore).getResultCode());
        assertEquals(PACK, shadowOf(explore).getResultIntent().getStringExtra("chrl.dt"));
    }

    @Test
    public void newerListSortsInSmileySettings() {
        final ExploreNewActivity explore = Robolectric.buildActivity(ExploreNewActivity.class,
                new Intent().putExtra("chrl.dt", 2).putExtra("chrl.dt3", "0,1")).setup().get();
        final RecyclerView list = explore.findViewById(android.R.id.list);
        assertEquals(com.melrabex.chatroulette.plugin.MoreDataLoader.getEmojiList().size(), list.getAdapter().getItemCount());
        shadowOf(explore).clickMenuItem(1);
        final ShadowActivity.IntentForResult next = shadowOf(explore).getNextStartedActivityForResult();
        assertEquals(SmileySettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("0,1", next.intent.getStringExtra("chrl.dt"));
        assertEquals(994, next.requestCode);
    }

    @Test
    public void mainScreenHostsTheExplorePage() throws Exception {
        final ExploreMainActivity main = Robolectric.buildActivity(ExploreMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final androidx.fragment.app.Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.layout_tot);
        assertTrue(page instanceof ExploreFragment);
        // the first plug-in's icon comes from the resource host
        final android.view.View icon = ((android.view.ViewGroup) ((GridView) page.getView()).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 100 && icon.getBackground() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(icon.getBackground() != null);
    }
}
