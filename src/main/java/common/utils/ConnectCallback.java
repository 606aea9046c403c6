/*
 * Handles the result of a Weibo login for one activity. A valid token is stored in
 * AppUtils.weiboToken, an invalid result or an exception is shown as a long toast, and a cancel
 * does nothing.
 */
package common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class ConnectCallback implements WeiboAuthListener {


	final Activity activity;
	ConnectCallback(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onWeiboException(WeiboException e) {
		e.printStackTrace();
		Toast.makeText(activity, "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Bundle bundle) {
		// Overwrites any token stored earlier when the new session is valid.
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
		if (token != null && token.isSessionValid()) {
			AppUtils.weiboToken = token;
		} else {
			// The bundle's "code" value is shown as the error text; it may be null.
			Toast.makeText(activity, "error:" + bundle.getString("code"), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel() {
		
	}

}
