package live.aha.n;

import kg.TrackingStarter;

public class Tracking extends TrackingInstant {

	@Override
	public void onCreate() {
		super.onCreate();
		TrackingStarter.init(this);
	}
}
