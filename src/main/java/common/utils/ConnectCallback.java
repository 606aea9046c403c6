package common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

class ConnectCallback implements b.g.a.a.c.c_2 {


	final Activity activity;
	ConnectCallback(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(b.g.a.a.e.c_2 e) {
		e.printStackTrace();
		Toast.makeText(activity, "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void c(Bundle bundle) {
		// Overwrites any token stored earlier.
		AppUtils.weiboToken = b.g.a.a.c.b_2.e(bundle);
	}

	@Override
	public void b() {
		
	}

}
