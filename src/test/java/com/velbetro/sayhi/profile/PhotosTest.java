package com.velbetro.sayhi.profile;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.request.ToggleLikeRequest;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.request.BaseRequest;
import app.request.TestAccounts;

import common.utils.Navigator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo screens: the pager (like, the owner deletes), the list with likes and the match screen, the large avatar and the preview. */
public class PhotosTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    private static TestAccounts.Account me(TestAccounts.Account a) {
        AppPrefs.saveAccount(a.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = a.hi;
        return a.use();
    }

    @Test
    public void anothersPhotoIsLikedOnce() throws Exception {
        final TestAccounts.Account owner = TestAccounts.signUp("Ida", 52.5, 13.4);
        me(TestAccounts.signUp("Jon", 52.5, 13.4));
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        final String photo = "hi-icon_" + owner.hi;
        Navigator.openPhotoView(home, 0, new ArrayList<>(Arrays.asList(photo)), false, owner.hi, false, null);
        final PhotoViewNewActivity a = Robolectric.buildActivity(PhotoViewNewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // another's photo: like, no delete
        assertEquals(Map.of(R.id.action_like, a.getString(R.string.like)), menuItems(a));
        shadowOf(a).clickMenuItem(R.id.action_like);
        await(() -> PhotoViewNewActivity.likedPhotos.contains(photo));
        assertEquals(1, (int) PhotoViewNewActivity.likeCounts.get(photo));
        shadowOf(a).clickMenuItem(R.id.action_like);
        assertEquals(a.getString(R.string.zan_already_liked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerDeletesAPhotoFromThePager() throws Exception {
        final TestAccounts.Account owner = me(TestAccounts.signUp("Kim", 52.5, 13.4));
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openPhotoView(home, 1, new ArrayList<>(Arrays.asList("p0", "p1")), true, owner.hi, true, null);
        final PhotoViewNewActivity a = Robolectric.buildActivity(PhotoViewNewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("p1", shadowOf(a).getResultIntent().getStringExtra("chrl.dt"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMutualLikeOpensTheMatchScreen() throws Exception {
        final TestAccounts.Account bea = TestAccounts.signUp("Lea", 52.5, 13.4);
        final TestAccounts.Account ali = TestAccounts.signUp("Mo", 52.5, 13.4);
        bea.use();
        assertEquals(0, new ToggleLikeRequest("hi-icon_" + ali.hi, false).getJSONResult());
        me(ali);
        final Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("chrl.dt", 0).putExtra("chrl.dt4", bea.hi)
                .putStringArrayListExtra("chrl.dt2", new ArrayList<>(Arrays.asList("hi-icon_" + bea.hi)));
        final PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class, i).setup().get();
        await(() -> true);
        a.findViewById(R.id.bt_like).performClick();
        final Intent[] match = new Intent[1];
        await(() -> (match[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MatchActivity.class.getName(), match[0].getComponent().getClassName());
        assertEquals(bea.hi, match[0].getStringExtra("chrl.dt3"));
        final MatchActivity m = Robolectric.buildActivity(MatchActivity.class, match[0]).setup().get();
        final TextView send = m.findViewById(R.id.bt_send);
        assertEquals(m.getString(R.string.send), send.getText().toString());
        assertTrue(send.getWidth() > 0 && send.getHeight() > 0);
    }

    @Test
    public void anothersPhotosOpenFromTheServer() throws Exception {
        final TestAccounts.Account eva = TestAccounts.signUp("Eva", 52.5, 13.4);
        final String photo = "p" + eva.hi + "_1";
        final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.StandInServer.putFile(photo, png.toByteArray());
        final Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("chrl.dt", 0).putExtra("chrl.dt4", eva.hi)
                .putStringArrayListExtra("chrl.dt2", new ArrayList<>(Arrays.asList(AppConfig.buddyPhotoUrl + "hi-icon_" + photo, photo)));
        final PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class, i).setup().get();
        // the icon is in no cache: its page loads it from the server once that load has failed
        final ImageView icon = (ImageView) ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.vp_photo_list)).getChildAt(0)).getChildAt(0);
        await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void theLargeAvatarShowsTheCachedPicture() throws Exception {
        new File(AppConfig.cacheDir).mkdirs();
        final String key = "hi-icon_123";
        try (FileOutputStream out = new FileOutputStream(new File(AppConfig.cacheDir, key))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewHelper.emptyText = key;
        final LargeAvatarActivity a = Robolectric.buildActivity(LargeAvatarActivity.class).setup().get();
        final ImageView icon = a.findViewById(R.id.icon);
        assertNotNull(icon.getDrawable());
        // the picture fills the screen's frame
        assertEquals(a.findViewById(R.id.layout).getWidth(), icon.getWidth());
    }

    @Test
    public void thePreviewHandsBackTheConfirmedFile() {
        final Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoImagePreviewActivity.class)
                .putExtra("chrl.dt", "new.jpg");
        final PhotoImagePreviewActivity a = Robolectric.buildActivity(PhotoImagePreviewActivity.class, i).setup().get();
        shadowOf(a).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("new.jpg", shadowOf(a).getResultIntent().getStringExtra("chrl.dt"));
    }
}
