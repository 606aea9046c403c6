package live.aha.n;

import android.app.Application;

public class TrackingShare extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
