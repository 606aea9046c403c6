/*
 * Builds and posts the app's status-bar notifications for buddy messages, group messages, group
 * join applications, link notices and a standing app icon, and cancels them again. loadPreferences
 * copies the stored notification settings (vibration, sound, LED colour, icon, broadcast and bonus
 * flags) into static fields that the builders read. Until it runs, those fields keep their
 * defaults of false, null and 0. Each post is keyed by a hash of a buddy id, group id or link, so
 * a newer post with the same key replaces the older one. Message text that starts with a
 * one-letter type and "://" is replaced by a fixed string before display, and buddy messages lose
 * sound and vibration inside a configured quiet window.
 */
package com.velbetro.sayhi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.ui.widget.BuddyCallback;
import app.util.Logger;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;

import java.util.Calendar;

public class ChatNotifier {
	/**
	 * Process-wide settings read by every builder. The setters below change only these in-memory
	 * copies, not the stored preferences.
	 */
	private static boolean vibrateEnabled, disableBroadcast, bonusNotification, displayIcon;
	/**
	 * A null or empty URI leaves notifications silent, because each builder then calls
	 * setSound(null).
	 */
	private static Uri ringtoneUri;
	/**
	 * RGB value for the notification LED, which each builder flashes 200 ms on and 2000 ms off.
	 */
	private static int ledColor;
	private static boolean ready;

	/**
	 * Posts a join application to the group. Before building, it records the application through
	 * GroupHandleApplyActivity.addApply, and the group id, applicant id, reason and time travel to
	 * that screen as intent extras.
	 */
	private static void notifyGroupApply(final Context context, final Buddy hi, final Group group, final String reason, final long time) {
		GroupHandleApplyActivity.addApply(context, group, hi, reason, time, 0);
		
		final String groupId = group.getGroupId();
		
		
		final Intent notificationIntent = new Intent(context, GroupHandleApplyActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("chrl.dt", groupId);
		notificationIntent.putExtra("chrl.dt2", hi.getId());
		notificationIntent.putExtra("chrl.dt3", reason);
		notificationIntent.putExtra("chrl.dt4", time);
		// The timestamp category keeps each apply intent distinct, so its PendingIntent keeps its own extras.
		notificationIntent.addCategory(groupId+"_%_"+hi.getId()+"_%_"+System.currentTimeMillis());
		
		// The reason fills the format argument of the string resource.
		final String desc = context.getString(R.string.group_apply_with_reason,reason);
		
		// Android reads the pattern as: wait 100 ms, vibrate 250, pause 100, vibrate 500. The {0,
		// 0} pattern gives no vibration.
		final long[] vibrate = vibrateEnabled ? new long[]{
				100, 250, 100, 500} : new long[] { 0, 0 };
		
		final String groupName = group.getName();
		
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		final androidx.core.app.NotificationCompat.Builder builder=new androidx.core.app.NotificationCompat.Builder(context);
		builder.setContentTitle(groupName);
		final androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
		style.bigText(desc);
		builder.setStyle(style);
		builder.setContentText(desc);

		builder.setSmallIcon(R.drawable.statusbar_notif);
		
		builder.setContentIntent(contentIntent);
		
		builder.setAutoCancel(true);
		builder.setTicker(desc);
		builder.setVibrate(vibrate);
		builder.setLights(ledColor, 200, 2000);
		
		// Any exception from setSound is swallowed, so the notification still posts without a
		// chosen sound.
		try {
			if (ringtoneUri != null && ringtoneUri.toString().length() > 0) {
				builder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
			}
			else {
				builder.setSound(null);
			}
		}catch(Exception e){}
		final Bitmap largeBitmap = group.loadIconBitmap();
		if (largeBitmap!=null) {
		    builder.setLargeIcon(largeBitmap);
		}
		
		
		final Notification notification = builder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Shifting the hash right by one gives an id that differs from the plain groupId hash that
		// updateGroupNotification uses for the same group, unless that hash is 0 or -1. For
		// example, a hash of 10 posts as 5.
		notificationManager.notify(groupId.hashCode() >> 1, notification);
	}
	
	///////////////////////////////////////////////////////////////
	//            Cancel notifications
	///////////////////////////////////////////////////////////////
	
	public static void cancelAll(final Context context) {
		// cancelAll removes every notification this app has posted, including the app icon from
		// showAppIcon and any ongoing link notices.
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		notificationManager.cancelAll();
	}
	
	/**
	 * Clears every notification the app has posted; run when the account is reset.
	 */
	public static void reset(final Context context) {
		cancelAll(context);
	}

	/**
	 * Removes the buddy's message notification, posted under the hash of its id.
	 */
	public static void cancelNotification(final Context context, final String buddyId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(buddyId.hashCode());
	}

	/**
	 * Cancels by buddy.hashCode() and then drops the buddy's id key from the "GCM" preferences,
	 * the same file in which updateGroupNotification keeps its per-group counters.
	 */
	public static void cancelBuddyNotification(final Context context, final Buddy buddy) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(buddy.hashCode());
		context.getApplicationContext().getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().remove(buddy.getId()).apply();
	}
	
	/**
	 * Whether loadPreferences has run in this process; the push services load them first.
	 */
	public static boolean isReady() {
		return ready;
	}

	/**
	 * Reads the stored settings into the static fields and marks the notifier ready. displayIcon
	 * is assigned before showAppIcon is called, because showAppIcon returns at once while that
	 * flag is false.
	 */
	public static void loadPreferences(final Context context) {
	    ready = true;
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    displayIcon = prefs.getBoolean("pre_display_icon", false);
	    if (displayIcon) {
	        showAppIcon(context);
	    }
	    
	    vibrateEnabled = prefs.getBoolean("pre_vibrate", false);     
	    disableBroadcast = prefs.getBoolean("pre_disable_broadcast", false);
        // The "unknown" default, used when no sound was ever chosen, selects the system default
        // notification sound. Any other value is parsed as a URI, and an empty value ends up as
        // silence.
        final String soundUri = prefs.getString("pre_sound", "unknown");
        if (soundUri.equals("unknown")) {
            ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            setRingtone(soundUri);
        }
		// The colour is stored as hex text, so "0000ff" parses to 255, which is blue with no alpha
		// byte. Text that is not hex, or is above Integer.MAX_VALUE such as "ffffffff", throws
		// NumberFormatException out of this method after the earlier fields are already set.
		ledColor = Integer.parseInt(prefs.getString("pre_led_color", "0000ff"), 16);
		bonusNotification = prefs.getBoolean("pre_bonus_notification", false);
	}

	public static boolean isBonusNotification() {
		return bonusNotification;
	}

	public static boolean isDisableBroadcast() {
		return disableBroadcast;
	}

	public static boolean isDisplayIcon() {
		return displayIcon;
	}

	public static void setBonusNotification(boolean bonusNotification) {
		ChatNotifier.bonusNotification = bonusNotification;
	}

	public static void setDisableBroadcast(boolean disableBroadcast) {
		ChatNotifier.disableBroadcast = disableBroadcast;
	}

	public static void setDisplayIcon(boolean displayIcon) {
		ChatNotifier.displayIcon = displayIcon;
	}

	public static void setVibrateEnabled(boolean vibrateEnabled) {
		ChatNotifier.vibrateEnabled = vibrateEnabled;
	}

	public static void setLedColor(int ledColor) {
		ChatNotifier.ledColor = ledColor;
	}

	/**
	 * Accepts any string; an empty one makes the builders post without sound.
	 */
	public static void setRingtone(String uri) {
		ringtoneUri = Uri.parse(uri);
	}
	
	/**
	 * Entry point for a group join application from crlId. The group is looked up by name, and if
	 * it is unknown, one is made with Group.ofId from that same name.
	 */
	public static void notifyMessage(final Context context, final String crlId, 
			final String groupName, final String content, final long time) {
		final Group group1 = IMWrap.getInstance().getGroupByName(context, groupName);
		
		final Group group;
		if (group1 == null) {
			group = Group.ofId(groupName);
		}else {
			group = group1;
		}
		
		Buddy buddy = IMWrap.getInstance().getBuddyByHiNo(context, crlId);
		
		// A missing or placeholder buddy is fetched first when logged in, and the return below
		// leaves posting to the callback. The callback falls back to a bare Buddy holding only the
		// id when the fetch reports an error or gives null.
		if (buddy == null || buddy.isPlaceholder()) {
			if (ServiceStub.isLoggedIn()) {
				IMWrap.getInstance().fetchAndStoreBuddy(context, crlId, new BuddyCallback() {
					@Override
					public void onBuddy(int error_code, Buddy hi) {
						if (error_code!=0 || hi==null) {							
							notifyGroupApply(context, new Buddy(crlId,"",0), group, content, time);
							return;
						}
						notifyGroupApply(context, hi, group, content, time);
					}
				});
				return;
			}
			// When not logged in, the notification goes out at once with a bare buddy holding only
			// the id.
			buddy = new Buddy(crlId,"",0);
		}
		notifyGroupApply(context, buddy, group, content, time);
	}

	/**
	 * Posts the app's standing icon under the id R.string.app_name. It is not auto-cancelled and
	 * sets no sound, vibration or lights.
	 */
	public static void showAppIcon(final Context context) {
	    if (!displayIcon) return;
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String ticker = context.getString(R.string.app_name);
        final Intent notificationIntent = new Intent(context, ChatrouletteNew.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        final androidx.core.app.NotificationCompat.Builder builder=new androidx.core.app.NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name));
        final androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
        style.bigText(ticker);
        builder.setStyle(style);
        builder.setContentText(ticker);
        builder.setSmallIcon(R.drawable.icon_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        builder.setContentIntent(contentIntent);
        notificationManager.notify(R.string.app_name, builder.build());
	}


	/**
	 * Posts gm's message under the hash of gm's id, so later messages from the same buddy replace
	 * it. Content is mapped to display text first. The post then happens either here or, when the
	 * avatar still has to be downloaded, in the download callback.
	 */
	public static void notifyBuddyMessage(final Context context, final Buddy gm, String content) {
		
		
		boolean isIgnoringNotification=false;
        try {
            // The four values are the start hour, start minute, end hour and end minute of the
            // quiet window. Null means no window, and any exception is logged and leaves the
            // window off.
            final int[] nightTime=AppPrefs.getPreferredColor(context);
            if (nightTime!=null){
                final int sHour1=nightTime[0];
                final int sMinute=nightTime[1];
                int eHour1=nightTime[2],eHour2,eMinute=nightTime[3];
                
                final Calendar now = Calendar.getInstance();
                final int hour = now.get(Calendar.HOUR_OF_DAY);
                int q1=hour;
                if (q1<sHour1){
                    q1+=24;
                }
                // Times are packed as hour * 256 + minute so that one comparison covers both, and
                // any hour before the start hour counts as the next day. With a window of 22:30 to
                // 07:00, the start is 22*256+30 = 5662, and the end hour 7 becomes 31, giving
                // 7936. At 02:00 the hour becomes 26, giving 6656, which is inside; at 08:00 it
                // becomes 32, giving 8192, which is outside.
                final int q0=(q1 << 8) + now.get(Calendar.MINUTE);

                int q2 = (sHour1 << 8) + sMinute;
                
                if (eHour1<sHour1){
                    eHour1+=24;
                }
                eHour2=(eHour1 << 8) + eMinute;
                
                if (q0>=q2 && q0<=eHour2){
                    isIgnoringNotification=true;
                }
            }
        }catch (Exception e)
        {
            Logger.logError("Option",e);
        }
		
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		

		// Null or empty content shows the generic new-message text.
		if (TextUtils.isEmpty(content)) {
		    content = context.getString(R.string.notif_new_msg);
		}
		else {
		    if (content.length()>5 && content.charAt(1)==':' && content.charAt(2)=='/' && content.charAt(3)=='/') {
		        final char dataType = content.charAt(0);
		        if (dataType=='z') { // video invitation
                    content = context.getString(R.string.title_video_invite);
                }
                else if (dataType=='b') {
                    content=content.substring(4);
                }
                else if (dataType=='w') { // wink
                    content=context.getString(R.string.winks_receive);
                }
		        else if (dataType=='W') {
		            if (content.startsWith("W://STAMP_")) { // with stamp-wink
		                content = context.getString(R.string.winks_receive);
		            }
		            else {
		                content = context.getString(R.string.please_update_to_see);
		            }
		        }
                else if (dataType=='V') {
                    content = context.getString(R.string.status_video_arrived);
                }
                else if (dataType=='I') {
                    content = ProtocolParser.splitThreeParts(content)[2];
                }
                else if (dataType=='R') {
                    content = context.getString(R.string.info_reply_content);
                }
                else if (dataType=='i') {
                    content = context.getString(R.string.title_video_invite);
                }
                else if (dataType=='p') {
                    content = context.getString(R.string.status_pic_arrived);
                }
                else if (dataType=='r') {
                    content = context.getString(R.string.status_recorder_arrived);
                }
		        else if (dataType=='Z') {
		            content = context.getString(R.string.zan_got_new_likes);
                }
		        else if (dataType=='s') {
		            content = context.getString(R.string.notif_new_msg);
		        }
		        else if (dataType=='v') {//vip
		            content = context.getString(R.string.vip_ranking_changed);
		        }
                else {
                    content = context.getString(R.string.please_update_to_see);
                }
		    }
		}

		final String username = gm.getDisplayName(context);
		final Intent notificationIntent = new Intent(context, ChatrouletteNew.class);
		notificationIntent.setAction("chrl.sim");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		// The category carries gm's id, display name and gender plus a timestamp, which keeps this
		// PendingIntent apart from earlier ones.
		notificationIntent.addCategory(gm.getId()+"_%_"+username+"_%_"+gm.getGender()+"_%_"+System.currentTimeMillis());
		
		// no vibration during the quiet hours
		final long[] vibrate = (vibrateEnabled&&!isIgnoringNotification) ? new long[]{
				100, 250, 100, 500} : new long[] { 0, 0 };
		
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		final androidx.core.app.NotificationCompat.Builder builder=new androidx.core.app.NotificationCompat.Builder(context);
		builder.setContentTitle(username);
		final androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
		style.bigText(content);
		builder.setStyle(style);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.statusbar_notif);
		
		builder.setContentIntent(contentIntent);
		
		builder.setAutoCancel(true);
		builder.setTicker(username+":"+content);
		builder.setVibrate(vibrate);
		builder.setLights(ledColor, 200, 2000);
		
		// A cached avatar is used directly. Otherwise a non-empty avatar URL is downloaded, and
		// posting moves into the callback.
		final Bitmap largeBitmap = gm.loadAvatarBitmap();
		if (largeBitmap!=null) {
		    builder.setLargeIcon(largeBitmap);
		}
		else {
		    // isIgnoringNotification is reassigned above, so the anonymous callback needs this
		    // final copy.
		    final boolean f = isIgnoringNotification;
            if (!TextUtils.isEmpty(gm.getAvatar())) {
                // The callback works on the same builder. It sets the large icon only on status 0,
                // then applies the same sound rule and posts under the same id as the direct path,
                // so the message shows even when the download fails.
                final boolean startedDownload = IMWrap.getInstance().fetchUserIcon(context, gm.getAvatar(), new ITaskCallback.Stub() {
                    @Override
                    public void notifyTask(int status, String path) {
                        if (status == 0) {
                            final Bitmap lbm = gm.loadAvatarBitmap();
                            if (lbm != null) {
                                builder.setLargeIcon(lbm);
                            }
                        }
                        try {
                            if (ringtoneUri != null && ringtoneUri.toString().length() > 0 && !f) {
                                builder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
                            } else {
                                builder.setSound(null);
                            }
                        } catch (Exception e) {
                        }
                        
                        final Notification notification = builder.build();
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                        notificationManager.notify(gm.getId().hashCode(), notification);
                    }
                });
                // the notification is posted by the callback once the icon is loaded
                if (startedDownload) {
                    return;
                }
            }
		}
		
		try {
		    // Inside the quiet window the notification still posts, but without sound; vibration
		    // was already turned off above.
		    if (ringtoneUri != null && ringtoneUri.toString().length() > 0 && !isIgnoringNotification) {
			    builder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
			}
			else {
			    builder.setSound(null);
			}
		}catch(Exception e){}
		
		final Notification notification = builder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(gm.getId().hashCode(), notification);
	}
	
	/**
	 * Posts a group message while keeping a per-group counter in the "GCM" preferences. When
	 * received is true, the count goes up by one and the notification posts. Otherwise, a stored
	 * count above zero is lowered by one and nothing posts. A stored zero is removed and, like a
	 * missing key, leads to a post. For example, a stored 2 with received false becomes 1, and the
	 * method returns.
	 */
	public static void updateGroupNotification(final Context context, final Group group, String content, boolean received) {
	    final SharedPreferences gcmPref = context.getApplicationContext().getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    final String groupId = group.getGroupId();
	    if (received) {
	        final int count = gcmPref.getInt(groupId, 0);
	        gcmPref.edit().putInt(groupId, count+1).apply();
        }
        else if (gcmPref.contains(groupId)) {
            final int count = gcmPref.getInt(groupId, 0);
            if (count>0) {
                gcmPref.edit().putInt(groupId, count-1).apply();
                return;
            }
            
            gcmPref.edit().remove(groupId).apply();
        }
        
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (TextUtils.isEmpty(content)) {
		    content = context.getString(R.string.notif_new_msg);
		}
		else {
		    // Only stamp winks get their own text here. Any other typed body shows the update
		    // prompt, and untyped text shows as it is.
		    if (content.length()>5&&content.charAt(1)==':'&&content.charAt(2)=='/'&&content.charAt(3)=='/') {
		        final char dataType = content.charAt(0);
		        if (dataType=='W') {
		            if (content.startsWith("W://STAMP_")) { // with stamp-wink
		                content = context.getString(R.string.winks_receive);
		            }
		            else {
		                content = context.getString(R.string.please_update_to_see);
		            }
		        }
                else {
                    content = context.getString(R.string.please_update_to_see);
                }
		    }
		}

		final Intent notificationIntent = new Intent(context, ChatrouletteNew.class);
		notificationIntent.setAction("chrl.sig");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		// The timestamp in the category keeps each PendingIntent distinct.
		notificationIntent.addCategory(groupId+"_%_"+System.currentTimeMillis());
		
		final long[] vibrate = vibrateEnabled ? new long[]{
				100, 250, 100, 500
		} : new long[] { 0, 0 };
		
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		final androidx.core.app.NotificationCompat.Builder builder=new androidx.core.app.NotificationCompat.Builder(context);
		builder.setContentTitle(group.getName());
		final androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
		style.bigText(content);
		builder.setStyle(style);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.statusbar_notif);
		
		builder.setContentIntent(contentIntent);
		
		builder.setAutoCancel(true);
		builder.setTicker(content);
		builder.setVibrate(vibrate);
		builder.setLights(ledColor, 200, 2000);

        try {
            if (ringtoneUri != null && ringtoneUri.toString().length() > 0) {
                builder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
            } else {
                builder.setSound(null);
            }
        } catch (Exception e) {
        }
		
		final Bitmap largeBitmap = group.loadIconBitmap();
		if (largeBitmap!=null) {
		    builder.setLargeIcon(largeBitmap);
		}
		
		final Notification notification = builder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The id is the plain groupId hash, so each new message replaces the group's previous
		// notification.
		notificationManager.notify(groupId.hashCode(), notification);
	}

	/**
	 * A pushed notice with a link: tapping it opens the link. An ongoing one stays until the
	 * link is opened.
	 */
	public static void showLinkNotification(final Context context, final String title, final String text,
			final String link, final boolean ongoing) {
		// An empty link opens the main screen instead of a view of the link.
		final Intent intent = link.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
				: new Intent(context, ChatrouletteNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		final androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(text));
		builder.setContentText(text);
		builder.setSmallIcon(R.drawable.statusbar_notif);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(!ongoing);
		builder.setOngoing(ongoing);
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is keyed by the link's hash, so a second notice with the same link
		// replaces the first.
		notificationManager.notify(link.hashCode(), builder.build());
	}

	/**
	 * Keeps the key parts a buddy sent for the encrypted chat with it.
	 */
	public static void addPeer(final Context context, final Buddy buddy, final String[] keyParts) {
		// Stores the parts joined with commas under the buddy's id in the "peers" preferences,
		// replacing any earlier value for that buddy.
		context.getSharedPreferences("peers", Context.MODE_PRIVATE).edit().putString(buddy.getId(), TextUtils.join(",", keyParts)).apply();
	}
}
