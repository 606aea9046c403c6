package app.net.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.request.TestAccounts;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.velbetro.sayhi.ServerTestCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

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
        TestAccounts.signUp("Pia", 41.39, 2.17);
        File photo = picture();
        UploadPhotoRequest upload = new UploadPhotoRequest("p1", photo);
        assertEquals(0, upload.execute());
        String link = upload.response.getString("plk");
        byte[] original = Files.readAllBytes(photo.toPath());
        // the thumbnail went first; the name serves the original
        assertArrayEquals(original, get(SERVER + link));

        S3Provider.setCredentials("access", "secret");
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
}
