/*
 * Receives the voice recorder's results and volume levels for the voice screen. A finished
 * recording is kept only when slideCancelled is true and its duration is over 1. In that case it
 * fills voiceData and duration and shows the save action; a shorter recording clears both and
 * shows a too-short warning.
 */
package com.velbetro.sayhi.profile;

import com.melrabex.chatroulette.media.VoiceManager;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

class VoiceRecordCallback implements VoiceManager.RecordCallback{

            VoiceRecordCallback(VoiceShowActivity a) {
				activity = a;
			}

			private final VoiceShowActivity activity;

			@Override
            public void onRecordComplete(final int duration, final byte[] data) {
                if (!activity.slideCancelled) {
                    return;
                }
                // The result is handed to the shared static timerHandler, so the activity's fields
                // and menu change on that handler's thread.
                VoiceShowActivity.timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (duration > 1) {
                                activity.voiceData = data;
                                activity.duration = duration;
                                activity.optionsMenu.findItem(R.id.action_save).setVisible(true);
                                activity.updateDurationView(true);
                            } else {
                                activity.voiceData = null;
                                activity.duration = 0;
                                AppUtils.showToast(activity,R.string.talk_warning_too_short);
                            }
                        } catch(final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onVolume(final int level) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // savedDrawable may be null, so any volume level that arrives while it is
                        // missing is dropped.
                        if(activity.savedDrawable!=null){
                            activity.savedDrawable.setLevel(level);
                        }
                    }
                });
            }
        }
