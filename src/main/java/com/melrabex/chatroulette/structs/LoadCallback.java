/*
 * Fetch callback for the second path of Buddy.showAvatar. When notified, it reads buddy.avatar at
 * that moment. If that file now exists in AppConfig.cacheDir, it decodes it, caches it under the
 * buddy id and posts SetBitmapRunnable to the UI thread.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ServiceStub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

final class LoadCallback extends ITaskCallback.Stub {
	final Buddy buddy;
	final Activity activity;
	final ImageView view;
	
	LoadCallback(Buddy buddy, Activity activity, ImageView view) {
		this.buddy = buddy;
		this.activity =activity;
		this.view =view;
	}
	@Override
	public void notifyTask(int resultCode, String message) {
		// The result code is not checked: the presence of the file decides, and a missing file
		// does nothing. Read errors are logged as warnings.
		File f = new File(AppConfig.cacheDir, buddy.avatar);
		if (f.exists()) {
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				bis = new BufferedInputStream(new FileInputStream(f));
		
				Bitmap bitmap = null;
				bitmap= BitmapFactory.decodeStream(bis);
		
				try{
					bis.close();
				} catch (Exception e) {}
						
				ServiceStub.cacheBitmap(buddy.buddyId, bitmap);
				activity.runOnUiThread(new SetBitmapRunnable (LoadCallback.this, bitmap ) );
		    }catch (Exception e) {
		    	Log.w("LoadCallback", "Failed to load avatar", e);
		    }
		    finally
		    {
		        try 
		        {
		        	baos.close();
		        }catch (Exception e) {	
		        }
		    }
		} 
	}
	

}
