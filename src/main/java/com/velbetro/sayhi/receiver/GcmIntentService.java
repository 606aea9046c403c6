/*
 * Handles pushes delivered through a wakeful broadcast. For a Cloud Messaging receive intent, it
 * stores incoming buddy texts, gifts, events, videos and locations in BuddyStore and raises buddy
 * or group notifications. np and nr payloads go to background tasks once Codec is set up. Nothing
 * is processed when RunState holds a session id or no hi number is saved. Delayed notifications
 * are parked in the buddy and group fields and fired by IncomingHandler messages. Every path, each
 * early return included, ends with completeWakefulIntent so the receiver's wake lock is released.
 */
package com.velbetro.sayhi.receiver;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.melrabex.chatroulette.core.RunState;
import com.melrabex.chatroulette.core.crypto.Codec;
import com.melrabex.chatroulette.core.util.LocaleHelper;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velbetro.sayhi.BuddyStore;
import com.velbetro.sayhi.Executors;
import com.velbetro.sayhi.Notifier;
import com.velbetro.sayhi.Prefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TextFormatter;

import app.util.Logger;
import common.utils.StringUtil;

import java.util.List;

import me.a.a.a.g;
import me.a.a.a.h;

public class GcmIntentService extends IntentService {
	

	/**
	 * These hold the buddy and text for the delayed notification posted as message 999; a second
	 * call before the delay ends overwrites them.
	 */
	Buddy buddy;
	String pendingMessage;
	
	/**
	 * These hold the same pair for group notifications posted as message 989.
	 */
	Group group;
	String groupMessage;
	
	/**
	 * Receives the delayed 999 and 989 messages sent by the two notification methods.
	 */
	private final Handler handler =new IncomingHandler(this);

	
	public GcmIntentService() { 
		super("GcmIntentService");
	}
	
	
	@Override
	protected void onHandleIntent(final Intent intent) {

		final Bundle extras = intent.getExtras();
		GoogleCloudMessaging.getInstance(this);
		String messageType;
		// Only the receive action yields a type, and a receive intent without message_type counts
		// as a regular message; any other action leaves the type null, so no branch below matches.
		if("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())){
			messageType = intent.getStringExtra("message_type");
			
			if(messageType==null){
				messageType ="gcm";
			}
		} else {
			messageType = null;
		}

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Ignore any message
			 * types that are not recognized.
			 */
			
			if ("send_error".equals(messageType)) {
				Log.e("GcmIntentService", "Send error: " + extras.toString());
			} else if ("deleted_messages"
					.equals(messageType)) {
				Log.e("GcmIntentService",
						"Deleted messages on server" + extras.toString());
				// If it's a regular GCM message, do some work.
			} else if ("gcm"
					.equals(messageType)) {

				// A non-null session id drops the push here; the wake lock must still be released
				// before returning.
				if(RunState.sessionId!=null) {

					GcmBroadcastReceiver.completeWakefulIntent(intent);

					return;
				}

				final String hino = Prefs.getHiNo(this);
				if ((hino == null) || (hino.length() == 0)) {
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}

				// start services
				if (!Notifier.isInitialized()) {
					Notifier.init(this);
				}
				// Flag e selects the handling: egm for group traffic, and np, nr, ng, esm, nv or
				// any other value for buddy messages.
				final String flag = extras.getString("e");
				if(flag.equals("egm")) {
					//group messaging
					if(!Prefs.isNotificationEnabled(this)){
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
					
					
					
					final EventData eventData = EventData.fromBundle(extras);
					
					String groupId;
					// The presence of gt picks the key for the id: gid when gt is there, d
					// otherwise.
					if(eventData.has("gt")) {
						groupId = eventData.getString("gid");
					} else {
						// private msg
						groupId = eventData.getString("d");
					}
					
					// A gt of 0 shows an event notification directly, bypassing the subscription
					// check and group lookup.
					if(eventData.getInt("gt")==0) {
						// private msg

						Notifier.showEventNotification(this,
								eventData.getString("h"),
								groupId,
								eventData.getString("rea"),
								eventData.getMessage());
					} else {
					// check subscription
						if(Prefs.isSubscribed(this, groupId)) {
							// The group must be subscribed and present in the saved list; a
							// missing list ends handling, and an unknown id shows nothing.
							final List<Group> list = Prefs.getGroups(this);
							if(list == null) {
								GcmBroadcastReceiver.completeWakefulIntent(intent);
								return;
							}
							Group g = null;
							for(Group tmp: list) {
								if(tmp.getId().equals(groupId)) {
									g = tmp;
									break;
								}
							}
							if(g!=null) {
								showGroupNotification(g, getString(R.string.group_new_message), 700);
							}
						}
					}
					
			
					
				} else {
				
					final String receiverId = extras.getString("f");
					LocaleHelper.init(this);
					// LocaleHelper is initialised before shouldIgnore is asked about sender id f.
					if(LocaleHelper.shouldIgnore(receiverId)) {
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
					
					
					final String message = extras	.getString("d");
					// A blank body or missing sender id ends handling with nothing stored.
					if ((message == null) || (message.trim().length() == 0)
							|| (receiverId == null)|| (receiverId.length() == 0)) {					
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
					
					
					
					
					
					final long timestamp;
					// ts arrives as a decimal string; without it, the receive time is used.
					if(extras.containsKey("ts")) {
						timestamp = Long.valueOf(extras.getString("ts"));
					} else {
						timestamp = System.currentTimeMillis();
					}
					
					
					final ContentResolver cr = getContentResolver();
					
					
					// load buddy  
					Buddy buddy = BuddyStore.getBuddy(cr, receiverId);
					// An unknown sender is built from type g, name n and the optional img, then
					// saved; a known one is saved again only if its image or name actually
					// changed.
					if(buddy == null) {
						
						final int buddyType = Integer.valueOf(extras.getString("g"));
						buddy = new Buddy(receiverId, extras.getString("n"), buddyType);
						if(extras.containsKey("img")) {
							buddy.updateImage(extras.getString("img"));
						}
						BuddyStore.saveBuddy(cr, buddy);
					} else {
						// update buddy 
						boolean modified = false;
						if(extras.containsKey("img")) {
							modified= buddy.updateImage(extras.getString("img")); 
						}
						if(buddy.updateName(extras.getString("n")) || modified) {
							BuddyStore.saveBuddy(cr, buddy); 
						}

					}
					
					if(flag.equals("np")) {

						// If the Codec cipher is unset, it is built from the stored session key;
						// when no key is stored, nothing is initialised.
						if(Codec.cipher==null) {
							final String key = Prefs.getSessionKey(this);
							if(key!=null && key.length()>0) {
								Codec.init(StringUtil.decodeKey(key), StringUtil.decodeIv(key));
							}
						}
						// Storing and notifying for np is left to GroupSendTask on the background
						// executor, so this method goes straight on to release the wake lock.
						Executors.background.execute(new GroupSendTask(
								this,
								message,
								cr,
								receiverId,
								timestamp,
								buddy));
						
					} else if(flag.equals("nr")) {
						// Here du carries the resend cookie; for nv the same key carries the video
						// duration.
						final int resendCookie = Integer.valueOf(extras.getString("du"));
						if(Codec.cipher == null) {
							final String key = Prefs.getSessionKey(this);
							if(key!=null && key.length()>0) {
								Codec.init(StringUtil.decodeKey(key), StringUtil.decodeIv(key));
							}
						}
						Executors.background.execute(new ResendTask(
								this, 
								message, 
								resendCookie, cr, receiverId, timestamp, buddy));
						
					} else if(flag.equals("ng")) {
						// ng, esm and nv notify only when insertMessage returns true, each with
						// the same 700 ms delay.
						if(BuddyStore.insertMessage(cr,receiverId, 
								TextFormatter.formatGift(message, 0),
							 	(short) 0,
							 	timestamp)) {
							showBuddyNotification(buddy, getString(R.string.gifts_received), 700);
						}
						
					} else if(flag.equals("esm")) {
						if(BuddyStore.insertMessage(cr,receiverId, 
	    						TextFormatter.formatEvent(message),
	    					 	(short) 0,
	    					 	timestamp)) {
							showBuddyNotification(buddy, TextFormatter.formatEvent(message), 700);
						}
												
					} else if(flag.equals("nv")) {
						if(BuddyStore.insertMessage(cr,receiverId, 
								TextFormatter.formatVideo(message, Integer.parseInt(extras.getString("du"))),
							 	(short) 0,
							 	timestamp)) {
							showBuddyNotification(buddy, getString(R.string.status_video_arrived), 700);
						}

					} else {
						
						// text message
						
						boolean hasNewMsg = false;
						try {
							if(extras.containsKey("k")) {
								final String lurl = extras.getString("k");
								BuddyStore.insertMessage(getContentResolver(), buddy.getId(), "Q://" + lurl, 
										(short) 0,System.currentTimeMillis());
								final String [] loc = lurl.split(";");
								final String [] latlng= loc[0].split(",");
								Notifier.showLocationNotification(this,  buddy,loc[1].split(","));
								
								GcmBroadcastReceiver.completeWakefulIntent(intent);
								return;
							} else { 
								hasNewMsg = BuddyStore.insertMessage(cr,receiverId, 
									    message, 
									    (short) 0, 
									    timestamp);
							}
						} catch(Exception e) {
							// Any failure while storing or splitting is logged and ends handling
							// without a notification.
							Logger.error("GcmIntentService",e);
							GcmBroadcastReceiver.completeWakefulIntent(intent);
							return;
						}
						if(hasNewMsg) {
							showBuddyNotification(buddy, message,700);
						}
					}
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	
	
	
	
	private void showBuddyNotification(Buddy buddy, 
			String msg,
			int delay){
		
		// Only the notification depends on this setting; the count update and broadcast below
		// always run.
		if(Prefs.isNotificationEnabled(this)){
			// A delay of 0 notifies at once; otherwise the pair is kept in fields, because the
			// empty message 999 sent after the delay carries no data.
			if(delay==0) {
				Notifier.showMessageNotification(this, buddy, msg);
			} else {
				this.buddy = buddy;
				pendingMessage = msg;
				handler.sendEmptyMessageDelayed(999, delay);
			}
		}
		
		
		try {
			// When h.a(this) returns an id, the unread count capped at 99 (150 becomes 99) is
			// passed to h.a with it; a g exception is shown as a short toast.
			String id = h.a(this);
			if (id != null) {
				int i = BuddyStore.getUnreadCount(getContentResolver());
				if (i > 99)
					i = 99;
				h.a(this, id,i);
			}
		} catch (g ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		// The chrl.nmsg broadcast carries the buddy id under chrl.dt2 and is restricted to the
		// com.velbetro.sayhi package.
		Intent intent = new Intent("chrl.nmsg");
		intent.putExtra("chrl.dt2",buddy.getId());
		intent.setPackage("com.velbetro.sayhi");
		sendBroadcast(intent);
		
	}
	
	
	private void showGroupNotification(Group group, 
			String msg,
			int delay){
		
		// Unlike showBuddyNotification, there is no setting check here; for group messages the
		// caller checks it before getting here.
		if(delay==0) {
			Notifier.showGroupNotification(this, group, msg,true);
		} else {
			this.group = group;
			groupMessage = msg;
			handler.sendEmptyMessageDelayed(989, delay);
		}
		
		try {
			String id = h.a(this);
			if (id != null) {
				// One is added to the stored unread count before capping at 99.
				int i = BuddyStore.getUnreadCount(getContentResolver())+1;
				if (i > 99)
					i = 99;
				h.a(this, id,i);
			}
		} catch (g ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}
}
