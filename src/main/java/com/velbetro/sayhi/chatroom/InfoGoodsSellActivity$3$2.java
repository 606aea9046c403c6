package com.velbetro.sayhi.chatroom;

import com.melrabex.chatroulette.base.ResultCallback;

/**
 * Upload callback that keeps the path which started it, so results for several images stay apart.
 */
final class InfoGoodsSellActivity$3$2 implements ResultCallback {

                                final InfoGoodsSellActivity$3 outer;
                                final String path;

                                InfoGoodsSellActivity$3$2(InfoGoodsSellActivity$3 outer, String path) {
                                    super();
                                    this.outer = outer;
                                    this.path = path;
                                }

                                @Override
                                public final void onResult(int statusCode, Object result) {
                                    // Each result is handed to the UI thread, whichever thread
                                    // onResult is called on.
                                    outer.activity.runOnUiThread(new InfoGoodsSellActivity$3$2$1(this, statusCode, result));

                                }
}
