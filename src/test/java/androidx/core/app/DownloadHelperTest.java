package androidx.core.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.net.upload.UploadPhotoRequest;
import app.request.TestAccounts;

import com.velbetro.sayhi.ServerTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/** DownloadHelper fetches what was uploaded: by name into a folder, by bucket and name; a missing file is no file. */
public class DownloadHelperTest extends ServerTestCase {

    @Test
    public void uploadedPictureComesBackByNameAndByBucket() throws Exception {
        TestAccounts.signUp("Dee", 50.08, 14.43);
        File photo = File.createTempFile("pic", ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadPhotoRequest upload = new UploadPhotoRequest("p1", photo);
        assertEquals(0, upload.execute());
        String name = upload.response.getString("plk");
        byte[] original = Files.readAllBytes(photo.toPath());

        File dir = Files.createTempDirectory("pics").toFile();
        assertTrue(DownloadHelper.saveStoredFile(dir.getPath(), name));
        assertArrayEquals(original, Files.readAllBytes(new File(dir, name).toPath()));
        assertArrayEquals(original, DownloadHelper.fetchBucketFile("urpo", name));

        assertFalse(DownloadHelper.saveStoredFile(dir.getPath(), "never-uploaded.jpg"));
        assertFalse(new File(dir, "never-uploaded.jpg").exists());
    }
}
