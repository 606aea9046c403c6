/*
 * Receives the result of a Weibo sign-in and, when the returned token is valid, passes its uid and
 * token to IMWrap.bindTwitter. A TaskCallback wrapping the same activity later reports the bind
 * outcome on the UI thread. An auth exception shows a long toast with its message, and cancelling
 * does nothing.
 */
package common.china;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.velbetro.sayhi.IMWrap;

class ChinaAuthCallback implements WeiboAuthListener {

	private final AppCompatActivity activity;

	ChinaAuthCallback(AppCompatActivity activity){
		this.activity = activity;
		
	}
	
	@Override
	public void onComplete(Bundle bundle) {
		final AppCompatActivity end = activity;
		Oauth2AccessToken ar = Oauth2AccessToken.parseAccessToken(bundle);
		if (ar.isSessionValid()) {
			IMWrap.getInstance().bindTwitter(activity, ar.getUid(), "", ar.getToken(), new TaskCallback(this, end));
		} else {
			bundle.getString("code");
		}

	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(activity, new StringBuilder("Auth exception : ").append(e.getMessage()).toString(), Toast.LENGTH_LONG)
				.show();
	}
}
