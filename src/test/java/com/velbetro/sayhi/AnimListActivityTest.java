package com.velbetro.sayhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.chatview.SmileyPanel;

import common.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A sticker/animation pack's page: a pack not installed is fetched from the server and its animations listed. */
public class AnimListActivityTest extends ServerTestCase {

    @Test
    public void listsTheAnimationsOfAFetchedPack() throws Exception {
        AnimShowActivityTest.servePack("clap");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimListActivity.class)
                .putExtra("chrl.dt", "com.renlevik.plugin.clap").putExtra("chrl.dt2", "Clap");
        AnimListActivity list = Robolectric.buildActivity(AnimListActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.rv_anim);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void addsTheStickersAndSavesAnAnimationAsAGif() throws Exception {
        AnimShowActivityTest.servePack("hop");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimListActivity.class)
                .putExtra("chrl.dt", "com.renlevik.plugin.hop").putExtra("chrl.dt2", "Hop");
        AnimListActivity list = Robolectric.buildActivity(AnimListActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.rv_anim);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        drain(200);
        shadowOf(Looper.getMainLooper()).idle();

        // the add button puts the pack among the chat's smiley packs (which keep installed plug-ins only)
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.renlevik.plugin.hop";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        shadowOf(list.getPackageManager()).installPackage(plugin);
        list.findViewById(R.id.bt_add_sticker).performClick();
        for (int i = 0; i < 200 && !String.valueOf(SmileyPanel.loadSmileys(list)).contains("hop"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(SmileyPanel.loadSmileys(list).toString().contains("\"com.renlevik.plugin.hop\""));

        // the animation's options: "save" (the third) encodes its two frames as a GIF
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        // (the shared pictures' first item: Robolectric's own descriptor stream can't close on Java 17)
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        shadowOf(list.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), picture);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 2, 2);
        File gif = new File(AppUtils.getAppDir(list, "share"), "hop_1.gif");
        for (int i = 0; i < 200 && !list.getString(R.string.saved_to_local).equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(list.getString(R.string.saved_to_local), ShadowToast.getTextOfLatestToast());
        byte[] bytes = Files.readAllBytes(gif.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        assertArrayEquals(bytes, picture.toByteArray());
    }
}
