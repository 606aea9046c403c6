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
		// Overwrites any token stored earlier.
		AppUtils.weiboToken = Oauth2AccessToken.parseAccessToken(bundle);
	}

	@Override
	public void onCancel() {
		
	}

}
