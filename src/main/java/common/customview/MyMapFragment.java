/*
 * Map fragment whose low-memory callback logs and swallows any exception.
 */
package common.customview;

import com.google.android.gms.maps.SupportMapFragment;

public class MyMapFragment extends SupportMapFragment {

	@Override
	public final void onLowMemory() {
		try {
			super.onLowMemory();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
