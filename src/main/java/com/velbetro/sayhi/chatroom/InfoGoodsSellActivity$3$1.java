package com.velbetro.sayhi.chatroom;

import android.view.View;

import com.velbetro.sayhi.R;

/**
 * Runs on the UI thread once a picked image path is resolved.
 */
final class InfoGoodsSellActivity$3$1 implements Runnable {

                                    final InfoGoodsSellActivity$3 outer;
                                    final String path;

                                    InfoGoodsSellActivity$3$1(InfoGoodsSellActivity$3 outer, String path) {
                                        super();
                                        this.outer = outer;
                                        this.path = path;
                                    }

                                    @Override
                                    public final void run() {
                                        // addImagePath returns the new count. For example, the
                                        // fourth image returns 4 and hides the add button,
                                        // matching the under-4 check in onClick.
                                        if (outer.activity.addImagePath(path) == 4) {
                                            outer.activity.findViewById(
                                                    R.id.add_image).setVisibility(View.GONE);
                                        }

                                        CategoryStore.addImageView(outer.activity, path, outer.activity);
                                        // Progress stays on while the upload runs.
                                        // InfoGoodsSellActivity$3$2$1 turns it off on success or
                                        // failure.
                                        outer.activity.emojiPanel.setProgressVisible(outer.activity, true);
                                    }
                        }
