/*
 * AsyncTask that downloads a file from a URL into app storage, reports progress through
 * DownloadCallback and, on success, opens the file with an ACTION_VIEW intent typed as an Android
 * package. params[0] is the URL and the optional params[1] is the file name. The callback gets
 * state 1 with each progress value, 2 with 1f on success, 3 with 0f on failure and 4 with 0f on
 * cancel. Progress is a fraction from 0 to 1, or -1 when the server gives no size.
 */
package common.china;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<String, Float, Uri> {

    private final Context context;
    private final DownloadCallback listener;

    public ApkDownloadTask(Context ctx, DownloadCallback listener) {
        context = ctx;
        this.listener = listener;
    }

    @Override
    protected Uri doInBackground(String... params) {
        final String url = params[0];
        final String fileName = params.length > 1 ? params[1] : url.substring(url.lastIndexOf('/') + 1);
        final Uri destUri = AppUtils.getShareFileUri(context, fileName);
        // the file getShareFileUri names; the FileProvider paths below are another version's
        File file = new File(com.velbetro.sayhi.AppConfig.picDir, fileName);
        	// Map the FileProvider uri back to the local file it points to
        	if (destUri!=null&&!TextUtils.isEmpty(destUri.getAuthority())&&destUri.getAuthority().equals("com.velbetro.sayhi_china.fileprovider")&&!TextUtils.isEmpty(destUri.getPath())){
        	String uriPath = destUri.getPath();
        	 try{
        		 // The longer prefix is tested first because "/sayhi_file_ex" also starts with
        		 // "/sayhi_file".
        		 if (uriPath.startsWith("/sayhi_file_ex")){
                 	// Only the first external files directory is used; any exception in this
                 	// block, such as an empty array, leaves the default file in place.
                 	final File d[] = ContextCompat.getExternalFilesDirs(context, "share");
     		            file = new File(d[0], uriPath.substring("/sayhi_file_ex".length()));
                 }
                 else if (uriPath.startsWith("/sayhi_file")){
                 	 file = new File(context.getFilesDir(), "share" + uriPath.substring("/sayhi_file".length()));
                 }
               }catch (Exception e) {
            	   e.printStackTrace();
				}
        }
        HttpURLConnection connect = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try{
            final URL url2 = new URL(url);
            connect = (HttpURLConnection)url2.openConnection();
            connect.setRequestMethod("GET");
            bis = new BufferedInputStream(connect.getInputStream());

            // getContentLength returns -1 when the server sends no length, which switches the
            // published progress to -1.
            long cLength = connect.getContentLength();

            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte buffer[] = new byte[1024];
            int read = 0;
            float downloaded = 0;
            // The loop ends at end of stream, where read returns -1; a cancel request stops it
            // after the current read, before that chunk is written.
            while ((read = bis.read(buffer, 0, 1024)) > 0) {

                if (isCancelled()) {
                    break;
                }

                bos.write(buffer, 0, read);
                downloaded += read;
                if (cLength > 0) {
                    // Example: 512000 of 1024000 bytes published as 0.5.
                    publishProgress(downloaded / cLength);
                } else {
                    publishProgress(-1f);
                }
            }
            // Closing here makes the file complete before it is deleted or returned; the finally
            // block repeats these closes for the error paths.
            bos.flush();
            bos.close();
            bis.close();

            // A cancelled download leaves a partial file, so it is deleted and null is returned;
            // AsyncTask then calls onCancelled instead of onPostExecute.
            if (isCancelled()) {
                connect.disconnect();
                file.delete();
                return null;
            }

            // Below API 24 a plain file uri is returned; from API 24 on, the content uri from
            // getShareFileUri is returned, since file uris can't be handed to other apps there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            	return Uri.fromFile(file);
            }
           return destUri;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) try { bos.close(); } catch (IOException e) { e.printStackTrace(); }
            if (bis != null) try { bis.close(); } catch (IOException e) { e.printStackTrace(); }
            if (connect != null) connect.disconnect();
        }
        // Reached only after an exception: the partial file is removed and the null result makes
        // onPostExecute report state 3.
        file.delete();
        return null;
    }

    @Override
    protected void onCancelled() {
        listener.onStateChanged(4, 0f);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (listener != null) {
            if (uri != null) {
                listener.onStateChanged(2, 1f);
                Context context = this.context;
            	final Intent intent=new Intent(Intent.ACTION_VIEW);
            	intent.setDataAndType(uri, "application/vnd.android.package-archive");
            	// On API 21 and lower the uri is also attached as ClipData, alongside the grant
            	// flags set below.
            	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ){
					ClipData clip = ClipData.newRawUri("", uri);  
            		
            		intent.setClipData(clip);
            	}
            	
            	// NEW_TASK lets startActivity work when context is not an Activity.
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            	context.startActivity(intent);
            } else {
                listener.onStateChanged(3, 0f);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Float[] values) {
        if (listener != null) {
            // values[0] is the fraction, or -1, published by doInBackground.
            listener.onStateChanged(1, values[0]);
        }
    }
}
