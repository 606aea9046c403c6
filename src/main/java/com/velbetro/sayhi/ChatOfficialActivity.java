/*
 * Runs a one-to-one chat screen with a single buddy whose messages come from a content provider.
 * onCreate builds the Buddy from the launch intent and adds ChatMessagesFragment. That fragment's
 * view comes from buildContentView, and its onActivityCreated calls attachAdapter before starting
 * a CursorLoader that feeds the adapter. A broadcast receiver, registered only between onStart and
 * onStop, refreshes the list, updates the buddy or shows error dialogs. sendMessage applies a rate
 * and duplicate guard, and the proximity sensor switches voice playback to the earpiece and blanks
 * the screen while the phone is held close.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.widget.ServiceAccess;
import app.dialog.ConfirmDialog;
import app.dialog.DialogFactory;
import app.dialog.FeverDialog;
import app.dialog.MessageDetailsDialog;
import app.dialog.MessageOptionsDialog;
import app.util.Logger;
import app.adapter.ChatCursorAdapter;
import common.customview.AvatarView;
import common.utils.AppUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;
import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.AimPadContract;

public class ChatOfficialActivity extends SwipeActionBarActivity
        implements View.OnClickListener, ServiceAccess, SwipeRefreshLayout.OnRefreshListener, SensorEventListener {
    /**
     * Created by attachAdapter once the fragment's activity exists, so it is null before that
     * point; the receiver checks for null, while onRefresh, onDestroy and the loader callbacks use
     * it directly.
     */
    ChatCursorAdapter chatAdapter;
    /**
     * Columns requested by onCreateLoader, so every cursor handed to the adapter carries exactly
     * these four.
     */
    public static final String[] MESSAGE_PROJECTION = { "_id", "note", "myself", "created" };
    private SensorManager sensorManager;
    /**
     * Created lazily by getContactService; onSensorChanged reroutes its playback, onStop stops it
     * and onDestroy releases it.
     */
    public VoiceManager mediaRecorder = null;
    /**
     * Created lazily by getMediaService and released in onDestroy.
     */
    private SoundPlayer audioSession = null;
    /**
     * Kept across sensor events so that a later far reading, or onPause, releases the same lock
     * that a near reading acquired.
     */
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Read from extra chrl.dt3 only when a parcelled Buddy is passed, otherwise it stays 0; it is
     * handed to the history screen and becomes the loader key when the buddy id is empty.
     */
    private int chatId;
    View historyButton;
    private EditText inputText;
    private Buddy buddy;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static, so the 900 ms gap enforced by sendMessage spans every instance of this screen, not
     * just the current one.
     */
    private static long lastSendTime;
    private RecyclerView messageList;
    /**
     * Cleared in onPause and set in onResume; while false, onKeyDown and onKeyUp return false
     * without reaching super, so keys are not handled.
     */
    boolean isResumed = true;
    private final IntentFilter receiverFilter;
    private final IMWrap chatManager = IMWrap.getInstance();
    /**
     * Dispatches on the action string. Each branch that concerns a buddy compares an id extra with
     * the current buddy's id and ignores other chats. Any exception is logged rather than thrown.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                final String act = intent.getAction();
                if (act.equals("chrl.nmsg")) {
                	// The notification is cleared before the buddy check, so this happens even for
                	// messages from other buddies.
                	chatManager.removeNotification(false);
                    final String buddyId = intent.getStringExtra("chrl.dt2");
                    if (buddyId == null) {
                        return;
                    }
                    if (!buddyId.equals(buddy.getId())) {
                        return;
                    }
                    if(chatAdapter!=null) {
                    	chatAdapter.showNewMessage( chatAdapter.getItemCount());
                    }

                } else if (act.equals("chrl.sdrs")) {
                    // A status change for this buddy only redraws the whole list.
                    final String uid = intent.getStringExtra("chrl.dt2");
                    if (uid == null || !uid.equals(buddy.getId())) {
                        return;
                    }
                    if(chatAdapter!=null) {
                    	chatAdapter.notifyDataSetChanged();
                    }
                } else if (act.equals("chrl.aem")) {
                	// The code defaults to -1 when the extra is absent, which falls through to the
                	// generic message branch at the end.
                	final int error = intent.getIntExtra("chrl.dt", -1);
                	if (error == 120) {
                		DialogFactory.showNotEnoughPointsDialog(ChatOfficialActivity.this);
                	} else if(error == 192) {
                		AppUtils.showToast(ChatOfficialActivity.this, R.string.error_action_too_fast);
                	} else if (error == 406) {
                		DialogFactory.showVipExpiredDialog(ChatOfficialActivity.this);
                	} else if(error == 122) {
                		AppUtils.showToast(ChatOfficialActivity.this, R.string.error_daily_limit_reached);
                	} else {
                		// Any other code shows the text sent in chrl.dt2, or the literal "error"
                		// when none was sent.
                		String msg = intent.getStringExtra("chrl.dt2");
                		if(msg!=null) {
                			AppUtils.showLongMessage(ChatOfficialActivity.this, msg);
						} else {
                			AppUtils.showLongMessage(ChatOfficialActivity.this, "error");
                		}
                	}
                } else if (act.equals("chrl.gba")) {
                    if(chatAdapter!=null) {
                    	chatAdapter.notifyDataSetChanged();
                    }
                } else if(act.equals("bdy.s.up")) {
                    	// The parcelled buddy shadows the field of the same name, and only an
                    	// update whose id matches the open chat is applied.
                    	final Buddy buddy = intent.getParcelableExtra("chrl.dt");
                    	if(buddy!=null) {
                    		if(buddy.getId().equals(ChatOfficialActivity.this.buddy.getId())) {
                    			updateBuddy(buddy);
                    		}
                    	}
                } else if (act.equals("chrl.sdfver")) {
            		String uid = intent.getStringExtra("chrl.dt");
            		if(buddy.getId().equals(uid)) {
            			// FeverDialog reads its buddy from the static tmpBuddy, so the field is
            			// set before showDialog(1195) creates or reshows the dialog.
            			FeverDialog.tmpBuddy =  IMWrap.getInstance().getBuddyByHiNo(ChatOfficialActivity.this,uid);
            			showDialog(1195);
            		} else {
            			uid = buddy.getId();	
            			
            		}
            	}
            } catch (Exception e) {
                Log.e("ChatActivity", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };
    
    private static String lastMessage="";
    private Intent launchIntent;

    /**
     * Builds the filter once per instance, so that onStart can register chatReceiver for these
     * actions.
     */
    public ChatOfficialActivity() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("chrl.aem");
        filter.addAction("chrl.nmsg");
        filter.addAction("chrl.sdrs");
        filter.addAction("chrl.typ");
        filter.addAction("chrl.gba");
        filter.addAction("bdy.s.up");
        filter.addAction("chrl.sdfver");
        receiverFilter = filter;
    }

    /**
     * Copies the name, avatar and signature into the existing buddy rather than replacing it.
     * Objects already holding this.buddy, such as the adapter built in attachAdapter, therefore
     * keep one shared instance. The title and the adapter are refreshed as well.
     */
    private void updateBuddy(Buddy buddy) {
    	final String name = buddy.getAccountName();
    	this.buddy.setName(name);
    	getSupportActionBar().setTitle(name);
    	this.buddy.setAvatar(buddy.getAvatar());
    	final String newAvatarText = buddy.getSignatureText();
    	if (!this.buddy.getSignatureText().equals(newAvatarText)) {
    		this.buddy.setSignature(newAvatarText);
    	}
    	if (chatAdapter!=null) chatAdapter.updateBuddy(buddy);
    }
    /**
     * Called from the fragment's onActivityCreated after buildContentView has stored messageList,
     * which the new adapter is given. It also tells IMWrap which buddy is open and sets the bar
     * title.
     */
    static void attachAdapter(ChatOfficialActivity act, Buddy mBuddy) {
    	act.chatAdapter = new ChatCursorAdapter(act, mBuddy, act.messageList);
		act.messageList.setAdapter(act.chatAdapter);
		act.chatManager.setCurrentBuddy(act, mBuddy);
		act.getSupportActionBar().setTitle(mBuddy.getAccountName());
    }
    /**
     * Inflates the themed chat layout and wires its views to the activity as click, key, refresh
     * and scroll listeners. Along the way it stores historyButton, refreshLayout, messageList and,
     * for ordinary buddies, inputText on the activity. A system account gets a fixed avatar icon
     * and a hidden input area, so inputText stays null for it.
     */
    static View buildContentView(ChatOfficialActivity activity) {
        final View view = ThemeUtils.inflateThemedLayout(activity, R.layout.chat_official, false);
        activity.getSupportActionBar().setElevation(AppUtils.dpToPx(activity, 8));
    	
        final Buddy buddy = activity.buddy;
        final TextView emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        // The empty-list view shows the buddy's signature text.
        emptyTextView.setText(buddy.getSignatureText());

        final View historyView =  activity.historyButton = view.findViewById(R.id.bt_view_history);
        historyView.setOnClickListener(activity);

        final RecyclerView recyclerView = view.findViewById(android.R.id.list);
		
        ThemeUtils.applyBackgroundColor(recyclerView);

        // The manager stacks from the end, so the newest messages sit at the bottom of the list.
        final RecyclerView.LayoutManager llm = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) llm).setStackFromEnd(true);
		recyclerView.setLayoutManager(llm);

        final SwipeRefreshLayout refreshLayout = activity.refreshLayout = view.findViewById(R.id.progressbar);
        refreshLayout.setOnRefreshListener(activity);
        
        ThemeUtils.applyRefreshColors(refreshLayout);

		recyclerView.addOnScrollListener(new ChatOfficialScrollListener(activity, (LinearLayoutManager) llm));

        activity.messageList = recyclerView;

		if (buddy.isSystemAccount()) {
			final AvatarView itemView = new AvatarView(activity,
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_message_center_small),
					false, -1);
			activity.getSupportActionBar().setIcon(itemView);
			final View inputLayout = view.findViewById(android.R.id.primary);
			inputLayout.setVisibility(View.GONE);
		} else {
			// Only non-system buddies get the input field with its Enter-key listener, the send
			// and media buttons, and the report and help buttons.
			final EditText inputView = activity.inputText = view.findViewById(R.id.et);
			inputView.setOnKeyListener(new ChatOfficialEnterKeyListener(activity, inputView));
			final ImageView send = view.findViewById(R.id.bt_voice_or_send);
			send.setOnClickListener(activity);

			final ImageView ad = view.findViewById(android.R.id.secondaryProgress);

			ad.setOnClickListener(activity);
			ThemeUtils.applyBackgroundTint(send);
			ThemeUtils.applyBackgroundTint(ad);

			ThemeUtils.applyIconTint(ad, send, inputView);

			Button btn = view.findViewById(android.R.id.button1);
			btn.setText(activity.getString(R.string.report_issue));
			btn.setOnClickListener(activity);
			btn =  view.findViewById(android.R.id.button2);
			btn.setText(activity.getString(R.string.plugin_sayhihelp));
			btn.setOnClickListener(activity);
		}

        return view;
    }

    /**
     * Trims the text and drops it if empty. It then refuses a send that comes less than 900 ms
     * after the last accepted one, and refuses a repeat of the last sent text. With sends at 1000
     * and 1500 ms the second gets a too-fast toast and lastSendTime stays 1000, so a send at 2000
     * ms passes. lastSendTime is updated before the duplicate check, so a refused duplicate still
     * restarts the timer.
     */
    final void sendMessage(String content) {

        content = content.trim();
        if (content.length() <= 0) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (now - lastSendTime < 900) {
            AppUtils.showToast(this, R.string.error_action_too_fast);
            return;
        }
        lastSendTime = now;
        
        if (content.equals(lastMessage)) {
        	AppUtils.showToast(ChatOfficialActivity.this, R.string.warning_no_duplicate_words);
        	return;
        }
        lastMessage = content;
        chatManager.sendTo(buddy.getId(), content, false, true);
        EditText input = inputText;
        input.setText("");
        // The keyboard is hidden only when the stored preference asks for it.
        if (AppPrefs.isHideKeyboard()) {
            AppUtils.hideKeyboard(this, input);
        }
    }
    /**
     * Builds the SoundPlayer on the first request and returns that same instance afterwards.
     */
    @Override
	public SoundPlayer getMediaService() {
		if (audioSession == null) {
			audioSession = new SoundPlayer(this);
		}
		return audioSession;
	}
    @Override
    public void onRefresh() {
		
		// Pulling to refresh never reloads anything. Once the list holds 300 or more items, the
		// history button is revealed with a fade-in, and only the first time, while it is still
		// hidden. The spinner is stopped in every case.
		if (!(chatAdapter.getItemCount()<300 || historyButton.getVisibility()==View.VISIBLE)) {
			historyButton.setVisibility(View.VISIBLE);
			final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			historyButton.startAnimation(anim);
		}
		refreshLayout.setRefreshing(false);
	}
    @Override
	public ChatCursorAdapter getFileService() {
		return chatAdapter;
	}
    /**
     * Builds the VoiceManager on first use, with a callback that takes no action on recorder
     * events.
     */
    @Override
    public VoiceManager getContactService() {
    	if (mediaRecorder == null) {
    		mediaRecorder = new VoiceManager(new VoiceManager.RecordCallback() {
    			// Recording events are not handled here.
    			@Override
    			public void onRecordComplete(int status, byte[] data) {
    			}
    			
    			@Override
    			public void onVolume(int volume) {
    			}
    		});
    	}
        return mediaRecorder;
    }
    /**
     * Dispatches on the request code d, and every branch ignores results other than RESULT_OK.
     * Exceptions, such as those from missing extras, are caught and logged.
     */
    @Override
	protected void onActivityResult(final int d, final int resultCode, final Intent data) {
		try {
			if (d == 1231) {
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				// The picked image is saved on a new thread, which keeps the file work off the
				// main thread; only a non-null saved path is sent as a picture.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String path = AppUtils.saveSelectedImage(ChatOfficialActivity.this, data, true);
						if (path != null) {
							chatManager.sendPic(path, false, false, true);
						}
					}
				}).start();
				return;

			} else if (d == 153) {
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				final Bundle bd = data.getExtras();
				// The action defaults to -1 when absent; that value falls to the default branch,
				// which does nothing.
				final int action = bd.getInt("com.melrabex.action", -1);
				switch (action) {
				case 2:
					final String anim = bd.getString("chrl.dt");
					// A string of message type 12 is sent to the buddy at once as an animation,
					// and any other type is inserted into the input field for editing.
					int msgType = ProtocolParser.getMessageType(anim);
					if (msgType!=12) {
						AppUtils.insertText(inputText, anim);
					} else {
						IMWrap.getInstance().sendAnimationTo(buddy.getId(), anim, 0, false, true, null);
					}
					return;
				case 3:
					// After the bubble style is handled, the cached drawable is dropped. The
					// screen then restarts itself with the original launch extras, so the new
					// instance rebuilds from the same buddy data.
					ActivityHelper.handleBubbleStyle(this, bd);
					buddy.cachedDrawable=null;
					finish();
					final Intent intent = new Intent(this, ChatOfficialActivity.class);
					intent.putExtras(launchIntent);
					startActivity(intent);
					return;
				default:
					break;
				}
			} else if (d== 155) {
				if (resultCode == Activity.RESULT_OK) {
					Buddy buddy = data.getExtras().getParcelable("chrl.dt");
					updateBuddy(buddy);
				}
				return;
				
			} else if (d == 1232) {
				if (resultCode == Activity.RESULT_OK) {
					final long id = data.getExtras().getLong("chrl.dt",-1);
					// The id defaults to -1 when the extra is missing and is passed on unchanged.
					ActivityHelper.deleteRecentMessage(getContentResolver(), buddy.getId(), id);
				}
				return;
			}
		} catch (Exception e) {
			Logger.logError("ChatActivity", "ERROR in activityResult", e);
		}
	}

	/**
	 * Send posts any non-empty text, then swaps the progress panel back for the input panel.
	 * button1 does the reverse swap, and the title opens the buddy profile.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_voice_or_send:
            	String text = inputText.getText().toString();
                if(text.length()>0) {
                	sendMessage(text);
                }
                View cv = findViewById(android.R.id.progress);
                cv.setVisibility(View.GONE);
                cv = findViewById(android.R.id.primary);
                cv.setVisibility(View.VISIBLE);
                break;
            case android.R.id.title:
            	Navigator.openBuddyProfile(this, buddy);
            	break;

            case R.id.bt_view_history:
            	ActivityHelper.openHistory(this,buddy,chatId);
                break;
            
            case android.R.id.secondaryProgress:
                // Opens the media chooser that onCreateDialog builds for 1193.
                showDialog(1193);
                break;

            case android.R.id.button1:
                findViewById(android.R.id.primary).setVisibility(View.GONE);
                findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                break;
                
            case android.R.id.button2:
            	ActivityHelper.openHelp(this);
            	break;
        }
    }

    /**
     * Takes the buddy from a parcelled extra. Otherwise it builds one from separate extras: id,
     * name, gender (default 1), flags (default 0) and an optional avatar. The fragment is added
     * only when the content container is empty, so a fragment restored after recreation is not
     * added twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPrefs.loadTypingPrefs(this);
        final Intent intent = getIntent();
        launchIntent = intent;
        if (intent.hasExtra("chrl.dt")) {
        	buddy = intent.getParcelableExtra("chrl.dt");
        	if (intent.hasExtra("chrl.dt3")) {
        		this.chatId = intent.getIntExtra("chrl.dt3", 0);
        	}
        } else {
        	String buddyId = intent.getStringExtra("chrl.dt2");
            String name = intent.getStringExtra("chrl.dt3");
            int gender = intent.getIntExtra("chrl.dt4", 1);
            long flag = intent.getLongExtra("chrl.dt5", 0);
            buddy = new Buddy(buddyId, name, gender);
            buddy.setFlags(flag);
            
            if(intent.hasExtra("chrl.dt6")) {
            	buddy.setAvatar(intent.getStringExtra("chrl.dt6"));
            }
        }
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
        	ChatMessagesFragment fragment = new ChatMessagesFragment();
        	final FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
        
        // Any pending notification for this buddy is cleared as the chat opens.
        ChatNotifier.cancelBuddyNotification(this, buddy);

        IMWrap.getInstance().bindActivity(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }
    /**
     * The one-argument form delegates to the bundle form, so both paths share one switch, which
     * returns null for unknown ids.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	return onCreateDialog(id, null);
    }
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        switch (id) {
        case 1193: {
			AlertDialog.Builder builder = new AlertDialog.Builder(ChatOfficialActivity.this);
            builder.setTitle(R.string.select_media);
            
            builder.setItems(R.array.select_media, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Item 0 starts the avatar-file picker and any other item starts the image
                	// picker, whose result returns through onActivityResult.
                	if (which == 0) {
                		ActivityHelper.pickAvatarFile(ChatOfficialActivity.this);
            		} else {
            			ActivityHelper.pickImageForPath(ChatOfficialActivity.this);
            		}
                    
                }
            });
            return builder.create();
        }
        case 1194:
		    return new MessageDetailsDialog(ChatOfficialActivity.this);
        case 1200:
		    return new ConfirmDialog(ChatOfficialActivity.this,buddy,false);
        case 1189:
		    return new MessageOptionsDialog(ChatOfficialActivity.this,buddy);
        case 1195:
		    return new FeverDialog(ChatOfficialActivity.this);

        default:
            return null;
        }
    }
    /**
     * Releases the recorder, adapter and sound player and unbinds from the IM service; the
     * recorder and player are checked for null because they exist only if something requested
     * them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        chatAdapter.release();
        IMWrap.getInstance().unbindFromService(this, false);

        final SoundPlayer audioSession = this.audioSession;
        if(audioSession!=null) {
        	audioSession.release();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!isResumed) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManager audioManager1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager1.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(!isResumed) return false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case android.R.id.home:
    		// Home leaves through the navigator's finish with transition instead of the default up
    		// handling.
    		Navigator.finishWithTransition(this, false);
    		break;
    	default:
    		return super.onOptionsItemSelected(item);	
    	}
        return true;
    }
    
    
    @Override
    protected void onPause() {
    	// The flag is cleared before super.onPause, so key events from this point on are rejected.
    	isResumed = false;
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
            // no far reading comes once the listener is gone, so the lock is let go here
            if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    @Override
    protected void onResume() {
    	isResumed = true;
        super.onResume();


        try {
        	// Proximity readings arrive only between onResume and onPause; a missing sensor or a
        	// failed registration is silently ignored.
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ignored) {}


    }
    
    @Override
    public void onAccuracyChanged(final Sensor arg0, final int arg1) {
        
    }
    /**
     * A reading of exactly 0 counts as near: the static earpiece flag is set, and only while voice
     * is playing is the audio rerouted and the screen-off lock acquired. Any other value counts as
     * far: the flag is cleared, playing audio is rerouted, and a held lock is released whether or
     * not audio plays.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
       try {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (event.values[0] == 0) {
                VoiceManager.useEarpiece = true;
                if (mediaRecorder != null && mediaRecorder.isPlaying()) {
                    mediaRecorder.updateAudioRoute();

                    final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // One lock is kept so that the far branch can release what was acquired here
                    if (proximityWakeLock == null) {
                        proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ChatActivity");
                    }
                    final PowerManager.WakeLock wl = proximityWakeLock;
                    if (!wl.isHeld()) {
                        wl.acquire();
                    }
                }
            } else {
                VoiceManager.useEarpiece = false;
                if (mediaRecorder != null && mediaRecorder.isPlaying()) {
                    mediaRecorder.updateAudioRoute();
                }
                final PowerManager.WakeLock wl = proximityWakeLock;
                if (wl != null && wl.isHeld()) {
                    wl.release();
                }
            }
        }
       } catch(Exception e) {
    	   Logger.logException("ChatActivity", e);
       }
       
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits broadcasts to the visible period,
        // and the two calls must stay paired because unregistering a receiver that is not
        // registered throws.
        registerReceiver(chatReceiver, receiverFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(chatReceiver);

        // The recorder is only stopped here; it is released in onDestroy, so the same instance
        // serves again if the screen comes back.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
        }

    }

    /**
     * Shows the message list and loads it through a CursorLoader.
     */
    public static class ChatMessagesFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    	/**
    	 * Set in onActivityCreated and read by the loader callbacks, which can only run after the
    	 * initLoader call made there.
    	 */
    	private ChatOfficialActivity host;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

            // The whole view is built by the activity's static builder, which also fills the
            // activity's view fields.
            return buildContentView((ChatOfficialActivity) getActivity());
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // attachAdapter runs before initLoader so that chatAdapter is already set when
            // onLoadFinished swaps in a cursor.
            final ChatOfficialActivity act = (host = (ChatOfficialActivity) getActivity());
            attachAdapter(act, act.buddy);
            final Intent intent = act.launchIntent;
            // Text passed in chrl.txt is handled like a picker result: type 12 is sent as an
            // animation, and anything else is translated and put into the input field.
            if (intent.hasExtra("chrl.txt")) {
                final String animStr = intent.getStringExtra("chrl.txt");
                int msgType = ProtocolParser.getMessageType(animStr);
                if (msgType!=12) {
                	String txt = animStr;
                	txt = AppUtils.translateText(act, txt);
                	AppUtils.insertText(act.inputText, txt);
                } else {
                	IMWrap.getInstance().sendAnimationTo(act.buddy.getId(), animStr, 0, false, true, null);
                }
                
            }
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final CursorLoader loader;
            Buddy buddy = host.buddy;
            
            // The path segment is the hash code of the buddy id, or chatId when the id is empty;
            // for id "abc" it is "96354", and for an empty id with chatId 7 it is "7".
            final String hiNo = buddy.getId().length()>0 ?  buddy.getId().hashCode()+"": host.chatId+"";
            loader = new CursorLoader(getActivity(), AimPadContract.CONTENT_URI.buildUpon().appendPath("title")
                    .appendPath(hiNo).build(), MESSAGE_PROJECTION, null, null, null);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            final Cursor cursor = (Cursor) data;
            // Each finished load replaces the adapter's cursor with the new one.
            host.chatAdapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // On reset the adapter is given null, so it stops using the cursor being closed.
            host.chatAdapter.swapCursor(null);
        }

        
    }
}
