package com.velbetro.sayhi.chatroom;

import com.parse.ParseFile;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/**
 * Applies one upload result on the UI thread.
 */
final class InfoGoodsSellActivity$3$2$1 implements Runnable {

                                                final InfoGoodsSellActivity$3$2 outer;
                                                final int statusCode;
                                                final Object result;

                                                InfoGoodsSellActivity$3$2$1(InfoGoodsSellActivity$3$2 outer, int statusCode, Object result) {
                                                    super();
                                                    this.outer = outer;
                                                    this.statusCode = statusCode;
                                                    this.result = result;
                                                }

                                                @Override
                                                public final void run() {
                                                    try {
                                                        // Status 0 means the upload is done. The result is
                                                        // stored as cq[] under this image's path before
                                                        // onImageUploaded is called. Status 886 carries an
                                                        // Integer and changes nothing.
                                                        if (statusCode == 0) {
                                                            // upload done, keep the uploaded files for this image
                                                            CategoryStore.uploadedImages.put(outer.path,
                                                                    (ParseFile[]) result);
                                                            CategoryStore.onImageUploaded(outer.outer.activity,
                                                                    outer.path);
                                                            outer.outer.activity.emojiPanel.setProgressVisible(outer.outer.activity,
                                                                    false);
                                                        } else if (statusCode == 886) {

                                                            // upload progress, not shown
                                                            ((Integer) result).intValue();

                                                        } else {

                                                            // upload failed
                                                            if (result != null && result instanceof String) {

                                                                // On failure, a String result is shown as the
                                                                // message; otherwise a generic send-failed text is
                                                                // used. Progress is turned off after success or
                                                                // failure, but not for 886 updates.
                                                                AppUtils.showToast(outer.outer.activity, (String) result);
                                                            } else {

                                                                AppUtils.showToast(outer.outer.activity, R.string.msg_status_send_failed);
                                                            }

                                                            outer.outer.activity.emojiPanel.setProgressVisible(outer.outer.activity, false);
                                                        }
                                                    } catch (Exception ex) {
                                                        // the activity may already be gone
                                                    }
                                                }

}
