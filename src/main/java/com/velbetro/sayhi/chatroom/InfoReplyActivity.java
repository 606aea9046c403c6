/*
 * Lets the user write a reply, or a sign-up message, to an InfoPost passed in the launching
 * intent. The intent supplies the topic type ("chrl.dt"), the post ("chrl.dt2") and an optional
 * title ("chrl.dt3"); the title switches on sign-up mode, which changes the input hint and the
 * publish label. Publishing sends an InfoReply through InfoLoader; on success it raises the reply
 * count of matching posts in AppData.myPosts and InfoBoard.posts and returns the reply to the
 * caller. The back key closes the emoji panel before leaving the screen.
 */
package com.velbetro.sayhi.chatroom;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.data.remote.InfoLoader;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.renlevik.infoboard.InfoBoard;
import com.velbetro.sayhi.AppData;
import com.velbetro.sayhi.ChatMedia;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.UserSession;

import common.utils.ActivityHelper;
import common.utils.UiUtils;

public class InfoReplyActivity extends SwipeActionBarActivity {
	
	InfoPost post;
	private boolean signUpMode;
	EditText input;
	private InfoLoader loader;
	private CategoryStore smileyPanel;
	private String topicType;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new InfoLoader(this);
		Intent intent = getIntent();
		topicType = intent.getStringExtra("chrl.dt");
		// The post must be present, since onCreate reads its category and publishing reads its
		// objectId.
		post=intent.getParcelableExtra("chrl.dt2");
		final View v = ThemeUtils.setContentLayout(this, R.layout.info_reply);
		if (intent.hasExtra("chrl.dt3")) {
			getSupportActionBar().setTitle(intent.getStringExtra("chrl.dt3"));
			signUpMode=true;
		}
		else
			signUpMode=false;
		final  ActionBar ab= getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		CategoryStore.setActionBarCategory(ab, post.category);
		input = (EditText) v.findViewById(R.id.et);
		if (signUpMode) {
			// In sign-up mode the hint depends on whether the post is free.
			if (post.isFree()) {
				input.setHint(R.string.info_event_reply_hint);
			} else {
				input.setHint(R.string.info_event_private_hint);
			}
		}

		// The same CategoryStore instance drives the emoji panel and is queried again in
		// onKeyDown.
		smileyPanel = new CategoryStore();
		smileyPanel.initSmileyPanel(this, findViewById(R.id.bt_emoji),
				(EditText) findViewById(R.id.et), null,
				(ViewGroup)findViewById(R.id.layout_smiley));
		// show the soft keyboard shortly after the screen is laid out
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A background thread waits 300 ms, then shows the keyboard on the UI thread;
					// any failure is ignored.
					Thread.sleep(300);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								UiUtils.showSoftKeyboard(InfoReplyActivity.this, input);
							} catch (Exception e) {
							}
						}

					});

				} catch (Exception e) {
				}
			}
		}).start();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.info_publish, menu);

		if (signUpMode) {
			final MenuItem mi = menu.findItem(R.id.action_publish);
			mi.setTitle(R.string.info_sign_up);
		}
		ThemeUtils.tintMenuIcons(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean rt = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			ActivityHelper.finishActivity(InfoReplyActivity.this,false);
			break;
		}
		case R.id.action_publish: {
			String tx = input.getText().toString().trim();
			// Text that is empty after trimming sends nothing and falls through to the superclass
			// handling.
			if (tx.length() == 0) {
				rt = super.onOptionsItemSelected(item);
			} else {
				ChatMedia.showProgressDialog(this, R.string.info_publishing);
				// The reply is built from the post id, the current user's id, the topic type from
				// the intent, the text and the post's category.
				final InfoReply reply= new InfoReply(post.objectId,
						UserSession.getInstance().getCurrentUserId(), topicType, tx,post.category);
				loader.sendReply(reply, new ResultCallback() {
							@Override
							public void onResult(final int value, final Object object) {

								ChatMedia.dismissProgressDialog();
								if (value == 0) {
									UiUtils.showToast(InfoReplyActivity.this, R.string.action_succeed);
									if (AppData.myPosts != null) {
										// Each list is updated only if it holds an entry equal to
										// post by indexOf, so a post present in both lists gets
										// its counter raised by one in each.
										int weit = AppData.myPosts.indexOf(post);
										if (weit >= 0) {
											AppData.myPosts.get(weit).replyCount++;
										}
									}
									if (InfoBoard.posts != null) {
										int weit = InfoBoard.posts.indexOf(post);
										if (weit >= 0) {
											InfoBoard.posts.get(weit).replyCount++;
										}
									}
									// The sent reply goes back under "chrl.dt" with RESULT_OK
									// before the screen closes.
									Intent intent = new Intent();
									intent.putExtra("chrl.dt", reply);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									// A String result from the loader is shown as the error;
									// otherwise a generic send-failed message is shown.
									if (object != null
											&& object instanceof String)
										UiUtils.showToast(InfoReplyActivity.this, (String) object);
									else
										UiUtils.showToast(InfoReplyActivity.this, R.string.msg_status_send_failed);
								}

							}

						});

			}
			break;
		}
		default:
			rt = super.onOptionsItemSelected(item);
		}
		return rt;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back first closes an open emoji panel and consumes the key; a second back reaches
			// the superclass.
			if (this.smileyPanel.isSmileyPanelShown()) {
				this.smileyPanel.hideSmileyPanel();
				return true;
			}
			break;
		}
		default:
		}

		return super.onKeyDown(keyCode, event);
	}
}
