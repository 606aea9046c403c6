/*
 * Uploads a photo file together with a small JPEG thumbnail made from it and returns the server's
 * JSON reply. The constructor does the heavy work: it decodes the file at reduced resolution,
 * compresses the result to JPEG at quality 90 and keeps those bytes in imageBytes. sendRequest
 * refuses to run when no thumbnail was produced. Otherwise it posts the thumbnail followed by the
 * full file bytes in one raw body and parses the reply, logging any failure and returning null.
 */
package app.net.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.Logger;
import app.request.JsonRequest;
import app.request.BaseRequest;

import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadPhotoRequest extends JsonRequest {
    private final File photoFile;
    private final String photoKey;

    /**
     * Stays null when the constructor could not decode or compress the file, and sendRequest
     * checks this before anything else.
     */
    private byte[] imageBytes = null;

    public UploadPhotoRequest(String key, File f) {
        super(false, false);
        photoKey = key;
        photoFile = f;

        // read the bounds first to choose a sample size for the thumbnail
        final BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills in the image's
        // width and height, which the sample size calculation then reads.
        bfOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), bfOptions);

        bfOptions.inJustDecodeBounds = false;
        // The decoder keeps one pixel in every inSampleSize along each side, so a value of 4 turns
        // a 2048x1536 photo into 512x384; the value comes from AppUtils.calculateInSampleSize with
        // a 128 by 128 target.
        bfOptions.inSampleSize = AppUtils.calculateInSampleSize(bfOptions, 128, 128);
        try {
            BufferedInputStream bs = new BufferedInputStream(new FileInputStream(f));
            // decodeStream can return null for an unreadable image; getWidth then throws, and the
            // catch leaves imageBytes null.
            Bitmap bitmap = BitmapFactory.decodeStream(bs, null, bfOptions);
            bs.close();


            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            int width = bitmap.getWidth();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
            imageBytes = bao.toByteArray();
            bao.close();
            bitmap.recycle();
        } catch (Exception e) {
            Logger.error("IRequest", "ERROR in UploadPhoto3 reading photo:", e);
        }
    }

    @Override
    protected String getUrl() {
        String configValue = AppConfig.blankValueA;
        // The last segment is the thumbnail's byte count, so 5000 bytes give
        // uph/<key>/<sessionId>/5000; because the body is the thumbnail followed by the file, that
        // count is the offset where the file bytes begin.
        return AppConfig.server("http://j.service.example/uph/" + photoKey + "/" + BaseRequest.sessionId + "/" + imageBytes.length);
    }

    @Override
    protected JSONObject sendRequest() {
        HttpURLConnection conn = null;
        // This check must come before getUrl, which reads imageBytes.length and would throw on
        // null.
        if (imageBytes == null) {
            Logger.error("IRequest", "ERROR in UploadPhoto3!!!: photo could not be read", null);
            return null;
        }
        try {
            final URL url = AppUtils.toUrl(getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", "v8");
            conn.setRequestProperty("Content-Type", "raw");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);


            // the thumbnail is sent first, followed by the original file
            byte[] fileBytes = AppUtils.readFileFully(photoFile);
            final BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(imageBytes);
            // The whole file is read into memory at once and written straight after the thumbnail
            // with no separator.
            out.write(fileBytes);
            out.close();


            final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            try {
                reader.close();
            } catch (Exception ignored) {
            }


            final String jString = sb.toString();
            getUrl();
            final JSONObject response = new JSONObject(jString);

            return response;

        } catch (Exception e) {
            // Errors from reading the file, from the network or from JSON parsing are logged and
            // give null, and the finally block still disconnects.
            Logger.error("IRequest", "ERROR in UploadPhoto3!!!:", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
