/*
 * Binds the rows of a chat cursor to RecyclerView holders and reacts to taps on them.
 * getItemViewType picks a layout from each row's message text and whether its status is above 2.
 * onCreateViewHolder inflates that layout, stores a holder in TaggedViewHolder.tag and wires row
 * clicks to handleItemClick and long presses to showItemMenu. bindView reads the row again, types
 * the message with ProtocolParser.getMessageType and fills the holder; several branches also send
 * read receipts or start fetches whose callbacks redraw every row. Every accessor moves the one
 * shared cursor, so a value must be read right after its own moveToPosition. selectedPosition
 * carries the row chosen for dialog 1189.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import app.ui.widget.BuddyCallback;
import app.ui.widget.GroupHolder;
import app.ui.widget.ListItemHolder;
import app.ui.widget.ProfileHolder;
import app.ui.widget.ServiceAccess;

import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.Prompt;
import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ITaskCallbackGroup;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.GiftViewActivity;
import com.velbetro.sayhi.profile.ImageViewActivity2;
import com.velbetro.sayhi.profile.ProfileViewController;
import com.velbetro.sayhi.vip.VIPListActivity;

import common.customview.AvatarView;
import common.customview.BubbleImageView;
import common.customview.TaggedViewHolder;
import common.utils.AppUtils;
import common.utils.DrawableCache;
import common.utils.Navigator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the messages of a chat held in a cursor
 * (column 0: id, 1: message, 2: status, 3: time).
 */
public class ChatCursorAdapter extends RecyclerView.Adapter
		implements View.OnClickListener {


	/**
	 * Host activity, used as the context for layouts, strings and the content resolver, and to
	 * post redraws onto the UI thread from background callbacks; handleItemClick casts it to
	 * ServiceAccess for voice rows.
	 */
	final protected AppCompatActivity activity;
	/**
	 * 80 dp converted to pixels once; onCreateViewHolder uses it to make the text view of layout
	 * types 0 and 2 square.
	 */
	protected final int avatarSize;

	/**
	 * Row picked by a long press or by clicking a gift that failed or is still sending; read back
	 * through getSelectedPosition and isSelectedFailed after dialog 1189 is shown.
	 */
	private int selectedPosition;
	/**
	 * Shared read position for every method here; getItemCount replaces it with null once it is
	 * closed, after which the adapter reports no rows.
	 */
	protected Cursor cursor;
	private final LayoutInflater inflater;
	/**
	 * Created lazily on the first skinned bubble inflation and reused afterwards; while it is
	 * non-null, onCreateViewHolder skips ThemeUtils.applyChatBubble.
	 */
	private LayoutInflater cloneInflater = null;
	protected final DrawableCache imageHelper;
	/**
	 * The user's own avatar from preferences, shown on rows whose status is above 2; reloadAvatar
	 * reads it again.
	 */
	protected Drawable defaultAvatar;
	/**
	 * Bubble skin read in the constructor; inflateItemView sets it to null when inflating from the
	 * skin package throws, so later rows use the default layouts.
	 */
	protected AppPrefs.BubbleInfo skin;

	/**
	 * The user's display name from preferences, written into countView of the user's own rows.
	 */
	protected String defaultStatusText;
	private Buddy buddy;
	/**
	 * Hash of the chat partner, passed to markRecentPending and markRecentFriend to mark this
	 * conversation; stays 0 with the constructor that takes no buddy.
	 */
	private int buddyHash;
	/**
	 * Attached to the avatars of layout types 0, 1, 5, 7 and 9 and opens the profile of the
	 * account whose id is in ServiceStub.hiNo. When that buddy is not stored locally it is fetched
	 * first, and the profile opens only when the callback reports code 0 with a non-null buddy.
	 */
	private final View.OnClickListener buddyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String hiNo = ServiceStub.hiNo;
			final Buddy me = IMWrap.getInstance().getBuddyByHiNo(activity, hiNo);
			if (me == null) {
				IMWrap.getInstance().fetchAndStoreBuddy(activity, hiNo, new BuddyCallback() {
					@Override
					public void onBuddy(int returnCode, Buddy buddy) {
						if (returnCode == 0 && buddy != null) {
							Navigator.openBuddyProfileFull(activity, buddy, true, 3);
						}
					}
				});
				return;
			}
			Navigator.openBuddyProfileFull(activity, me, true, 3);
		}

	};

	/**
	 * Shared callback for the async buddy, icon and image fetches started in bindView. On code 0
	 * it redraws every row on the UI thread, so the row that started the fetch binds again and
	 * finds the new data; other codes do nothing, and exceptions from the redraw are dropped.
	 */
	private final ITaskCallback.Stub messageCallback = new ITaskCallback.Stub() {
		@Override
		public void notifyTask(int returnCode, String data) {
			if (returnCode == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				});
			}
		}
	};

	/**
	 * Moves the cursor to rowIndex, reads message, status and time, then branches on the message
	 * type: 13 prompt cards, 22 eight-avatar lists, 23 like notices, and all other types in a
	 * shared bubble layout. Most branches show a time header only when the gap to the previous row
	 * is over 480000 ms, and unread rows (status below 2) mark the conversation or send read
	 * receipts. The branch reads vh.tag as a specific holder type, so the row's view type must
	 * match its message type.
	 */
	public void bindView(TaggedViewHolder vh, final int rowIndex) {
		cursor.moveToPosition(rowIndex);

		final String msg = cursor.getString(1);

		final int type = ProtocolParser.getMessageType(msg);

		final short status = cursor.getShort(2);
		// Statuses 3 to 7 are the user's own messages, 0 to 2 incoming ones; the bubble branch
		// names 3 read, 5 sending, 6 and 7 sent, and treats any other value as failed.
		final boolean isMyMsg = (status > 2);
		long dt = cursor.getLong(3);
		// The time column may hold negative values; only its magnitude is used, so -1000 and 1000
		// give the same time.
		if (dt < 0) {
			dt = -dt;
		}
		// the time header is shown when more than 8 minutes passed since the previous message
		if (type == 13) {
			// moveToPrevious leaves the cursor on the previous row, which is why message, status
			// and time are all read before this point. Example: dt 1000000 and previous 500000
			// differ by 500000, over 480000, so the header shows; a previous time of 600000 leaves
			// 400000 and hides it. The first row has no previous one and always shows it.
			try {
				final ProfileHolder pvh = (ProfileHolder) vh.tag;
				pvh.rowIndex = rowIndex;

				if (cursor.moveToPrevious()) {
					long cdt = cursor.getLong(3);
					if (cdt < 0) {
						cdt = -cdt;
					}
					if (dt - cdt > 480000) {
						pvh.nameView.setText(AppUtils.formatSameDayTime(dt, System.currentTimeMillis()));
						pvh.nameView.setVisibility(View.VISIBLE);
					} else {
						pvh.nameView.setVisibility(View.GONE);
					}
				} else {
					pvh.nameView.setText(AppUtils.formatSameDayTime(dt, System.currentTimeMillis()));
					pvh.nameView.setVisibility(View.VISIBLE);
				}

				// The prompt draws itself into the holder. An unread prompt (status 0) sends a
				// read receipt, and only when that call returns true is the conversation marked as
				// a recent friend. The return skips the rest of the method; an exception is logged
				// and the method ends as well.
				Prompt.obtainFromRawText(msg).bindView(activity, pvh, status);
				if (status == 0 && IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
					ActivityHelper.markRecentFriend(activity.getContentResolver(), buddyHash);
				}
				return;
			} catch (Exception e) {
				Logger.logError("ChatcursoAdper", "ERROR in getView for PromptView!!", e);
			}
		} else if (type == 22) {
			// Unlike the other branches, this title always shows the row's time, with no
			// eight-minute check.
			final ListItemHolder profileHolder = (ListItemHolder) vh.tag;
			profileHolder.title.setText(AppUtils.formatSameDayTime(dt, System.currentTimeMillis()));
			profileHolder.subtitle.setText(R.string.checkout_people_nearby);

			// names and values are parsed on every bind, so a recycled holder shows this row's
			// lists.
			ProtocolParser.parseTwoLists(msg, profileHolder);
			// Number of avatar slots, eight as built by onCreateViewHolder for view type 13. The
			// per-bind callback below redraws all rows once an avatar has been fetched.
			final int v = profileHolder.avatars.length;
			final ITaskCallback.Stub refreshCallback = new ITaskCallback.Stub() {
				@Override
				public void notifyTask(int returnCode, String data) {
					if (returnCode == 0) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									notifyDataSetChanged();
								} catch (Exception e) {
								}
							}
						});
					}
				}
			};

			final IMWrap imWrap = IMWrap.getInstance();

			// Images are loaded by names[bi], while the click listeners below look buddies up by
			// values[bi].
			for (int bi = 0; bi < v; bi++) {
				ImageView iv = profileHolder.avatars[bi];
				Buddy.loadAvatar(activity, imWrap, iv, profileHolder.names[bi], 1, refreshCallback);
			}

			// An unread list marks the conversation pending without sending a read receipt.
			if (status < 2) {
				ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
			}
			// Slots 0 to 3 and 4 to 7 get listeners that each capture their own id, so values must
			// hold at least eight entries. A click opens the stored buddy's profile, or fetches
			// the buddy and opens it when the fetch returns code 0 with a result.
			for (int bi = 0; bi < 4; bi++) {
				final String id = profileHolder.values[bi];
				profileHolder.avatars[bi].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Buddy buddy = imWrap.getBuddyByHiNo(activity, id);
						if (buddy == null) {
							imWrap.fetchAndStoreBuddy(activity, id, new BuddyCallback() {
								@Override
								public void onBuddy(int returnCode, Buddy buddy) {
									if (returnCode == 0 && buddy != null) {
										Navigator.openBuddyProfileFull(activity, buddy, true, 3);
									}
								}
							});
						} else {
							Navigator.openBuddyProfileFull(activity, buddy, true, 3);
						}
					}
				});
			}

			for (int bi = 4; bi < 8; bi++) {
				final String id = profileHolder.values[bi];
				profileHolder.avatars[bi].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Buddy buddy = imWrap.getBuddyByHiNo(activity, id);
						if (buddy == null) {
							imWrap.fetchAndStoreBuddy(activity, id, new BuddyCallback() {
								@Override
								public void onBuddy(int returnCode, Buddy buddy) {
									if (returnCode == 0 && buddy != null) {
										Navigator.openBuddyProfileFull(activity, buddy, true, 3);
									}
								}
							});
						} else {
							Navigator.openBuddyProfileFull(activity, buddy, true, 3);
						}
					}
				});
			}
		} else if (type == 23) {
			try {
				// Unread like notices mark the conversation pending before anything is parsed, so
				// a parse error later in the branch does not undo it.
				if (status < 2) {
					ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
				}
				// The GroupHolder caches parsed data: childCount records which row index its tags
				// and labels belong to.
				final GroupHolder gh = (GroupHolder) vh.tag;
				if (cursor.moveToPrevious()) {
					long cdt = cursor.getLong(3);
					if (cdt < 0) {
						cdt = -cdt;
					}
					if (dt - cdt > 480000) {
						gh.header.setText(AppUtils.formatSameDayTime(dt, System.currentTimeMillis()));
						gh.header.setVisibility(View.VISIBLE);
					} else {
						gh.header.setVisibility(View.GONE);
					}
				} else {
					gh.header.setText(AppUtils.formatSameDayTime(dt, System.currentTimeMillis()));
					gh.header.setVisibility(View.VISIBLE);
				}

				// the message maps each liked picture to the ids of the users who liked it
				if (gh.childCount != rowIndex || gh.tags == null) {
					// Parsing runs only when the holder last showed a different row or was never
					// filled. Example: a holder filled for row 5 and bound to row 5 again after a
					// redraw reuses its arrays; bound to row 9 it parses again. Keys become labels
					// and each key's JSON array of ids becomes a tags list, in the order
					// JSONObject iterates its keys.
					final JSONObject ja = new JSONObject(ProtocolParser.parseWinkMsg(msg));
					final int total = ja.length();

					gh.tags = new ArrayList[total];
					gh.labels = new String[total];

					Iterator<String> keys = ja.keys();
					int i = 0;
					while (keys.hasNext()) {
						final String name = keys.next();
						final JSONArray ja2 = ja.getJSONArray(name);
						final ArrayList<String> tags = new ArrayList<>();
						final int v = ja2.length();
						for (int j = 0; j < v; ++j) {
							tags.add(ja2.getString(j));
						}
						gh.labels[i] = name;
						gh.tags[i++] = tags;
					}
				}
				// Record the row now, so the next bind of this row can skip the parse.
				gh.childCount = rowIndex;
				// Eight slots are walked, so the layout must give gh.children at least eight
				// entries. Slots beyond the number of labels are hidden; a slot that is still a
				// ViewStub stays as it is, since it shows nothing until inflated.
				for (int i = 0; i < 8; ++i) {
					if (i >= gh.labels.length) {
						if (gh.children[i] instanceof ViewStub) {
							// a stub that was never inflated stays invisible
						} else {
							gh.children[i].setVisibility(View.GONE);
						}
						continue;
					}
					if (gh.children[i] instanceof ViewStub) {
						// A stub is inflated the first time its slot is needed and replaced in
						// gh.children by the real view, so later binds only make it visible again;
						// its listeners are attached once here.
						gh.children[i] = ((ViewStub) gh.children[i]).inflate();
						final int slot = i;
						// Reads gh.tags at click time, so it follows whichever row the holder
						// shows then: one liker opens that buddy's profile if stored locally,
						// several open the list of their ids.
						gh.children[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (gh.tags[slot].size() == 1) {
									Buddy b = IMWrap.getInstance().getBuddyByHiNo(activity, gh.tags[slot].get(0));
									if (b != null) {
										Navigator.openBuddyProfile(activity, b);
									}
								} else {
									ActivityHelper.openVipList(activity, false, gh.tags[slot], activity.getString(R.string.zan_got_new_likes));
								}
							}
						});

						// The first child of the slot's last child is the picture; clicking it
						// shows the picture large only when its label is in the user's hobby list.
						// The profile comes from ServiceStub.myProfile, then preferences, and when
						// both are null the profile is loaded and the click ends.
						View v = ((ViewGroup) ((ViewGroup) gh.children[i]).getChildAt(
								((ViewGroup) gh.children[i]).getChildCount() - 1)).getChildAt(0);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (gh.labels == null)
									return;
								IMWrap.getInstance();
								UserProfile p = ServiceStub.myProfile;
								if (p == null) {
									p = AppPrefs.getMyProfile(activity);
								}
								if (p == null) {
									ProfileViewController.loadMyProfile(activity, true);
									return;
								}
								final List<String> urls = p.getHobbyList();
								if (urls == null)
									return;
								String key = gh.labels[slot];
								final int idx = urls.indexOf(key);
								if (idx == -1)
									return;

								ProfileViewController.showLargeImage(activity, key, urls, "urpo");
							}
						});

					} else {
						gh.children[i].setVisibility(View.VISIBLE);
					}

					// Each slot's last child holds the picture at index 0 and the text at index 1.
					ViewGroup childView = (ViewGroup) gh.children[i];
					ViewGroup last = (ViewGroup) childView.getChildAt(childView.getChildCount() - 1);
					final List<String> idlist = gh.tags[i];
					// The text names the first id in the list. Example: three likers give the
					// multiple-likers string with that name and "2". When the first buddy is not
					// stored locally it is fetched and the text is set on the redraw that follows.
					final Buddy friend = IMWrap.getInstance().getBuddyByHiNo(activity, idlist.get(0));
					if (friend == null) {
						IMWrap.getInstance().fetchBuddyWithCallback(activity, idlist.get(0), messageCallback);
					} else {
						String s;
						if (idlist.size() == 1) {
							s = activity.getString(R.string.zan_system_msg_one, friend.getAccountName());
						} else {
							s = activity.getString(R.string.zan_system_msg_multiple, friend.getAccountName(),
									String.valueOf(idlist.size() - 1));
						}
						((TextView) last.getChildAt(1)).setText(s);
					}

					final String name = gh.labels[i];
					// The picture is taken from the bitmap cache under a temp file name; otherwise
					// it is decoded from the file under picDir, but only when the name resolves
					// inside that directory, and a decoded bitmap is cached. A missing file starts
					// an async fetch that redraws the rows; an outside name leaves the image view
					// as it is.
					final String uhpName = ProtocolParser.makeTempFileName(name);
					final ImageView uhpView = (ImageView) last.getChildAt(0);

					BufferedInputStream uhpStream = null;
					try {
						final String uhpFullName = AppConfig.picDir + name;
						Bitmap b = ServiceStub.getCachedBitmap(uhpName);
						if (b == null && isInsideDir(AppConfig.picDir, name)) {
							uhpStream = new BufferedInputStream(new FileInputStream(new File(uhpFullName)));
							b = BitmapFactory.decodeStream(uhpStream);
							if (b != null) {
								ServiceStub.cacheBitmap(uhpName, b);
							}
						}
						if (b != null) {
							AvatarView d = new AvatarView(activity, b, false, -1);
							uhpView.setImageDrawable(d);
						}
					} catch (FileNotFoundException e) {
						IMWrap.getInstance().fetchPluginIconAsync(activity, "uhp", name, messageCallback);
					} finally {
						// Closes the file stream on every path, including decode failures, and
						// drops any error from close.
						try {
							if (uhpStream != null) {
								uhpStream.close();
							}
						} catch (Exception e2) {

						}
					}
				}

			} catch (Exception e) {
				// Any exception in the like branch is logged and the row is left partly bound.
				Logger.logException("ChatcursoAdper", e);
			}

		} else {
			// The local nameView is holder.msgView, which shows delivery status, while
			// holder.nameView holds the time header.
			final ActivityHelper.ViewHolder holder = (ActivityHelper.ViewHolder) vh.tag;
			final TextView nameView = holder.msgView;
			if (cursor.moveToPrevious()) {
				long cdt = cursor.getLong(3);
				if (cdt < 0) {
					cdt = -cdt;
				}
				if (dt - cdt > 480000) {
					holder.nameView.setText(AppUtils.formatSameDayTime(dt, System.currentTimeMillis()));
					holder.nameView.setVisibility(View.VISIBLE);
				} else {
					holder.nameView.setVisibility(View.GONE);
				}
			} else {
				holder.nameView.setText(AppUtils.formatSameDayTime(dt, System.currentTimeMillis()));
				holder.nameView.setVisibility(View.VISIBLE);
			}

			// Picture rows (3) and animation rows (12) hide the count view; all other types show
			// it.
			if (type != 3 && type != 12) {
				if (holder.countView != null) {
					holder.countView.setVisibility(View.VISIBLE);
				}
			} else if (holder.countView != null) {
				if (holder.countView.getVisibility() == View.VISIBLE)
					holder.countView.setVisibility(View.GONE);
			}
			// The user's own rows show the display name and a status text; incoming rows show the
			// partner's name and hide the status view.
			if (isMyMsg) {
				if (holder.countView != null) {
					holder.countView.setText(defaultStatusText);
				}
				if (status == 3) {
					nameView.setText(activity.getString(R.string.msg_status_read));
				} else if (status == 6) {
					nameView.setText(activity.getString(R.string.msg_status_sent));
				} else if (status == 5) {
					nameView.setText(activity.getString(R.string.msg_status_sending));
				} else if (status == 7) {
					nameView.setText(activity.getString(R.string.msg_status_sent));
				} else {
					nameView.setText(activity.getString(R.string.msg_status_send_failed));
				}
				nameView.setVisibility(View.VISIBLE);
			} else {
				if (holder.countView != null) {
					holder.countView.setText(buddy.getAccountName());
				}
				if (nameView != null) {
					nameView.setVisibility(View.GONE);
				}
			}

			// Each case sets the avatar (own or partner) and the content. The common unread rule
			// is: status below 2 sends a read receipt, and only when that returns true is the
			// conversation marked pending; cases 8, 11, 6 and 21 mark it pending without a
			// receipt.
			TextView tv = holder.timeView;
			switch (type) {
				case 3:
					final String filePath = ProtocolParser.getPicSmallFilePath(msg);
					if (isMyMsg) {
						Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
					} else {
						buddy.showAvatar(activity, holder.avatarView);
					}

					// The bubble shows the small copy of the picture, loaded through the drawable
					// cache.
					holder.bubbleView.setImageDrawable(imageHelper.getDrawable2(filePath));

					if (status < 2 && IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}
					break;

				case 0:
					tv.setText(AppUtils.translateText(activity, msg));

					if (isMyMsg) {
						Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
					} else {
						buddy.showAvatar(activity, holder.avatarView);
					}
					if (status < 2 && IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}

					// Clears any icon left in the text view by a recycled row of another type.
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					break;
				case 8:
					// Shout rows always show the partner's cached avatar, even for the user's own
					// messages.
					buddy.loadCachedAvatar(activity, holder.avatarView);
					tv.setText(ProtocolParser.parseShoutMsg(activity, msg));

					if (status < 2) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					break;
				case 18:
					try {
						// The message splits into three parts: part 0 names the group
						// (handleItemClick looks it up), part 1 is the icon file, part 2 the text.
						String[] ss = ProtocolParser.splitThreeParts(msg);
						if (isMyMsg) {
							Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
						} else {
							buddy.showAvatar(activity, holder.avatarView);
						}
						tv.setText(ss[2]);

						if (status < 2 && IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
							ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
						}

						String icon = ss[1];
						// An icon name that is empty or resolves outside picDir falls back to the
						// default group image. A missing icon file is fetched to iconFile and the
						// rows are redrawn when it arrives.
						if (icon != null && icon.length() > 0 && isInsideDir(AppConfig.picDir, icon)) {
							final String iconFile = AppConfig.picDir + icon;
							Drawable d = imageHelper.loadCircleDrawable(activity, iconFile);
							if (d == null) {
								IMWrap.getInstance().fetchRemoteImage("gp-phs", icon, iconFile,
										new ITaskCallback.Stub() {
											@Override
											public void notifyTask(int returnCode, String data) {
												if (returnCode == 0) {
													activity.runOnUiThread(new Runnable() {
														public void run() {
															try {
																notifyDataSetChanged();
															} catch (Exception e) {
															}
														}
													});
												}
											}
										});
							} else {
								tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
							}
						} else {
							tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
									ThemeUtils.getDrawableOrNull(activity, R.drawable.zgroup_img_default), null);
						}
					} catch (Exception error) {
						Logger.logError("ChatcursoAdper", "ERROR", error);
					}
					break;
				case 11: {
					tv.setText(activity.getText(R.string.please_update_to_see));
					buddy.showAvatar(activity, holder.avatarView);
					if (status < 2) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}

					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					break;
				}
				case 21: {
					String n = "";
					// The payload is split at "_": a first part of "rl" carries a buddy id in the
					// second part, "ru" is formatted as a VIP rank, and anything else gets the
					// update notice. Example: "rl_12" looks up id "12"; if it is not stored, the
					// name stays empty and the buddy is fetched, then the rows redraw.
					String[] ss = ProtocolParser.parseWinkMsg(msg).split("_");
					if (ss[0].equals("rl")) {
						Buddy b = IMWrap.getInstance().getBuddyByHiNo(activity, ss[1]);
						if (b == null) {
							IMWrap.getInstance().fetchAndStoreBuddy(activity, ss[1], new BuddyCallback() {
								@Override
								public void onBuddy(int returnCode, Buddy result) {
									if (returnCode == 0 && result != null) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												try {
													notifyDataSetChanged();
												} catch (Exception e) {
												}
											}
										});
									}
								}
							});
						} else {
							n = b.getAccountName();
						}
						tv.setText(activity.getString(R.string.system_msg_vip_status_changed, n,
								activity.getString(R.string.vip)) + "\n"
								+ activity.getString(R.string.click_to_see_detail));
					} else if (ss[0].equals("ru")) {
						tv.setText(ProtocolParser.formatVipRank(activity, ss));
					} else {
						tv.setText(activity.getText(R.string.please_update_to_see));
					}

					buddy.showAvatar(activity, holder.avatarView);
					// The row index is stored on the avatar so that onClick can find this row's
					// message again.
					holder.avatarView.setTag(Integer.valueOf(rowIndex));

					if (status < 2) {
						// An unread VIP notice also empties the shared VIPListActivity.buddyList.
						VIPListActivity.buddyList.clear();
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}

					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				break;
				case 2: {
					// The static play icon sits right of the text for the user's own clips and
					// left for incoming ones; handleItemClick swaps it for the animated one while
					// playing.
					final Drawable d = ThemeUtils.getDrawableOrNull(
									activity,
									R.drawable.chat_audio_play_static);
					if (isMyMsg) {

						Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					} else {
						buddy.showAvatar(activity, holder.avatarView);
						tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
					}
					tv.setText(ProtocolParser.parseRecorderDuration(msg));

					if (status < 2 &&
							IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}
				}
				break;
				case 1:
					if (isMyMsg) {
						Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
					} else {
						buddy.showAvatar(activity, holder.avatarView);
					}
					// The gift name is the message from index 5; a message shorter than that makes
					// substring throw, which is logged, and the whole message is used.
					String giftName = msg;
					try {
						giftName = msg.substring(5);
					} catch (Exception error) {
						Logger.logError("protocol", "ERROR in parseGiftName!", error);
					}
					Gift.applyIconToView(tv, isMyMsg, giftName);
					if (isMyMsg) {
						// Status 4 appends the failure text to the user's own gift.
						if (status == 4) {
							tv.setText(activity.getString(R.string.you_send_gift)
									+ activity.getString(R.string.send_failed));
						} else {
							tv.setText(activity.getString(R.string.you_send_gift));
						}
					} else {
						tv.setText(activity.getString(R.string.you_receive_gift, buddy.getAccountName()));
					}

					if (status < 2 && IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}
					break;

				case 6:
					tv.setText(ProtocolParser.parseSystemMsg(msg));
					buddy.showAvatar(activity, holder.avatarView);
					if (status < 2) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					break;
				case 10:
					buddy.showAvatar(activity, holder.avatarView);
					// The game invite text is built from the message, the sender side and the
					// row's time.
					tv.setText(ProtocolParser.describeGameInvite(activity, msg, isMyMsg, dt));
					if (status < 2 && IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					break;

				case 15:
				{

					String fileKey = ProtocolParser.parseTextMsg(msg);
					// The key is the text after the first '_'; with no '_' indexOf gives -1 and
					// the whole string is kept. Example: "a_b" gives "b".
					String key = fileKey.substring(fileKey.indexOf('_') + 1);
					String fileName = ProtocolParser.thumbFileName(key);
					String filePathMid = AppConfig.picDir + fileName;

					// With a thumbnail on disk, the bubble shows it with the number parsed from
					// the end of the message. Otherwise a placeholder video image is shown and the
					// thumbnail is fetched into the same path, and the rows are redrawn on
					// success.
					if (new File(filePathMid).exists()) {
						Drawable d = imageHelper.loadVideoDrawable(activity, filePathMid,
								ProtocolParser.parseLastNumber(msg), isMyMsg);
						if (isMyMsg) {
							Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
						} else {
							buddy.showAvatar(activity, holder.avatarView);
						}
						holder.bubbleView.setImageDrawable(d);
					} else {

						holder.bubbleView.setImageDrawable(
								ThemeUtils.getDrawableOrNull(activity, R.drawable.zimg_video));

						final String[] fr = ProtocolParser.parseBucket(fileKey);

						if (isMyMsg) {
							Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
						} else {
							buddy.showAvatar(activity, holder.avatarView);
						}
						IMWrap.getInstance().fetchRemoteImage(fr[0], fr[1], filePathMid, messageCallback);
					}

					if (status < 2 && IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
						ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
					}

				}
				break;
				case 12:
					// Animation rows carry no text; bindAnimShow fills the view below.
					tv.setText("");

					if (isMyMsg) {
						Buddy.setAvatarOrDefault(activity, holder.avatarView, defaultAvatar);
					} else {
						buddy.showAvatar(activity, holder.avatarView);
					}
					if (status < 2) {

						if (IMWrap.getInstance().sendReadReceipt(activity, buddy.getId())) {
							ActivityHelper.markRecentPending(activity.getContentResolver(), buddyHash);
						}
						final int c = cursor.getCount();
						// an unread animation is played only when it is among the last messages
						if (rowIndex < c) {
							// Only the last two rows of the cursor play an unread animation.
							// Example: with 10 rows, rows 8 and 9 open it; row 7 does not.
							if (rowIndex > c - 3) {
								ActivityHelper.openAnimShow(activity, msg);
							}
						}
					}
					ActivityHelper.bindAnimShow(activity, tv, msg);
					break;
				default:
					break;
			}

		}

	}

	/**
	 * Reads the holder's position at click time, since rows can move after binding; -1 means the
	 * holder is no longer bound. The message type chooses the action: voice playback, picture or
	 * gift views, group or buddy profiles, prompt answers, downloads, animations, VIP lists or
	 * video.
	 */
	public void handleItemClick(final TaggedViewHolder holder) {
		final AppCompatActivity activity = this.activity;

		final int position = holder.getAdapterPosition();
		if (position == -1) {
			return;
		}

		final String msg = getMessageAt(position).toString();
		final int type = ProtocolParser.getMessageType(msg);
		switch (type) {

			case 2: {
				final ServiceAccess access = (ServiceAccess) activity;
				final VoiceManager am = access.getContactService();
				final SoundPlayer sm = access.getMediaService();
				final TextView tv = ((ActivityHelper.ViewHolder) holder.tag).timeView;
				final Drawable d = ThemeUtils.getDrawableOrNull(activity, R.drawable.chat_audio_play_static);
				// True for the user's own messages, which controls the icon side like in bindView.
				final boolean isMyMsg = isReceivedAt(position);

				// The animated play drawable; the resource must be an AnimationDrawable or this
				// cast throws.
				final AnimationDrawable spd = (AnimationDrawable) ThemeUtils.getDrawableOrNull(activity, R.drawable.chat_audio_play);

				// Three cases: nothing playing starts this clip; this row playing (play tag equals
				// position) stops it; another clip playing is stopped and this one started. The
				// play tag is the row position passed to play.
				if (!am.isPlaying()) {

					if (isMyMsg) {
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null, spd, null);
					} else {
						tv.setCompoundDrawablesWithIntrinsicBounds(spd, null, null, null);
					}
					spd.start();
					String voiceFileName = ProtocolParser.parseRecorderLink(msg);
					String path = AppConfig.recDir + voiceFileName;
					am.play(path, new VoiceManager.PlayCallback() {

						@Override
						public void onComplete(boolean unRead) {
							// The static icon comes back when playback completes, and a completion
							// sound plays when the callback reports the clip as unread.
							if (isMyMsg) {
								tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
							} else {
								tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
							}
							if (unRead) {
								sm.playCompleteSound();
							}
						}
					}, position);

				} else if (am.getPlayTag() == position) {
					// Stops this row's clip and puts the static icon back.
					am.stopPlaying();
					if (isMyMsg) {
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					} else {
						tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
					}
				} else {
					// Stops the other clip before starting this one.
					am.stopPlaying();

					String voiceFileName = ProtocolParser.parseRecorderLink(msg);
					if (isMyMsg) {
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null, spd, null);
					} else {
						tv.setCompoundDrawablesWithIntrinsicBounds(spd, null, null, null);
					}
					spd.start();
					String path = AppConfig.recDir + voiceFileName;
					am.play(path, new VoiceManager.PlayCallback() {
						@Override
						public void onComplete(boolean unRead) {
							if (isMyMsg) {
								tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
							} else {
								tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
							}
							if (unRead) {
								sm.playCompleteSound();
							}
						}

					}, position);
				}
			}
			break;

			case 3: {
				// Opens the picture viewer on the full file under picDir, passing the row's raw
				// time and file name; the result comes back under request code 1232.
				final Intent i = new Intent(activity, ImageViewActivity2.class);
				String fnn = ProtocolParser.parsePicFileName(msg);
				i.setData(Uri.parse(AppConfig.picDir + fnn));
				i.putExtra("chrl.dt", getTimeAt(position));
				i.putExtra("chrl.dt3", fnn);
				this.activity.startActivityForResult(i, 1232);
				break;
			}
			case 1: {
				Cursor c = cursor;
				c.moveToPosition(position);
				short status = c.getShort(2);
				// Gifts that failed (4) or are still sending (5) open the row menu instead of the
				// gift view.
				final boolean failed = (status == 4 || status == 5);
				if (!failed) {
					String giftLink = msg;
					try {
						// Here the gift link is the message from index 4; a shorter message is
						// logged and used whole.
						giftLink = msg.substring(4);
					} catch (Exception error) {
						Logger.logError("protocol", "ERROR in parseGiftSmallFileName", error);
					}
					String giftDir = ActivityHelper.giftDir;

					final Intent intent = new Intent(activity, GiftViewActivity.class);
					intent.putExtra("chrl.dt", giftLink);

					activity.startActivity(intent);
				} else {
					selectedPosition = position;
					activity.showDialog(1189);
				}
			}
			break;
			case 18: {

					final String[] ca = ProtocolParser.splitThreeParts(msg);
					// Looks the group up locally by part 0; otherwise it fetches the group profile
					// and opens whatever group the callback receives. The multi-group callback is
					// left empty.
					Group group = IMWrap.getInstance().getGroupByName(activity, ca[0]);

					if (group == null) {
						IMWrap.getInstance().getGroupProfileById(activity, ca[0], new ITaskCallbackGroup.Stub() {

							@Override
							public void notifyGroups(int returnCode, List<Group> groups, String data) {
							}

							@Override
							public void notifyGroup(int returnCode, Group group, String data) {
								Navigator.openGroupProfile(activity, group, 6);
							}
						});
					} else {
						Navigator.openGroupProfile(activity, group, 6);
					}

				}
				break;
			case 13:
				// The prompt handles its own click and gets the adapter, so it can redraw the rows
				// through refresh.
				Prompt.obtainFromRawText(msg).onClick(activity, buddy.getId(), position, this);
				break;
			case 11:
				// Starts or stops the download of the package named in this call.
				ActivityHelper.toggleApkDownload(activity, "com.velbetro.sayhi");
				break;
			case 12:
				ActivityHelper.openAnimShow(activity, msg);
				break;
			case 21:
				ActivityHelper.openVipList(activity, true, null, null);
				break;

			case 15:
				// Video ids come from the message's bucket pair, with "_v" appended to the second
				// part for both id arguments.
				String[] fr = ProtocolParser.parseBucket(msg);
				ActivityHelper.openVideoView(activity, fr[0],
						fr[1] + "_v",
						fr[1] + "_v", ProtocolParser.parseLastNumber(msg));
				break;
			default:
				break;
		}
	}

	public void showItemMenu(TaggedViewHolder vh, final int position)
	{
		// Long press on any row: remember the row and show dialog 1189; the holder argument is not
		// read.
		selectedPosition = position;
		activity.showDialog(1189);
	}

	/** True when the message at the position was sent by the user. */
	public boolean isReceivedAt(final int position) {
		// Moves the shared cursor, like every other accessor here.
		final Cursor c = cursor;
		c.moveToPosition(position);
		return c.getShort(2) > 2;
	}

	public void reloadAvatar() {
		// Rows show the new avatar only when they are bound again.
		defaultAvatar = AppPrefs.getAvatarBitmap(activity);
	}

	/**
	 * Only the avatar of the given buddy is used: when it is non-null and differs from the stored
	 * one, the stored partner takes it, and its cached drawable is recycled and dropped.
	 */
	public void updateBuddy(Buddy buddy) {
		String url = buddy.getAvatar();
		if (url != null && !url.equals(this.buddy.getAvatar())) {
			this.buddy.setAvatar(url);
			final AvatarView cd = this.buddy.cachedDrawable;
			if (cd != null) {
				cd.recycle();
				this.buddy.cachedDrawable = null;
			}
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Only status 4 counts as failed here, so a row still sending (5) returns false.
	 */
	public boolean isSelectedFailed() {
		final Cursor c = cursor;
		c.moveToPosition(selectedPosition);
		return (c.getShort(2) == 4);
	}

	/** Keeps the list scrolled to the end and toggles the empty view. */
	class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
		private final RecyclerView recyclerView;
		private final LinearLayoutManager layoutManager;
		private View emptyView;

		/**
		 * Needs a LinearLayoutManager on the list, as the constructor casts to it.
		 */
		public EmptyViewObserver(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

		}

		/**
		 * Only onChanged is overridden, and the shown methods of this adapter notify only through
		 * notifyDataSetChanged. The list scrolls to the end when the last visible row is within
		 * two of the end. Example: with 20 rows, a last visible row of 18 scrolls to 19, while 17
		 * stays put.
		 */
		@Override
		public void onChanged() {
			final int c = getItemCount();

			if (layoutManager.findLastVisibleItemPosition() >= c - 2)
				recyclerView.scrollToPosition(c - 1);
			try {
				// The empty view is looked up once by android.R.id.empty and shown only when there
				// are no rows and a cursor is set.
				if (c == 0) {
					if (cursor != null) {
						if (emptyView == null)
							emptyView = activity.findViewById(android.R.id.empty);
						if (emptyView != null)
							emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// When rows appear, a visible empty view fades out and is set to gone.
					if (emptyView != null && emptyView.getVisibility() != View.GONE) {
						emptyView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
						emptyView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				Logger.logException("ChatcursoAdper", e);
			}
		}

	}

	/**
	 * Sets no chat partner, so buddy stays null and buddyHash 0.
	 */
	protected ChatCursorAdapter(AppCompatActivity activity, RecyclerView recyclerView) {
		super();
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		imageHelper = new DrawableCache(activity);
		defaultAvatar = AppPrefs.getAvatarBitmap(activity);
		skin = AppPrefs.getBubble(activity);
		defaultStatusText = AppPrefs.getDisplayName(activity);

		// Stable ids come from column 0 of the cursor through getItemId.
		setHasStableIds(true);
		registerAdapterDataObserver(new EmptyViewObserver(recyclerView));
		avatarSize = AppUtils.dpToPx(activity, 80);
	}

	/**
	 * Sets up the adapter for a chat with the given buddy; the buddy's hash keys this conversation
	 * in markRecentPending and markRecentFriend.
	 */
	public ChatCursorAdapter(final AppCompatActivity activity, final Buddy buddy, RecyclerView recyclerView) {
		super();
		this.activity = activity;
		defaultAvatar = AppPrefs.getAvatarBitmap(activity);
		this.buddy = buddy;
		this.inflater = activity.getLayoutInflater();
		imageHelper = new DrawableCache(activity);
		skin = AppPrefs.getBubble(activity);

		buddyHash = buddy.hashCode();
		defaultStatusText = AppPrefs.getDisplayName(activity);
		setHasStableIds(true);
		registerAdapterDataObserver(new EmptyViewObserver(recyclerView));
		avatarSize = AppUtils.dpToPx(activity, 80);
	}

	public Cursor getCursor() {
		return cursor;
	}

	/** Redraws the rows, e.g. after a prompt was answered. */
	public void refresh() {
		notifyDataSetChanged();
	}

	public String getMessageAt(final int position) {
		cursor.moveToPosition(position);
		return cursor.getString(1);
	}

	public short getStatusAt(final int position) {
		final Cursor c = cursor;
		c.moveToPosition(position);
		return c.getShort(2);
	}

	public long getTimeAt(final int position) {
		final Cursor c = cursor;
		c.moveToPosition(position);
		return c.getLong(3);
	}

	/**
	 * Handing back the current cursor returns null and redraws nothing. Otherwise the new cursor,
	 * which may be null, replaces the old one, all rows are redrawn, and the old cursor is
	 * returned to the caller. Exceptions are logged and give null.
	 */
	public Cursor swapCursor(final Cursor cursor) {
		try {
			final Cursor old = this.cursor;
			if (cursor == old) {
				return null;
			}
			this.cursor = cursor;
			if (cursor != null) {
				notifyDataSetChanged();
			} else {
				notifyDataSetChanged();
			}
			return old;
		} catch (Exception e) {
			Logger.logException("ChatcursoAdper", e);
		}
		return null;
	}


	/**
	 * A closed cursor is dropped here, so the list shows no rows until swapCursor sets a new one.
	 */
	@Override
	public int getItemCount() {
		if (cursor == null || cursor.isClosed()) {
			cursor = null;
			return 0;
		}
		return cursor.getCount();
	}

	/**
	 * Gives 0 when there is no cursor or the position is out of range.
	 */
	@Override
	public long getItemId(int position) {
		return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : 0;
	}

	/**
	 * The type returned here is the one onCreateViewHolder switches on, derived from the message
	 * text and whether the status is above 2.
	 */
	@Override
	public int getItemViewType(int position) {
		final Cursor c = cursor;
		c.moveToPosition(position);
		return ActivityHelper.getMessageViewType(c.getString(1), c.getShort(2) > 2);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindView((TaggedViewHolder) viewHolder, position);
	}

	/**
	 * Handles avatar taps on layout types 2, 3, 6, 8, 10 and 11. For a system account it needs the
	 * row index tag set by the type 21 bind: an "rl" notice opens that buddy's profile, other
	 * message types open the partner's profile. Any other partner's profile opens with 7 instead
	 * of 3.
	 */
	@Override
	public void onClick(View view) {
		view.getId();
		if (buddy.isSystemAccount()) {
			if (view.getTag() == null) {
				return;
			}
			final String msg = getMessageAt((Integer) view.getTag());
			if (ProtocolParser.getMessageType(msg) == 21) {
				final AppCompatActivity activity = this.activity;
				final String[] ss = ProtocolParser.parseWinkMsg(msg).split("_");
				if (ss[0].equals("rl")) {
					final Buddy b = IMWrap.getInstance().getBuddyByHiNo(activity, ss[1]);
					if (b != null) {
						Navigator.openBuddyProfile(activity, b);
					}
				} else if (ss[0].equals("ru")) {
				}
			} else {
				Navigator.openBuddyProfileFull(activity, buddy, true, 3);
			}
		} else {
			Navigator.openBuddyProfileFull(activity, buddy, true, 7);
		}
	}

	/**
	 * View types 0, 1, 5, 7 and 9 build the user's side, and 2, 3, 6, 8, 10 and 11 the partner's
	 * side. 9 and 10 are picture bubbles; 4 is a prompt card, 13 an eight-avatar list, and 14 a
	 * like notice. Any other type yields a null holder with no listeners.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		TaggedViewHolder thv;
		View v = null;
		final AppCompatActivity activity = this.activity;
		switch (type) {
			case 0:
			case 1:
			case 5:
			case 7:
			case 9:
			{
				final ActivityHelper.ViewHolder holder = new ActivityHelper.ViewHolder();
				// Picture bubble on the user's side, with bubble direction 2; timeView is left
				// unset.
				if (type == 9) {
					v = inflateItemView(true, parent, true);
					View tmpTitle = v.findViewById(android.R.id.title);
					if (tmpTitle != null) {
						holder.countView = (TextView) (tmpTitle);
					}
					final BubbleImageView cv = v.findViewById(android.R.id.text1);
					holder.bubbleView = cv;
					cv.setBubbleDirection(2);
					holder.msgView = v.findViewById(android.R.id.text2);
					holder.avatarView = v.findViewById(android.R.id.icon);
					holder.nameView = v.findViewById(android.R.id.icon2);
				} else {
					v = inflateItemView(true, parent, false);
					View tmpTitle = v.findViewById(android.R.id.title);
					if (tmpTitle != null) {
						holder.countView = (TextView) (tmpTitle);
					}
					TextView tv = v.findViewById(android.R.id.text1);
					holder.timeView = tv;

					holder.msgView = v.findViewById(android.R.id.text2);
					holder.avatarView = v.findViewById(android.R.id.icon);
					holder.nameView = v.findViewById(android.R.id.icon2);
					// Type 0 hides the count view and gets a square text view; type 1 keeps its
					// auto-link setting, and the others turn link detection off.
					if (type == 0) {
						if (holder.countView != null) {
							holder.countView.setVisibility(View.GONE);
						}
						tv.setWidth(avatarSize);
						tv.setHeight(avatarSize);
					} else if (type != 1) {
						tv.setAutoLinkMask(0);
					}
					if (cloneInflater == null) ThemeUtils.applyChatBubble(activity, holder, true);
				}
				holder.avatarView.setOnClickListener(buddyClickListener);

				thv = new TaggedViewHolder(v);
				thv.tag = holder;
			}
			break;
			case 2:
			case 3:
			case 6:
			case 8:
			case 10:
			case 11: {
				final ActivityHelper.ViewHolder holder = new ActivityHelper.ViewHolder();

				// Picture bubble on the partner's side, with bubble direction 1 and the adapter as
				// avatar click handler.
				if (type == 10) {
					v = inflateItemView(false, parent, true);
					View tmpTitle = v.findViewById(android.R.id.title);
					if (tmpTitle != null) {
						holder.countView = (TextView) (tmpTitle);
					}
					final BubbleImageView cv = v.findViewById(android.R.id.text1);
					holder.bubbleView = cv;
					cv.setBubbleDirection(1);
					holder.msgView = v.findViewById(android.R.id.text2);
					holder.avatarView = v.findViewById(android.R.id.icon);
					holder.avatarView.setOnClickListener(this);
					holder.nameView = v.findViewById(android.R.id.icon2);
				} else {

					v = inflateItemView(false, parent, false);
					{
						View tmpTitle = v.findViewById(android.R.id.title);
						if (tmpTitle != null) {
							holder.countView = (TextView) (tmpTitle);
						}
						TextView tv = v.findViewById(android.R.id.text1);
						holder.timeView = tv;

						holder.msgView = v.findViewById(android.R.id.text2);
						holder.avatarView = v.findViewById(android.R.id.icon);
						holder.avatarView.setOnClickListener(this);
						holder.nameView = v.findViewById(android.R.id.icon2);
						// Same split as the user's side: type 2 square and without count, type 3
						// keeps links, the rest turn links off.
						if (type == 2) {
							if (holder.countView != null) {
								holder.countView.setVisibility(View.GONE);
							}
							tv.setWidth(avatarSize);
							tv.setHeight(avatarSize);
						} else if (type != 3) {
							tv.setAutoLinkMask(0);
						}
						if (cloneInflater == null) ThemeUtils.applyChatBubble(activity, holder, false);
					}
				}
				thv = new TaggedViewHolder(v);
				thv.tag = holder;
				break;
			}
			case 4: {
				v = activity.getLayoutInflater().inflate(
						R.layout.zsub_prompt_item, parent, false);
				ProfileHolder ph = new ProfileHolder();
				ph.nameView = (TextView) v.findViewById(android.R.id.icon2);
				// The second child of the prompt layout holds age, avatar, location, status and a
				// container in that order, and the time view as its last child.
				ViewGroup vg = (ViewGroup) ((ViewGroup) v).getChildAt(1);
				ph.ageView = (TextView) vg.getChildAt(0);
				ph.avatarView = (ImageView) vg.getChildAt(1);
				ph.locationView = (TextView) vg.getChildAt(2);
				ph.statusView = (TextView) vg.getChildAt(3);
				ph.container = vg.getChildAt(4);
				ph.timeView = (TextView) vg.getChildAt(vg.getChildCount() - 1);

				thv = new TaggedViewHolder(v);
				thv.tag = ph;
				break;
			}
			case 13: {
				v = activity.getLayoutInflater().inflate(
						R.layout.sub_items_picture_8, parent, false);
				final ListItemHolder plh = new ListItemHolder();
				ViewGroup vg = (ViewGroup) v;
				plh.title = (TextView) vg.getChildAt(0);
				vg = (ViewGroup) vg.getChildAt(1);
				plh.subtitle = (TextView) vg.getChildAt(0);

				IMWrap.getInstance();
				// Two rows of four image views fill slots 0 to 3 and 4 to 7, matching the two
				// click loops in bindView.
				plh.avatars = new ImageView[8];
				ViewGroup vg2 = (ViewGroup) vg.getChildAt(2);
				for (int i = 0; i < 4; ++i) {
					plh.avatars[i] = (ImageView) vg2.getChildAt(i);
				}
				vg2 = (ViewGroup) vg.getChildAt(3);
				for (int i = 4; i < 8; ++i) {
					plh.avatars[i] = (ImageView) vg2.getChildAt(i - 4);
				}
				thv = new TaggedViewHolder(v);
				thv.tag = plh;
				break;
			}
			case 14: {
				v = activity.getLayoutInflater().inflate(R.layout.sub_items_picture_zan, parent, false);
				GroupHolder gh = new GroupHolder();
				ViewGroup vg1 = (ViewGroup) v;

				gh.header = (TextView) vg1.getChildAt(0);
				ViewGroup vg = (ViewGroup) vg1.getChildAt(1);
				// Holds every like slot of the layout, some of which may still be ViewStubs that
				// bindView inflates on demand.
				final int childCount = vg.getChildCount();
				gh.children = new View[childCount];
				for (int i = 0; i < childCount; ++i) {
					gh.children[i] = vg.getChildAt(i);
				}

				// The first slot is cast to a ViewGroup, so it cannot be a stub; its listeners are
				// attached once and read slot 0 of the holder at click time.
				ViewGroup first = (ViewGroup) gh.children[0];
				first.setOnClickListener(new LikesClickListener(this, gh));
				((ViewGroup) first.getChildAt(first.getChildCount() - 1)).getChildAt(0)
						.setOnClickListener(new ProfileClickListener(this, gh));

				thv = new TaggedViewHolder(v);
				thv.tag = gh;
			}
			break;
			default:
				thv = null;
				break;
		}
		if (v != null) {
			// Every created row gets a row click and a long press handler bound to its holder.
			v.setOnLongClickListener(new ItemLongClickListener(this, thv));
			v.setOnClickListener(new ItemClickListener(this, thv));
		}
		return thv;
	}

	/**
	 * Sends a long press to showItemMenu with the holder's position at press time.
	 */
	private class ItemLongClickListener implements View.OnLongClickListener {
		private final TaggedViewHolder vh;
		private final ChatCursorAdapter cursorAdapter;

		ItemLongClickListener(ChatCursorAdapter cursorAdapter, TaggedViewHolder vh) {
			this.cursorAdapter = cursorAdapter;
			this.vh = vh;
		}

		@Override
		public boolean onLongClick(View view) {

			this.cursorAdapter.showItemMenu(this.vh, this.vh.getAdapterPosition());
			// Returning true consumes the long press.
			return true;
		}
	}

	/**
	 * Sends a row tap to handleItemClick, which reads the current position from the holder.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private final TaggedViewHolder vh;
		private final ChatCursorAdapter cursorAdapter;

		ItemClickListener(ChatCursorAdapter cursorAdapter, TaggedViewHolder vh) {
			this.cursorAdapter = cursorAdapter;
			this.vh = vh;
		}

		@Override
		public void onClick(View view) {
			this.cursorAdapter.handleItemClick(this.vh);
		}
	}

	/**
	 * Click on the first like slot: one liker opens that buddy's profile if stored locally, more
	 * open a list built from a copy of the ids.
	 */
	private static class LikesClickListener implements View.OnClickListener {

		private final GroupHolder gh;
		private final ChatCursorAdapter cursorAdapter;

		LikesClickListener(ChatCursorAdapter cursorAdapter, GroupHolder groupHolder) {
			this.cursorAdapter = cursorAdapter;
			this.gh = groupHolder;
		}

		@Override
		public void onClick(View v) {
			final List<String> idlist = (gh.tags[0]);
			if (idlist.size() == 1) {
				final Buddy friend = IMWrap.getInstance().getBuddyByHiNo(cursorAdapter.activity, idlist.get(0));

				if (friend != null) {
					Navigator.openBuddyProfile(cursorAdapter.activity, friend);
				}
			} else {
				ActivityHelper.openVipList(cursorAdapter.activity, false, new ArrayList<>(idlist),
						cursorAdapter.activity.getString(R.string.zan_got_new_likes));
			}
		}
	}

	/**
	 * Click on the first like slot's picture: shows it large only when label 0 is in the user's
	 * hobby list, loading the user's profile first when none is at hand.
	 */
	private static class ProfileClickListener implements View.OnClickListener {

		private final GroupHolder gh;
		private final ChatCursorAdapter cursorAdapter;

		ProfileClickListener(ChatCursorAdapter cursorAdapter, GroupHolder groupHolder) {
			this.cursorAdapter = cursorAdapter;
			this.gh = groupHolder;
		}

		@Override
		public void onClick(View v) {
			if (gh.labels == null)
				return;
			IMWrap.getInstance();
			UserProfile p = ServiceStub.myProfile;
			if (p == null) {
				p = AppPrefs.getMyProfile(cursorAdapter.activity);
			}
			if (p == null) {
				ProfileViewController.loadMyProfile(cursorAdapter.activity, true);
				return;
			}
			final List<String> urls = p.getHobbyList();
			if (urls == null)
				return;
			String key = gh.labels[0];
			final int idx = urls.indexOf(key);
			if (idx == -1)
				return;

			ProfileViewController.showLargeImage(cursorAdapter.activity, key, urls, "urpo");
		}
	}

	/** Inflates a chat bubble, using the bubble skin package when one is set. */
	private View inflateItemView(boolean isRight, ViewGroup host, boolean isImageItem) {
		// Picture bubbles are never skinned.
		if (isImageItem) {
			return this.inflater.inflate(isRight ?
					R.layout.sub_chat_view_pic_me :
					R.layout.sub_chat_view_pic_others, host, false);
		} else {
			if (skin == null) {
				return this.inflater.inflate(isRight ?
						R.layout.sub_chat_view_me :
						R.layout.sub_chat_view_others, host, false);
			}
			try {
				// The skin package's context is created once and the inflater cloned into it, so
				// the skin's layout ids resolve in that package.
				if (cloneInflater == null) {
					Context packageContext = activity.createPackageContext(skin.bubble, Context.CONTEXT_IGNORE_SECURITY);
					LayoutInflater ii = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					cloneInflater = ii.cloneInContext(packageContext);
				}
				return cloneInflater.inflate(isRight ?
						skin.myBubble :
						skin.otherBubble, host, false);
			} catch (Exception e) {
				Logger.logException("ChatcursoAdper", e);
			}
		}

		// Reached only after skinned inflation threw; clearing the skin makes this and later rows
		// use the default layouts.
		skin = null;

		return this.inflater.inflate(
				isRight ?
						R.layout.sub_chat_view_me :
						R.layout.sub_chat_view_others, host, false);
	}

	public void release() {
		// Recycles all bitmaps held by the drawable cache.
		imageHelper.recycleAll();
	}

	/**
	 * A new message was stored at the position (the end of the list): the list is refreshed, and
	 * EmptyViewObserver scrolls to it when the end was in view.
	 */
	public void showNewMessage(int position) {
		// The position is not read; all rows are redrawn.
		notifyDataSetChanged();
	}

	/**
	 * Checks that dir plus name, resolved to a canonical path, stays under the canonical
	 * directory. Appending "a" and taking the parent gives the directory itself when dir ends with
	 * a separator, and the added separator stops "/p2/x" from matching "/p". Example: dir "/p/"
	 * with "x.jpg" gives "/p/x.jpg", true; with "../y" it gives "/y", false. An IOException gives
	 * false.
	 */
	private static boolean isInsideDir(String dir, String name) {
		try {
			final File base = new File(dir + "a").getCanonicalFile().getParentFile();
			if (base == null) {
				return false;
			}
			String prefix = base.getPath();
			if (!prefix.endsWith(File.separator)) {
				prefix += File.separator;
			}
			return new File(dir + name).getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
