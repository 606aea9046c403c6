/*
 * Checks runtime permissions for camera, audio, location and storage. Each check returns true at
 * once below SDK 23 or when the permission is already granted; otherwise it starts a system
 * request with its own request code and returns false. The activity must pass the results to
 * onRequestPermissionsResult, which picks the follow-up step from the code. A location result
 * leads into the storage check, and the camera result runs the callback saved by
 * checkCameraPermission.
 */
package common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.widget.ObjectCallback;

import com.google.android.material.snackbar.Snackbar;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;

import common.china.LocateActivityChina;

public class PermissionUtils {
	
	/**
	 * Holds only one camera callback at a time; a second request made before the first result
	 * replaces it.
	 */
	private static ObjectCallback pendingCallback;
	public static boolean checkCameraPermission(
			Activity activity, ObjectCallback cb) {
		if (Logger.getSdkVersion()<23) return true;
		int hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            pendingCallback = cb;
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA},
                    106);
            return false;
        }
        // Cleared when the permission is already granted, so a later result cannot run a stale
        // callback; the caller acts on the true return itself.
        pendingCallback = null;
        return true;
	}
	
	public static void onRequestPermissionsResult(
			final Activity activity, int requestCode, int[] grantResults) {
			switch (requestCode) {
			// The location result is handled the same way whether granted or not: it moves on to
			// the storage check, with no view, so no snackbar is shown.
			case LOCATION : {
				checkStoragePermission(activity, null);
				return;
			}
			
			 // 106 is the camera request code used in checkCameraPermission.
			 case 106: {
				
				    // If request is cancelled, the result arrays are empty.
				    if (grantResults.length > 0
				        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				    	if (pendingCallback!=null)
				        pendingCallback.onItem(0, null);
				    }
				    // Cleared whether the request was granted, denied or cancelled, so the
				    // callback runs at most once.
				    pendingCallback = null;
				    return;
				
				 	}
			

		    case CHINA_LOCATION : {
		        if (grantResults.length > 0
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        	((LocateActivityChina)activity).initContent();
		    		return;
		        }
		    	// Denial or cancellation closes the activity.
		    	activity.finish();
		    	return;
		    
		    }
			case STORAGE :
			    // If request is cancelled, the result arrays are empty.
			    if (grantResults.length > 0
			        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    	
			    	// make sure we have correct directory settings
			    	RouletteService.ensureDirectory(AppConfig.baseDir); 
		    		RouletteService.ensureDirectory(AppConfig.cacheDir);
		    		RouletteService.ensureDirectory(AppConfig.picDir);
		    		RouletteService.ensureDirectory(AppConfig.recDir);
		    		// Only in ChatrouletteNew are ServiceStub.loadingIcons cleared and the user
		    		// asked to relaunch after storage access is granted.
		    		if (activity instanceof ChatrouletteNew) {
		    			ServiceStub.loadingIcons.clear();
			    		AppUtils.showToast(activity, R.string.please_relaunch);
		    		}
			        
			    } else {
			    	Navigator.finishWithTransition(activity, false);
				    // Permission denied, Disable the functionality that depends on this permission.
			    }
			    // Audio results (105) and any other code match no case and are ignored.
			    break;
				
		}
	}

	@SuppressLint("NewApi")
	public static boolean checkAudioPermission(AppCompatActivity act) {
		if (Logger.getSdkVersion()<23) return true;
		int permissionCheck = ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO);
		if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.RECORD_AUDIO)) {
				ActivityCompat.requestPermissions(act, new String[] {Manifest.permission.RECORD_AUDIO}, COMMON_RECORDING_PREFERRED);
			} else {
				
				ActivityCompat.requestPermissions(act, new String[] {Manifest.permission.RECORD_AUDIO}, COMMON_RECORDING_PREFERRED);
			}
			return false;
		}
		return true;
	}
	
	@SuppressLint("NewApi")
	public static boolean checkLocationPermission(AppCompatActivity act) {
		if (Logger.getSdkVersion()<23) return true;
		int permissionCheck = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(act, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION);
			return false;
		}
		return true;
	}
	@SuppressLint("NewApi")
	public static boolean checkStoragePermission(final Activity activity, View v) {
		if (Logger.getSdkVersion()<23) return true;
		int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				// The snackbar appears only when Android wants a rationale and a view is given;
				// the request is made in both cases.
				if (v!=null) {
					Snackbar.make(v, v.getResources().getText(R.string.explain_permission_read_storage), Snackbar.LENGTH_LONG)
							.show();
				}
				ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE);
			} else {
				
				ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE);
			}
			return false;
		}
		return true;
	}
	/**
	 * Request codes must differ from each other and from 106, because onRequestPermissionsResult
	 * tells results apart only by code.
	 */
	public static final int COMMON_RECORDING_PREFERRED = 105;
	public static final int STORAGE = 104;
	private static final int LOCATION = 107;
	public static final int CHINA_LOCATION = 108;
	
}
