package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
