package common.china;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.IMWrap;

/**
 * Handles the authorization callbacks and passes the activity on so the bind result can update
 * that screen.
 */
class ChinaAuthCallback implements b.g.a.a.c.c_2 {

	private final AppCompatActivity activity;

	ChinaAuthCallback(AppCompatActivity activity){
		this.activity = activity;
		
	}
	
	@Override
	public void c(Bundle bundle) {
		final AppCompatActivity end = activity;
		// Only a result whose check passes is used to bind; otherwise nothing is bound.
		b.g.a.a.c.b_2 ar = b.g.a.a.c.b_2.e(bundle);
		if (ar.d()) {
			IMWrap.getInstance().bindTwitter(activity, ar.c(), "", ar.b(), new TaskCallback(this, end));
		} else {
			bundle.getString("code");
		}

	}

	@Override
	public void b() {
	}

	@Override
	public void a(b.g.a.a.e.c_2 e) {
		Toast.makeText(activity, b.b.a.a.a_2.l("Auth exception : ").append(e.getMessage()).toString(), Toast.LENGTH_LONG)
				.show();
	}
}
