/*
 * Screen for recording, playing, saving and deleting the user's profile voice clip. On open it
 * loads the current clip from the cache, or asks IMWrap to fetch it and loads it when the fetch
 * succeeds. Holding the talk button records to the path in ActivityHelper.cachedPath; a one-second
 * tick handler ends recording after sixty ticks, and slide tracking switches the cancel state. The
 * save menu item uploads voiceData and then sets the profile's voice option, and delete sets an
 * empty key. Both run on ServiceStub.executor and return to the UI through the static
 * timerHandler.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.request.BaseRequest;
import app.request.SetOptionsRequest;
import app.net.upload.SendPicRequest2;

import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.MyProfile;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.chatview.ChatInputBar;

import common.utils.AppUtils;
import common.utils.Navigator;

import app.util.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class VoiceShowActivity extends SwipeActionBarActivity implements View.OnClickListener{

	private TextView durationText;
	private SoundPlayer voicePlayer;
	/**
	 * Key from the last upload; it is reset to empty at each new press and on a failed upload.
	 */
	private String voiceKey="";

	VoiceManager voiceRecorder = null;
	/**
	 * Network state taken at touch-down; later events of the same gesture act only if it was true,
	 * so a gesture begun offline never touches the recorder.
	 */
	private boolean networkAvailable;

	private ImageView recordAnimView;
	private TextView hintText;

	private View timerView;
	private ImageView micIcon;
	/**
	 * Set when the finger leaves the animation view's rect and cleared when it comes back; while
	 * it is false at release, the recorder views are reset to their normal images.
	 */
	boolean slideCancelled;
	private ViewGroup rootView;
	/**
	 * Kept from onCreateOptionsMenu so updateDurationView can toggle the delete item; it is null
	 * until the menu is built.
	 */
	Menu optionsMenu;

	/**
	 * Clip bytes to play or upload; null means there is nothing to play or save.
	 */
	byte[] voiceData;
	/**
	 * Clip length, shown with a trailing double quote, so 12 shows as 12"; it is reset to zero at
	 * each press.
	 */
	int duration = 0;

	/**
	 * With true, shows the duration only when clip bytes exist and the duration is non-zero, and
	 * shows delete only while save is hidden; with false it hides both and expects the menu to
	 * exist.
	 */
	final void updateDurationView(boolean showDelButton) {
		if (showDelButton) {
			if (voiceData == null) {
				return;
			} else if (duration == 0) {
				return;
			}
			// show duration text and delete button.
			durationText.setText(duration + "\"");
			durationText.setVisibility(View.VISIBLE);
			if (optionsMenu != null) {
				if (!optionsMenu.findItem(R.id.action_save).isVisible()) {
					optionsMenu.findItem(R.id.action_delete).setVisible(true);
				} else {
					optionsMenu.findItem(R.id.action_delete).setVisible(false);
				}
			}
		} else {
			durationText.setVisibility(View.GONE);
			optionsMenu.findItem(R.id.action_delete).setVisible(false);
		}
	}

	/**
	 * Tapping the duration text plays the clip; the player is created on first use and is told
	 * whether nothing is playing at the moment.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_voice_show) {
			if (voiceData == null) {
				return;
			}
			if (voicePlayer == null) {
				voicePlayer = new SoundPlayer(this);
			}
			voicePlayer.playVoiceBytes(this, !SoundPlayer.isPlaying(), durationText, voiceData);
		}
	}

	/**
	 * Static so the background save and delete tasks can post UI work through it; each onCreate
	 * replaces it with a handler on the main looper.
	 */
	static Handler timerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = (ViewGroup) ThemeUtils.inflateThemedLayout(this, R.layout.voice_show, true);

		// Tick handler for message 332. Each tick parses the timer text without its trailing
		// quote, writes the next number and reschedules itself in one second; reading 59 writes 60
		// and ends the recording instead, so a take stops after sixty ticks.
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 332) {
					return;
				}
				// Ticks that arrive after the recorder view was hidden are ignored, which ends the
				// chain.
				if (timerView == null || timerView.getVisibility() != View.VISIBLE) {
					return;
				}
				TextView tv = (TextView) timerView.findViewById(R.id.tv_timer);
				String s = tv.getText().toString();
				final int time = Integer.valueOf(s.substring(0, s.length() - 1));
				tv.setText(String.valueOf(time + 1) + "\"");
				if (time >= 59) {
					try {
						if (timerView != null) {
							voiceRecorder.stopRecording();
							timerView.setVisibility(View.GONE);
							// Images are reset only outside the slide state, in the same way as
							// the release path in the touch listener.
							if (!slideCancelled) {
								micIcon.setBackgroundResource(R.drawable.speaker_record);
								micIcon.setImageResource(R.drawable.speaker_mic_clip);
								hintText.setText(R.string.talk_slide_to_cancel);
								recordAnimView.setImageResource(R.drawable.speaker_bkg_normal);
								micIcon.getDrawable().setLevel(0);
							}
							Animation an = recordAnimView.getAnimation();
							if (an != null) {
								an.cancel();
								recordAnimView.clearAnimation();
							}
							// Clearing the rect makes the next gesture measure the animation view
							// again.
							touchRect = null;
						}
					} catch (Exception e) {
						Logger.logError("VoiceShow",
								"exception in talk timeout", e);
					}

				} else {
					timerHandler.sendEmptyMessageDelayed(332, 1000);
				}
			}
		};

		durationText = (TextView) rootView.findViewById(R.id.tv_voice_show);
		durationText.setOnClickListener(this);


		try {
			IMWrap s = IMWrap.getInstance();
			s.getClass();
			final MyProfile profile = ServiceStub.myProfile;
			if ( profile != null ) {
				// A non-empty key names a file at the cache directory string joined directly with
				// the key; if the file exists it is read at once, otherwise it is fetched.
				final String vk = profile.getVoiceKey();
				if(vk.length() > 0 ) {
					File f = new File(AppConfig.cacheDir + vk);
					if (f.exists()) {
						voiceData = AppUtils.readFileFully(f);
						duration = profile.getVoiceDuration();
						updateDurationView(true);
					} else {
						// fetch from server
						IMWrap.getInstance().fetchUserIcon(this, vk, new ITaskCallback.Stub() {
							@Override
							public void notifyTask(int action, String errorMsg) {
								try {
									if (action == 0) {
										// A clip that is already present, such as a fresh
										// recording, is kept.
										if (voiceData == null) {
											//check current voice key to avoid that user change it.
											IMWrap.getInstance().getClass();
											if(vk.equals(ServiceStub.myProfile.getVoiceKey())) {
												voiceData = AppUtils.readFileFully(new File(AppConfig.cacheDir + vk));
												duration = profile.getVoiceDuration();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															updateDurationView(true);
														} catch (Exception e) {
														}
													}
												});
											}
										}
									}
								} catch (Exception e) {
									Logger.logException("VoiceShow", e);
								}
							}

						});
					}
				}
			}
		} catch (Exception e) {
			Logger.logException("VoiceShow", e);
		}

		Button btTalk = (Button) findViewById(R.id.bt_talk);

		ThemeUtils.applyDarkBackground(btTalk);
		ActivityHelper.animateViewIn(this, btTalk);
		btTalk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				VoiceShowActivity act = VoiceShowActivity.this;
				switch (event.getActionMasked()) {
				// The network is checked once per gesture; the recorder and the recorder view are
				// built on the first press and reused, and later presses only show the view again.
				case MotionEvent.ACTION_DOWN:
					networkAvailable = AppUtils
							.isNetworkAvailable(act);
					if (networkAvailable) {
						if (voiceRecorder == null) {
							voiceRecorder = new VoiceManager(
									new VoiceRecordCallback(VoiceShowActivity.this));
						}
						if (timerView == null) {
							timerView = ChatInputBar.addRecorderView(act,
									rootView);
							recordAnimView = (ImageView) timerView
									.findViewById(R.id.iv);
							micIcon = (ImageView) timerView
									.findViewById(R.id.iv_mic);
							hintText = (TextView) timerView
									.findViewById(R.id.tv_hint);
						} else {
							timerView.setVisibility(View.VISIBLE);
						}

						// Each press starts a fresh take: the key and duration are cleared, the
						// timer text is set to 0", and a new file name is built for the recording.
						voiceKey="";
						duration = 0;
						((TextView) timerView.findViewById(R.id.tv_timer))
								.setText("0\"");
						ActivityHelper.cachedPath = ProtocolParser
								.buildIlbcFileName(act);
						savedDrawable = micIcon.getDrawable();
						voiceRecorder.startRecording(act,
								ActivityHelper.cachedPath);

						// The first tick comes one second after the press; the handler schedules
						// the rest.
						timerHandler.sendEmptyMessageDelayed(332, 1000);
						Animation anim = AnimationUtils.loadAnimation(
								v.getContext(), R.anim.rotate);
						recordAnimView.startAnimation(anim);
					} else {
						AppUtils.showToast(act,
								R.string.error_network_not_available);
					}

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
					break;
				// default comes before ACTION_MOVE, but moves still reach their own case. This
				// branch covers UP, CANCEL and any other single-pointer action.
				default:
					if (networkAvailable) {
						try {
							if (timerView != null) {
								// A cancelled gesture clears the slide state, so the images below
								// are always reset.
								if (event.getAction() == MotionEvent.ACTION_CANCEL) {
									slideCancelled = false;
								}
								// Pending ticks are dropped so no tick runs after release.
								timerHandler.removeMessages(332);
								voiceRecorder.stopRecording();
								timerView.setVisibility(View.GONE);
								if (!slideCancelled) {
									micIcon.setImageResource(R.drawable.speaker_mic_clip);
									micIcon.setBackgroundResource(R.drawable.speaker_record);
									hintText.setText(R.string.talk_slide_to_cancel);
									recordAnimView.setImageResource(R.drawable.speaker_bkg_normal);
									micIcon.getDrawable().setLevel(0);

								}
								Animation an = recordAnimView.getAnimation();
								if (an != null) {
									an.cancel();
									recordAnimView.clearAnimation();
								}
								touchRect = null;
							}
						} catch (Exception e) {
							Logger.logError("VoiceShow",
									"exception in action up", e);
						}

					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (networkAvailable) {
						// The rect is measured lazily in screen coordinates and measured again
						// while its width is zero, which covers a view that was not yet visible.
						if (touchRect == null) {
							touchRect = new Rect();
							recordAnimView.getGlobalVisibleRect(touchRect);

						} else if (touchRect.width() == 0) {
							recordAnimView.getGlobalVisibleRect(touchRect);
						}
						// Raw coordinates are used because the rect is global. Leaving the rect
						// enters the slide state with normal images, and coming back shows the
						// cancel icon and the release-to-cancel hint.
						if (!touchRect.contains((int) event.getRawX(),
								(int) event.getRawY())) {
							if (!slideCancelled) {
								micIcon.setImageResource(R.drawable.speaker_mic_clip);
								micIcon.setBackgroundResource(R.drawable.speaker_record);
								recordAnimView.setImageResource(R.drawable.speaker_bkg_normal);
								slideCancelled = true;
								hintText.setText(R.string.talk_slide_to_cancel);
								savedDrawable = micIcon.getDrawable();
							}
						} else {
							if (slideCancelled) {
								savedDrawable = null;
								slideCancelled = false;
								micIcon.setImageResource(R.drawable.speaker_cancel);
								micIcon.setBackgroundDrawable(null);
								recordAnimView.setImageResource(R.drawable.speaker_bkg_selected);
								hintText.setText(R.string.talk_release_cancel);
							}
						}
					}
				}
				// Every event is consumed so the button keeps receiving the whole gesture.
				return true;
			}
		});
	}

	private Rect touchRect;
	Drawable savedDrawable;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.voice_show, menu);
		optionsMenu = menu;
		// Save is hidden here; delete shows only if a clip with a positive duration was loaded
		// before the menu was built.
		menu.findItem(R.id.action_save).setVisible(false);
		if (duration > 0) {
			menu.findItem(R.id.action_delete).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** A failed save: the user is told, and the wait is taken down on the UI thread. */
	private void saveFailed() {
		AppUtils.showToast(this, R.string.error_try_later);
		timerHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityHelper.dismissWaitingDialog();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Navigator.finishWithTransition(this, false);
			return true;
		case R.id.action_save:
			// Save needs a clip, a network and a login; after that the waiting dialog stays up
			// until the background task takes it down.
			if (voiceData == null) {
				return true;
			}
			if (!AppUtils.isNetworkAvailable(this)|| !ServiceStub.isLoggedIn()) {
				AppUtils.showToast(this,
						R.string.error_not_connected);
				return true;
			}
			ActivityHelper.showWaitingDialog(this, R.string.please_wait);
			ServiceStub.executor.execute(new Runnable() {

				@Override
				public void run() {
					try {

						// Two steps: the upload returns the new key in field k of its response,
						// then option ot is set to a JSON string like
						// {"voice":{"k":key,"du":duration}}. A non-zero result from either step
						// ends in saveFailed.
						BaseRequest req = new SendPicRequest2(duration, voiceData);
						int rs = req.execute();
						if (rs != 0) {
							voiceKey="";
							Log.e("VoiceShow", "error uploadvice:" + rs);
							saveFailed();
							return;
						}
						voiceKey = req.response.getString("k");
						ArrayList<String> names = new ArrayList<String>();
						names.add("ot");
						ArrayList<String> values = new ArrayList<String>();
						final JSONObject o = new JSONObject();
						o.put("k", voiceKey);
						o.put("du", duration);
						final JSONObject jobj = new JSONObject();
						jobj.put("voice", o);
						values.add(jobj.toString());
						rs = new SetOptionsRequest(ServiceStub.hiNo, names, values)
								.executeWithFallback(1000);
						// The local profile is updated and stored only after the server accepts
						// the option, and the activity then finishes with RESULT_OK on the main
						// thread.
						if (rs == 0) {
							// update my profile
							IMWrap s = IMWrap.getInstance();
							s.getClass();
							MyProfile p = ServiceStub.myProfile;
							p.setVoice(voiceKey, duration);
							AppPrefs.saveMyProfile(
									VoiceShowActivity.this, p);

							AppUtils.showToast(VoiceShowActivity.this,
									R.string.profile_saved);
							setResult(Activity.RESULT_OK);
							timerHandler.post(new Runnable() {
								@Override
								public void run() {
									ActivityHelper.dismissWaitingDialog();
									finish();
								}
							});
						} else {
							saveFailed();
						}

					} catch (Exception e) {
						Logger.logException("VoiceShow",
								e);
					}

				}
			});
			return true;
		case R.id.action_delete:
			// Delete sends the same option with an empty key and zero duration, and on success
			// clears the local profile's voice in the same way.
			if (!AppUtils.isNetworkAvailable(this)|| !ServiceStub.isLoggedIn()) {
				AppUtils.showToast(this,
						R.string.error_not_connected);
				return true;
			}
			ActivityHelper.showWaitingDialog(this, R.string.please_wait);
			ServiceStub.executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						ArrayList<String> names = new ArrayList<String>();
						names.add("ot");
						ArrayList<String> values = new ArrayList<String>();
						final JSONObject o = new JSONObject();
						o.put("k", "");
						o.put("du", 0);
						final JSONObject jobj = new JSONObject();
						jobj.put("voice", o);
						values.add(jobj.toString());
						final int rs = new SetOptionsRequest(ServiceStub.hiNo,
								names, values).executeWithFallback(1000);
						if (rs == 0) {
							// update my profile
							IMWrap s = IMWrap.getInstance();
							s.getClass();
							MyProfile p = ServiceStub.myProfile;
							p.setVoice("", 0);
							AppPrefs.saveMyProfile(
									VoiceShowActivity.this, p);

							AppUtils.showToast(VoiceShowActivity.this,
									R.string.action_succeed);
							setResult(Activity.RESULT_OK);
							timerHandler.post(new Runnable() {
								@Override
								public void run() {
									ActivityHelper.dismissWaitingDialog();
									finish();
								}
							});
						} else {
							saveFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			return true;
		default:

			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager am;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys change the music stream with the system volume UI shown, and the key
			// event is consumed.
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The recorder exists only after a first press; errors on release are ignored.
			if (voiceRecorder != null) {
				voiceRecorder.release();
			}
		} catch (Exception e) {
		}
	}
}
