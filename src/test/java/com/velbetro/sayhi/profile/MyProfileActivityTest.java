package com.velbetro.sayhi.profile;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.crop.CropImageActivity;
import com.velbetro.sayhi.vip.VIPActivity;

import app.request.BaseRequest;
import app.request.GetMpRequest;
import app.request.SetOptionsRequest;
import app.request.TestAccounts;

import common.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile: the screen ProfileViewController builds, its edits, avatar, background and voice clip. */
public class MyProfileActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.userType = 0;
        ServiceStub.myProfile = null;
        AppUtils.pendingImageUri = null;
    }

    private static MyProfileActivity open() throws Exception {
        return open("Mia");
    }

    private static MyProfileActivity open(String name) throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp(name, 52.52, 13.40);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        return Robolectric.buildActivity(MyProfileActivity.class).setup().get();
    }

    private static JSONObject mine() throws Exception {
        final GetMpRequest r = new GetMpRequest();
        assertEquals(0, r.execute());
        return r.response;
    }

    @Test
    public void showsMyNumberAndClosesWhenNothingChanged() throws Exception {
        final MyProfileActivity a = open();
        assertTrue(((TextView) a.findViewById(R.id.tv_id)).getText().toString().endsWith(ServiceStub.hiNo));
        a.onBackPressed();
        assertEquals(a.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPendingEditIsSavedBeforeLeaving() throws Exception {
        final MyProfileActivity a = open();
        a.controller.changedValues.put("sm", "hello");
        assertTrue(a.controller.hasChanges());
        a.onBackPressed();
        // the edit goes to the server first; the screen stays until the answer comes
        assertFalse(a.isFinishing());
    }

    @Test
    public void theSchoolSearchOffersTheSchoolsOthersNamed() throws Exception {
        open("Rui");
        assertEquals(0, new SetOptionsRequest(ServiceStub.hiNo, Collections.singletonList("sc"),
                Collections.singletonList("Spree Polytechnic")).execute());
        final SetSchoolActivity s = Robolectric.buildActivity(SetSchoolActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.et)).setText("spree poly");
        final RecyclerView list = s.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Spree Polytechnic", shadowOf(s).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    private static File picture() throws Exception {
        final File f = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void aCroppedAvatarIsUploaded() throws Exception {
        final MyProfileActivity a = open("Nea");
        // an earlier camera shot is not the avatar picked now
        AppUtils.pendingImageUri = Uri.fromFile(picture());
        assertEquals("", mine().optString("img", ""));
        // the picked picture goes through the crop screen, which hands the crop back inline
        a.onActivityResult(992, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        final ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        final CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return org.robolectric.util.ReflectionHelpers.getField(c, "highlightView") != null;
        });
        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        a.onActivityResult(crop.requestCode, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        await(() -> {
            try {
                return mine().optString("img", "").length() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        // my icon, where the screen reads it (the cache folder), is the crop (240 pixels), not one of the 64-pixel pictures
        final File[] icons = new File(AppConfig.cacheDir).listFiles((d, n) -> n.startsWith("hi-icon_" + ServiceStub.hiNo) && !n.endsWith("_s"));
        assertEquals(240, BitmapFactory.decodeFile(icons[0].getPath()).getWidth());
    }

    @Test
    public void aCustomBackgroundIsForVipsOnly() throws Exception {
        open("Ole");
        final ProfileBkgTemplateActivity t = Robolectric.buildActivity(ProfileBkgTemplateActivity.class).setup().get();
        final RecyclerView list = t.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(t.getString(R.string.vip_only), ((TextView) d.findViewById(R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VIPActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        // a template is handed back as its address
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(shadowOf(t).getResultIntent().getStringExtra("chrl.dt").startsWith(SERVER));
    }

    @Test
    public void aRecordedVoiceClipIsUploadedAndSetOnMyProfile() throws Exception {
        open("Pit");
        ServiceStub.myProfile = null;
        ProfileViewController.fetchMyProfile(RuntimeEnvironment.getApplication(), false, null);
        await(() -> ServiceStub.myProfile != null);
        final VoiceShowActivity v = Robolectric.buildActivity(VoiceShowActivity.class).setup().get();
        // the talk button slides in with its word; no clip length shows before a clip
        final TextView talk = v.findViewById(R.id.bt_talk);
        await(() -> talk.getVisibility() == View.VISIBLE);
        assertEquals(v.getString(R.string.hold_to_talk), talk.getText().toString());
        assertTrue(talk.getWidth() > 0 && talk.getHeight() > 0);
        assertEquals(View.GONE, v.findViewById(R.id.tv_voice_show).getVisibility());
        // what the recorder left: the clip and its length
        v.voiceData = new byte[]{35, 33, 65, 77, 82, 10, 1, 2, 3};
        v.duration = 3;
        // a clip can be deleted; the menu holds nothing else
        assertEquals(Map.of(R.id.action_delete, v.getString(R.string.delete)), menuItems(v));
        shadowOf(v).clickMenuItem(R.id.action_save);
        await(v::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        assertEquals(3, new JSONObject(mine().getString("ot")).getJSONObject("voice").getInt("du"));
    }

    @Test
    public void aRefusedVoiceUploadTakesTheWaitDialogDown() throws Exception {
        open("Uli");
        ServiceStub.myProfile = null;
        ProfileViewController.fetchMyProfile(RuntimeEnvironment.getApplication(), false, null);
        await(() -> ServiceStub.myProfile != null);
        final VoiceShowActivity v = Robolectric.buildActivity(VoiceShowActivity.class).setup().get();
        v.voiceData = new byte[]{35, 33, 65, 77, 82, 10, 1, 2, 3};
        v.duration = 3;
        // a session the server no longer knows: the upload is refused
        BaseRequest.sessionId = "gone";
        shadowOf(v).clickMenuItem(R.id.action_save);
        final android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        await(() -> !waiting.isShowing());
        assertFalse(waiting.isShowing());
        assertFalse(v.isFinishing());
    }
}
