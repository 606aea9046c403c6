/*
 * Uploads one log file from a directory and deletes older ones, on a background thread, only when
 * Wi-Fi is connected and a stored switch allows it. uploadOnWifi checks the network and the
 * encrypted "log_switch" preference, then starts a LogUploadTask whose run calls sendPendingLogs.
 * sendPendingLogs locks the uploader, picks the newest file by sorted name that is not today's,
 * sends its text as JSON through the LogSender, and deletes the files before it in sort order.
 */
package app.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.DownloadHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import security.log.LogSender;
import security.log.LogSenderImpl;
import security.util.crypto.CipherUtil;

public final class LogUploader{
	private File logDir = null;
	private LogSender logSender = null;
	
	public LogUploader(String logPath, LogSender logSender2){
		logDir = new File(logPath);
		logSender = logSender2;
	}

	static void sendPendingLogs(LogUploader logUpload){
		synchronized(logUpload){
			// A missing directory, a plain file or an empty listing ends the method without
			// sending or deleting anything.
			if(logUpload.logDir != null && logUpload.logDir.exists()&& logUpload.logDir.isDirectory() &&  logUpload.logDir.list().length != 0){
				ArrayList pendinglogList = new ArrayList();
				String alist[] = logUpload.logDir.list();
				int j = alist.length;
				for(int i = 0; i < j; i++){
					String s = alist[i];
					pendinglogList.add(s);
				}
				// Names sort as text, so files named yyyyMMdd.log come oldest first and the last
				// entry is the newest.
				Collections.sort(pendinglogList);
				String filename = (String)pendinglogList.get(pendinglogList.size() - 1);
				// k counts how many files from the start of the sorted list will be deleted; it
				// starts as all of them.
				int k = pendinglogList.size();
				//get current date
				Date date = Calendar.getInstance().getTime();
				SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd");
				// today's log is still being written, so it is left out
				if(filename.equals((new StringBuilder()).append(simpledateformat.format(date)).append(".log").toString())){
					// When today's file is the only one, nothing is sent or deleted.
					if(pendinglogList.size() < 2)
						return;
					filename = (String)pendinglogList.get(pendinglogList.size() - 2);
					// With files A, B and today's file, B is sent and k becomes 2, so today's file
					// is never deleted.
					k--;
				}
				filename = DownloadHelper.readText(logUpload.logDir.getAbsolutePath(), filename);
				String uploadfilename = "";
				try{
					JSONObject uploadfileObj = new JSONObject();
					uploadfileObj.put("type", "id");
					uploadfileObj.put("error", filename);
					uploadfilename = uploadfileObj.toString();
				}catch(JSONException json){}
				
				// keep the newest pending file when sending fails
				if(! ((LogSenderImpl)logUpload.logSender).send(uploadfilename)){
					k--;
				}
				int l = 0;
				// Continuing that example, a successful send deletes A and B, and a failed send
				// leaves k at 1, so only A is deleted and B is retried next time.
				while(l < k) {
					String s1 = (String)pendinglogList.get(l);
					File uploadFile = new File(logUpload.logDir, s1);
					uploadFile.delete();
					l++;
				}
			}
		}
	}
	
	public final void uploadOnWifi(Context context){
		ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
		NetworkInfo networkinfo = connectivitymanager!= null ? connectivitymanager.getActiveNetworkInfo() : null;
		// Type 1 is ConnectivityManager.TYPE_WIFI, so mobile data connections never trigger an
		// upload.
		boolean wifiConnected = networkinfo != null && networkinfo.isConnected() && networkinfo.getType() == 1;
		// Uploads default to enabled. A missing, empty or undecryptable preference keeps logSwitch
		// true, and only a decrypted value other than "1" turns it off.
		boolean logSwitch = true;
		try{
			SharedPreferences spf = context.getSharedPreferences("vkeyid_settings",0);
			String logencrypt = spf.getString("log_switch","");
			if(!DownloadHelper.isEmpty(logencrypt)){
				String logdecrypt = CipherUtil.decrypt(CipherUtil.getKey(), logencrypt);
				if(!DownloadHelper.isEmpty(logdecrypt))
					logSwitch = logdecrypt.equals("1");
			}
		}catch(Throwable throwable){}
		if(wifiConnected && logSwitch){
			// Each call starts a new thread; the synchronized block in sendPendingLogs makes
			// overlapping runs on the same uploader take turns.
			Thread thread = new Thread(new LogUploadTask(this));
			thread.start();
		}
		
	}
}
