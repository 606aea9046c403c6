package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The GIF viewer: the GIF is fetched and shown, liked into the favourites store and shared as a file. */
public class TenorGifViewActivityTest extends ServerTestCase {

    private static void await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(check.call());
    }

    @Test
    public void showsLikesAndSharesAGif() throws Exception {
        byte[] gif = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0,
                44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
        server.StandInServer.putFile("gif/party.gif", gif);
        String url = AppConfig.server("http://gif.example/gif/") + "party.gif";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenorGifViewActivity.class)
                .putExtra("chrl.dt", url).putExtra("chrl.dt2", 7L);
        TenorGifViewActivity viewer = Robolectric.buildActivity(TenorGifViewActivity.class, intent).setup().get();
        Fragment f = viewer.getSupportFragmentManager().findFragmentById(android.R.id.content);
        TenorGifHelper.GifPreviewModel vm = new ViewModelProvider(viewer,
                new TenorGifHelper.GifPreviewModel.Factory(viewer.getApplication(), url))
                .get(TenorGifHelper.GifPreviewModel.class);
        await(() -> vm.getPreview().getValue() != null);
        Pair<?, ?> preview = (Pair<?, ?>) vm.getPreview().getValue();
        assertNotNull("the GIF was fetched", preview.first);

        // like: the GIF goes into the favourites table and the button shows it
        View like = f.requireView().findViewById(R.id.bt_like);
        like.performClick();
        assertTrue(like.isSelected());
        await(() -> ((TenorGifHelper.GifItem) ((Pair<?, ?>) vm.getPreview().getValue()).second).rowId > 0);

        // share: the GIF is copied to the share folder and offered to other apps
        f.requireView().findViewById(R.id.bt_share).performClick();
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/gif", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }
}
