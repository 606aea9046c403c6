package com.melrabex.chatroulette.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.request.TestAccounts;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A skin from a theme package that is not installed leaves the app's own look; the theme list is cached for a day. */
public class ThemesAndListsTest extends ServerTestCase {

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        return c.setup().get();
    }

    @Test
    public void missingThemePackageKeepsOwnLook() {
        AppCompatActivity a = activity();
        AppPrefs.saveBackupKey(a, "com.example.theme.blue");
        ThemeUtils.clearCaches();
        ThemeUtils.inflateThemedLayout(a, R.layout.dialog_rise_up, false);
        assertNull(ThemeUtils.getThemeInfo());
        assertEquals(0xFFEE524D, ThemeUtils.getMainTabBgColor());
        assertEquals(0xFFFFFFFF, ThemeUtils.getBackgroundColor());
    }

    private static void load(AppCompatActivity a) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MoreDataLoader.loadThemes(a, null, (action, item) -> done.countDown(), false);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void themeListComesFromTheDaysCacheThenFromTheServer() throws Exception {
        AppCompatActivity a = activity();
        SharedPreferences prefs = a.getSharedPreferences("PlugInList", 0);
        String cached = "{\"d\":[{\"u\":\"com.example.theme.rose\",\"n\":\"Rose\",\"img\":\"rose\",\"gt\":16,\"st\":1}]}";
        prefs.edit().putString("Theme", cached).putLong("lastThemeTS", System.currentTimeMillis() - 3600000L).commit();
        MoreDataLoader.getThemeList().clear();
        load(a);
        // the built-in default skin first, then the cached theme
        assertEquals(2, MoreDataLoader.getThemeList().size());
        assertEquals("com.example.theme.rose", MoreDataLoader.getThemeList().get(1).getPackageName());

        // a day later the list is asked from the server, which offers none now
        ServiceStub.hiNo = TestAccounts.signUp("Tia", 59.91, 10.75).hi;
        prefs.edit().putLong("lastThemeTS", System.currentTimeMillis() - 86400001L).commit();
        MoreDataLoader.getThemeList().clear();
        load(a);
        assertEquals(1, MoreDataLoader.getThemeList().size());
        assertEquals("com.velbetro.sayhi", MoreDataLoader.getThemeList().get(0).getPackageName());
    }
}
