package app.net.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import app.group.request.CreateGroupRequest;
import app.group.request.GroupEventsRequest;
import app.group.request.GroupSendPicRequest;
import app.group.request.GroupSendRecorderRequest;
import app.group.request.GroupSendVideoRequest;
import app.request.GetMpRequest;
import app.request.ListFetchRequest;
import app.request.TestAccounts;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.ServerTestCase;

import common.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Uploads: the bytes reach the server and the address made from the reply serves them back. */
public class UploadRequestTest extends ServerTestCase {

    private static File picture() throws Exception {
        File f = File.createTempFile("pic", ".jpg");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    @Test
    public void photoIsStoredAndServedBackAlsoThroughS3() throws Exception {
        TestAccounts.Account pia = TestAccounts.signUp("Pia", 41.39, 2.17);
        File photo = picture();
        UploadPhotoRequest upload = new UploadPhotoRequest("p1", photo);
        assertEquals(0, upload.execute());
        String link = upload.response.getString("plk");
        byte[] original = Files.readAllBytes(photo.toPath());
        // the thumbnail went first; the name serves the original
        assertArrayEquals(original, get(SERVER + link));

        // the storage credentials come from the login's key, as the service sets them
        S3Provider.setCredentials(AppUtils.decodeConfigString(pia.key), AppUtils.decryptConfigValue(pia.key));
        File copy = File.createTempFile("s3copy", ".jpg");
        S3Provider.getS3Client().getObject(new GetObjectRequest("urpo", link), copy);
        assertArrayEquals(original, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void backgroundUploadGivesItsUrl() throws Exception {
        TestAccounts.Account a = TestAccounts.signUp("Ben", 41.38, 2.16);
        File photo = picture();
        BackgroundRequest upload = new BackgroundRequest(a.hi, photo, false, "");
        assertEquals(0, upload.execute());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(upload.getBackgroundUrl()));
    }

    /** Writes bytes as the named file of a folder of the app (picDir, recDir), as the app's own capture does. */
    private static byte[] put(String dir, String name, byte[] bytes) throws Exception {
        new File(dir).mkdirs();
        Files.write(new File(dir + name).toPath(), bytes);
        return bytes;
    }

    /** A video file with a frame the thumbnail is made of. */
    private static byte[] video(String name) throws Exception {
        byte[] bytes = put(AppConfig.recDir, name, ("video " + name).getBytes());
        // the path as the thumbnail maker names it (the folder's name may hold a doubled separator)
        String path = new File(AppConfig.recDir + name).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // the thumbnail is the frame in the middle of the clip (microseconds)
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return bytes;
    }

    private static byte[] jpeg(int width) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void pictureVoiceAndVideoReachTheReceiverAndAreServed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestAccounts.Account to = TestAccounts.signUp("Tom", 41.39, 2.17);
        TestAccounts.Account me = TestAccounts.signUp("Meg", 41.39, 2.17);
        String pic = "M_" + me.hi + "_" + System.nanoTime();
        byte[] full = put(AppConfig.picDir, pic, jpeg(200));
        put(AppConfig.picDir, ProtocolParser.makeSmallPicName(pic), jpeg(20));
        assertEquals(0, new SendPicRequest(context, me.hi, to.hi, pic, 1L, false, false).execute());
        // a picture whose small version is missing is sent without one
        String bare = "M_" + me.hi + "_" + System.nanoTime();
        put(AppConfig.picDir, bare, jpeg(50));
        assertEquals(0, new SendPicRequest(context, me.hi, to.hi, bare, 4L, false, false).execute());
        String rec = "R_" + System.nanoTime();
        byte[] voice = put(AppConfig.recDir, rec, "amr voice".getBytes());
        assertEquals(0, new SendRecorderRequest(context, me.hi, to.hi, 3, rec, 2L, false, false).execute());
        String clip = "V_" + System.nanoTime();
        // the recorded clip is the "_v" file, its thumbnail made from it
        byte[] movie = video(clip + "_v");
        assertEquals(0, new SendVideoRequest(context, me.hi, to.hi, 4, 3L, "x_" + clip, false, false).execute());

        to.use();
        ListFetchRequest fetch = new ListFetchRequest(to.listKey, to.eventsUrl);
        assertEquals(0, fetch.execute());
        List<String> names = new ArrayList<>();
        for (Object o : fetch.getItems()) {
            names.add(((EventData) o).getData());
        }
        assertTrue(names.toString(), names.contains(pic) && names.contains(rec));
        assertArrayEquals(full, get(SERVER + pic));
        assertArrayEquals(voice, get(SERVER + rec));
        assertArrayEquals(movie, get(SERVER + "x_" + clip));
    }

    @Test
    public void avatarVerificationVoiceClipAndPhotoDeletion() throws Exception {
        TestAccounts.Account ava = TestAccounts.signUp("Ava", 41.39, 2.17);
        File big = File.createTempFile("avatar", ".jpg"), small = File.createTempFile("thumb", ".jpg");
        Files.write(big.toPath(), jpeg(300));
        Files.write(small.toPath(), jpeg(64));
        String token = "a" + System.nanoTime();
        assertEquals(0, new UploadAvatarRequest(ava.hi, token, big, small).execute());
        assertArrayEquals(Files.readAllBytes(big.toPath()), get(SERVER + token));

        // the blink check: two frames, types 1 then 2, verify the account for a while
        assertEquals(0, new UploadVerificationPhotoRequest(ava.hi, jpeg(32), "1").execute());
        UploadVerificationPhotoRequest second = new UploadVerificationPhotoRequest(ava.hi, jpeg(32), "2");
        assertEquals(0, second.execute());
        assertTrue(second.response.getLong("ut") > System.currentTimeMillis());

        byte[] clip = "voice intro".getBytes();
        SendPicRequest2 voice = new SendPicRequest2(5, clip);
        // the clip's address names the signed-in account, which the service's login keeps
        com.velbetro.sayhi.ServiceStub.hiNo = ava.hi;
        try {
            assertEquals(0, voice.execute());
        } finally {
            com.velbetro.sayhi.ServiceStub.hiNo = "";
        }
        GetMpRequest profile = new GetMpRequest();
        assertEquals(0, profile.execute());
        assertEquals(voice.response.getString("k"), profile.response.getString("k"));
        assertArrayEquals(clip, get(SERVER + profile.response.getString("k")));

        UploadPhotoRequest photo = new UploadPhotoRequest("p2", picture());
        assertEquals(0, photo.execute());
        String link = photo.response.getString("plk");
        assertEquals(0, new DeletePhotoRequest(ava.hi, link).execute());
        try {
            get(SERVER + link);
            throw new AssertionError("deleted photo still served");
        } catch (java.io.FileNotFoundException expected) {
            // gone
        }
    }

    @Test
    public void groupPictureVoiceVideoAndPhotoUploads() throws Exception {
        TestAccounts.Account gil = TestAccounts.signUp("Gil", 41.39, 2.17);
        CreateGroupRequest create = new CreateGroupRequest(gil.hi, new MyLocation(41.39, 2.17, "ES", "", ""),
                "Photographers", "pictures", null, "", "Barcelona");
        assertEquals(0, create.execute());
        String gid = create.response.getString("gid");
        String pic = "G_" + gil.hi + "_" + System.nanoTime();
        byte[] full = put(AppConfig.picDir, pic, jpeg(120));
        put(AppConfig.picDir, ProtocolParser.makeSmallPicName(pic), jpeg(12));
        assertEquals(0, new GroupSendPicRequest(gid, gil.hi, pic).execute());
        String rec = "GR_" + System.nanoTime();
        byte[] voice = put(AppConfig.recDir, rec, "group voice".getBytes());
        assertEquals(0, new GroupSendRecorderRequest(gid, gil.hi, rec, 2).execute());
        String clip = "GV_" + System.nanoTime();
        byte[] movie = video(clip);
        assertEquals(0, new GroupSendVideoRequest(gid, gil.hi, 5, clip).execute());
        app.group.request.UploadPhotoRequest groupPhoto =
                new app.group.request.UploadPhotoRequest(gid, jpeg(80));
        assertEquals(0, groupPhoto.execute());
        assertTrue(groupPhoto.response.getString("plk").length() > 0);

        GroupEventsRequest timeline = new GroupEventsRequest(gil.hi, gid, 0, -1);
        assertEquals(0, timeline.execute());
        List<byte[]> served = new ArrayList<>();
        for (Object o : timeline.getItems()) {
            served.add(get(SERVER + ((EventData) o).getData()));
        }
        assertEquals(3, served.size());
        assertArrayEquals(movie, served.get(0));
        assertArrayEquals(voice, served.get(1));
        assertArrayEquals(full, served.get(2));
    }
}
