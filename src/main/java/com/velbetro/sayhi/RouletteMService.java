/*
 * Runs a service that, on creation, builds a notification that opens ChatrouletteNew when tapped.
 * On API 22 the notification gets only a title and that tap intent. On other levels it also gets a
 * small icon, chosen from the SDK level, the device brand and the product name. onCreate passes
 * the notification to startForeground and then at once removes it and stops itself. Binding is
 * refused, and each start request is answered with START_STICKY.
 */
package com.velbetro.sayhi;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class RouletteMService extends Service {
	@Override
	public final IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service can only be started.
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed, and each
		// recreation runs onCreate again.
		return START_STICKY;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		Intent intent1 = new Intent(this, ChatrouletteNew.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK lets the activity start from a service context, and SINGLE_TOP reuses an
		// instance already on top. FLAG_IMMUTABLE keeps the pending intent from being altered by
		// the notification system.
		PendingIntent pi_content = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
		final Notification notif;
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, (String) null);
			builder.setContentTitle(getString(R.string.app_name_sayhi));
			builder.setContentIntent(pi_content);
			notif = builder.build();
		}
		else {
			int defResId;
			String brand = Build.BRAND;
			if (brand != null) {
				// Lower-casing lets each contains check match regardless of how the brand is
				// capitalised.
				final String brand2 = brand.toLowerCase();
				boolean match;
				// Only some devices get a visible small icon; all others use a transparent one
				switch (Build.VERSION.SDK_INT) {
				case Build.VERSION_CODES.M: {
					if (brand2.contains("samsung") && Build.PRODUCT != null) {
						final String name = Build.PRODUCT.toLowerCase();
						// Example: brand "Samsung" with product "Galaxy S6" lowercases to "galaxy
						// s6", which contains "galaxy", so the stock chat icon is used.
						defResId = (name.contains("galaxy") || name.contains("note 4")) ? android.R.drawable.stat_notify_chat : R.drawable.transparent;
					}
					else if (brand2.contains("lava") || brand2.contains("itel") || brand2.contains("plus one japan")) {
						defResId = android.R.drawable.stat_notify_chat;
					}
					else if (brand2.contains("htc")) {
						defResId = Build.PRODUCT.toLowerCase().contains("desire 10") ? android.R.drawable.stat_notify_chat : R.drawable.transparent;
					}
					else {
						defResId = brand2.contains("tecno") ? android.R.drawable.stat_notify_chat : R.drawable.transparent;
					}

					break;
				}
				case Build.VERSION_CODES.N:
				// N and N_MR1 fall through to one shared rule set.
				case Build.VERSION_CODES.N_MR1: {
					if (brand2.contains("vivo") || brand2.contains("meizu") || brand2.contains("tecno") || brand2.contains("infinix") || brand2.contains("premio") || brand2.contains("intex") || brand2.contains("infocus")) {
						defResId = android.R.drawable.stat_notify_chat;
					}
					else if (brand2.contains("xiaomi") && Build.PRODUCT != null) {
						defResId = Build.PRODUCT.toLowerCase().contains("redmi") ? android.R.drawable.stat_notify_chat : R.drawable.transparent;
					}
					else {
						final String name =  Build.PRODUCT;
						defResId = (brand2.contains("samsung") && name != null) ? (name.toLowerCase().contains("galaxy") ? android.R.drawable.stat_notify_chat : R.drawable.transparent) : R.drawable.transparent;
					}

					break;
				}
				case Build.VERSION_CODES.LOLLIPOP: {
					if (brand2.contains("samsung")) {
						final String name =  Build.PRODUCT;
						match = (name != null && name.toLowerCase().contains("galaxy")) || brand2.contains("amzn") || brand2.contains("zuk");
						defResId = match ? android.R.drawable.stat_notify_chat : R.drawable.transparent;
					}
					else {
						defResId = R.drawable.transparent;
					}

					break;
				}
				case Build.VERSION_CODES.LOLLIPOP_MR1: {
					if (brand2.contains("trendmicro")) {
						defResId = android.R.drawable.stat_notify_chat;
					}
					else if (brand2.contains("samsung")) {
						final String name =  Build.PRODUCT;
						defResId = (name != null) ? (name.toLowerCase().contains("galaxy") ? android.R.drawable.stat_notify_chat : R.drawable.transparent) : R.drawable.transparent;
					}
					else if (brand2.contains("itel") || brand2.contains("cherrymobile")) {
						defResId = android.R.drawable.stat_notify_chat;
					}
					else {
						defResId = brand2.contains("huawei") ? android.R.drawable.stat_notify_chat : R.drawable.transparent;
					}

					break;
				}

				default:
					// Every SDK level not listed above gets the transparent icon.
					defResId = R.drawable.transparent;

					break;
				}
			} else {
				// A null brand skips all per-device checks.
				defResId = R.drawable.transparent;
			}
			// The channel id is null, and the icon picked above is the only difference from the
			// API 22 branch.
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, (String) null);
			builder.setContentTitle(getString(R.string.app_name_sayhi));
			builder.setContentIntent(pi_content);
			builder.setSmallIcon(defResId);
			notif = builder.build();
		}

		// stopForeground(true) removes the notification that startForeground just posted, and
		// stopSelf ends the service, so the work of onCreate is done within this one call.
		startForeground(153024, notif);
		stopForeground(true);
		stopSelf();
	}
}
