package com.velbetro.sayhi.profile;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The avatar extras: the mask catalog from the site, and the camera frames joined into one dynamic avatar. */
public class AvatarExtrasTest extends ServerTestCase {

    @Test
    public void theMaskScreenListsTheSitesMasks() throws Exception {
        StandInServer.putFile("0mask/crown.json", "{}".getBytes("UTF-8"));
        MaskCatalog.cachedMasks = null;
        final Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileMaskSelectActivity.class)
                .putExtra("chrl.dt", SERVER + "123").putExtra("chrl.dt2", "");
        Robolectric.buildActivity(ProfileMaskSelectActivity.class, i).setup();
        await(() -> MaskCatalog.cachedMasks != null && !MaskCatalog.cachedMasks.isEmpty());
        boolean crown = false;
        for (MaskCatalog.MaskItem m : MaskCatalog.cachedMasks) {
            crown |= m.name.equals("crown.json");
        }
        assertTrue(crown);
    }

    @Test
    public void aMaskScreenReopenedWhileTheCatalogLoadsListsTheMasks() throws Exception {
        StandInServer.putFile("0mask/crown.json", "{}".getBytes("UTF-8"));
        MaskCatalog.cachedMasks = null;
        final Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileMaskSelectActivity.class)
                .putExtra("chrl.dt", SERVER + "123").putExtra("chrl.dt2", "");
        Robolectric.buildActivity(ProfileMaskSelectActivity.class, i).create();
        // opened again before the first load is back
        final ProfileMaskSelectActivity again = Robolectric.buildActivity(ProfileMaskSelectActivity.class, i)
                .setup().get();
        final ViewPager2 pages = again.findViewById(R.id.viewpager);
        await(() -> pages.getAdapter().getItemCount() == 2);
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    private static void frame(String name, int size) throws Exception {
        for (String f : new String[]{"dynAva" + name, "dynAva" + name + "s"}) {
            try (FileOutputStream out = new FileOutputStream(new File(AppConfig.cacheDir, f))) {
                out.write(new byte[size]);
            }
        }
    }

    @Test
    public void theCameraFramesAreJoinedIntoOneDynamicAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final DynamicAvatarActivity a = Robolectric.buildActivity(DynamicAvatarActivity.class).setup().get();
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof DynamicAvatarActivity.CameraPreviewFragment);

        new File(AppConfig.cacheDir).mkdirs();
        frame("f0", 5);
        frame("f1", 3);
        frame("f2", 4);
        final String avatar = DynamicAvatarActivity.CameraPreviewFragment.mergeAvatarFiles(
                new ArrayList<>(Arrays.asList("f0", "f1", "f2")));
        final byte[] merged = Files.readAllBytes(new File(AppConfig.cacheDir, "dynAva" + avatar).toPath());
        // the lengths of the later frames, then their bytes
        assertEquals("3,4\n", new String(merged, 0, 4, "UTF-8"));
        assertEquals(4 + 3 + 4, merged.length);
    }
}
