package common.customview;

import maps.BaseMapFragment;

/**
 * Exceptions from the base low-memory handling are logged and not rethrown.
 */
public class MyMapFragment extends BaseMapFragment {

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
