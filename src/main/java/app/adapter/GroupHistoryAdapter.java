/*
 * Binds the rows of a group chat history cursor to RecyclerView items and handles taps and
 * long-presses on them. Each method first moves the shared cursor to the row it needs and reads
 * the message text, sender id and timestamp from fixed column indexes. bindView passes these
 * values to bindContent, which branches on the message type that ProtocolParser derives from the
 * text. When a sender, news item or thumbnail is not available locally, bindContent starts an
 * asynchronous fetch whose callback calls refresh on the UI thread, so the row is bound again once
 * the data arrives. Fetched group news goes into a static map that every adapter instance shares,
 * and handleItemClick reads from it too.
 */
package app.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.widget.ProfileHolder;
import app.ui.widget.ServiceAccess;
import app.util.Logger;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupNews;
import com.melrabex.chatroulette.structs.Prompt;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ActivityHelper.ViewHolder;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.GroupNewsViewActivity;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.chatview.GroupMenuHelper;
import com.velbetro.sayhi.profile.ImageViewActivity2;
import common.customview.TaggedViewHolder;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.io.File;
import java.util.HashMap;

/**
 * The fields cursor, activity, defaultAvatar, defaultStatusText and avatarSize, and the method
 * refresh, are inherited and are not declared in this class.
 */
public class GroupHistoryAdapter extends ChatCursorAdapter {


    protected final IMWrap manager;
    protected final Group group;
    /**
     * The current user's id is read once, at construction. Rows whose sender column equals it are
     * drawn with the default avatar and defaultStatusText instead of a buddy's name and picture.
     */
    protected String myUserId;

    /**
     * This map is static, so it holds news across every adapter and activity instance for the life
     * of the process. Keys are the text that ProtocolParser.parseTextMsg extracts from a type 16
     * or 17 message. Entries are added only inside runOnUiThread callbacks and are never removed
     * here.
     */
    public static final HashMap<String, GroupNews> newsCache = new HashMap<>();

    /**
     * The group is kept so it can be passed to GroupNewsViewActivity. The IMWrap singleton must
     * already know the user's id, because myUserId is taken from it here.
     */
    public GroupHistoryAdapter(final AppCompatActivity activity, final Group group, RecyclerView list) {
        super(activity, list);
        this.group = group;
        manager = IMWrap.getInstance();
        myUserId = manager.getMyHiNo();
    }

    /**
     * This protected variant for subclasses sets group, manager and myUserId in the same way as
     * the public constructor.
     */
    protected GroupHistoryAdapter(final AppCompatActivity activity, final Group group, RecyclerView list,
            boolean isMembershipChanged) {
        super(activity, list);
        this.group = group;
        manager = IMWrap.getInstance();
        myUserId = manager.getMyHiNo();
    }

    @Override
    public boolean isReceivedAt(int position) {
        // The cursor is shared by every method, so each call repositions it before reading any
        // column.
        cursor.moveToPosition(position);
        String from = cursor.getString(4);
        return from.equals(myUserId);
    }

    @Override
    public void bindView(TaggedViewHolder holder, final int pos) {
        // Column 1 holds the raw protocol message, column 3 its time in milliseconds and column 4
        // the sender id.
        cursor.moveToPosition(pos);
        final String msg = cursor.getString(1);
        final long when = cursor.getLong(3);
        final int type = ProtocolParser.getMessageType(msg);
        final String from = cursor.getString(4);
        boolean theSame = true;
        // The current row's values are captured before this move, because moveToPrevious changes
        // which row the getters read. The cursor is left on the previous row, and later calls
        // reposition it before reading.
        if (cursor.moveToPrevious()) {
            // The flag is true when the gap to the previous row is more than 480000 ms, or when
            // there is no previous row. For example, rows at 1,000,000 and 1,500,000 give a gap of
            // 500,000, so the flag is true and a time header is shown. A gap of 300,000 gives
            // false and hides it.
            theSame = ((when - cursor.getLong(3)) > 480000L);
        }
        bindContent(holder, pos, msg, type, from, when, theSame);
    }

    @Override
    public void handleItemClick(final TaggedViewHolder holder) {
        final int position = holder.getPosition();
        // -1 means the holder no longer maps to an adapter position, for example during a removal
        // animation, so there is no row to read.
        if (position == -1) {
            return;
        }
        final String msg = getMessageAt(position);
        final AppCompatActivity act = activity;
        final int type = ProtocolParser.getMessageType(msg);
        // The type codes match the branches in bindContent. Types with no case here fall through
        // to the superclass.
        switch (type) {
            case 6:
                final String fi = ProtocolParser.parseTextMsg(msg);
                String u;
                // Membership notices start with a three-letter tag followed by a user id. For
                // example, "REM12345" yields "12345", which is looked up as a buddy whose profile
                // is opened. Any other text yields null and the tap does nothing.
                if (fi.startsWith("REM")) {
                    u = fi.substring(3);
                } else if (fi.startsWith("LFT")) {
                    u = fi.substring(3);
                } else if (fi.startsWith("ADM")) {
                    u = fi.substring(3);
                } else {
                    u = null;
                }
                if (u != null) {
                    Buddy b = IMWrap.getInstance().getBuddyByHiNo(act, u);
                    if (b != null) {
                        Navigator.openBuddyProfile(act, b);
                    }
                }
                break;
            case 2: {
                // The hosting activity must implement ServiceAccess, or this cast throws
                // ClassCastException. Voice rows show their text and icon in timeView, so that
                // view is what updateAudioIcon updates.
                final VoiceManager m = ((ServiceAccess) act).getContactService();
                ActivityHelper.updateAudioIcon(activity,
                        ((ViewHolder) holder.tag).timeView, isReceivedAt(position),
                        position, msg, m
                );
            }
            break;
            case 3: {
                final String file = ProtocolParser.parsePicFileName(msg);
                final long timeInMs = getTimeAt(position);
                final Intent i = new Intent(act, ImageViewActivity2.class);
                // The full picture is opened from AppConfig.picDir plus the parsed file name. The
                // message time and the name go along as extras with the "gp-l" tag. Request code
                // 1232 lets the activity identify the result.
                i.setData(Uri.parse(AppConfig.picDir + file));
                i.putExtra("chrl.dt", timeInMs);
                i.putExtra("chrl.dt2", file);
                i.putExtra("chrl.dt3", "gp-l");
                i.putExtra("chrl.dt6", true);
                i.putExtra("chrl.dt10", true);
                act.startActivityForResult(i, 1232);
            }
            break;
            case 15: {
                // The parsed link head is passed both as the file and as its name. The last number
                // in the message is passed as the duration.
                final String file = ProtocolParser.parseLinkHead(msg);
                final int duration = ProtocolParser.parseLastNumber(msg);
                ActivityHelper.openVideoView(activity, "gp-l", file, file, duration);
            }
            break;
            case 16:
            case 17: {
                // This only opens when the news is already in newsCache. Otherwise
                // the click is ignored.
                GroupNews news = newsCache.get(ProtocolParser.parseTextMsg(msg));
                if (news != null) {
                    final Intent i = new Intent(act, GroupNewsViewActivity.class);
                    // Group is put as a Parcelable, so the Group type must implement Parcelable
                    // for this cast to succeed. Request code 1239 identifies the result.
                    i.putExtra("chrl.dt", (Parcelable) group);
                    i.putExtra("chrl.dt2", news);
                    act.startActivityForResult(i, 1239);
                }
            }
            break;
            default:
                super.handleItemClick(holder);
                break;
        }
    }

    @Override
    public void showItemMenu(final TaggedViewHolder holder, int position) {
        // Only a ChatGroupActivity host gets a message menu. Under any other activity, a
        // long-press does nothing.
        if (activity instanceof ChatGroupActivity) {
            GroupMenuHelper.showMessageMenu((ChatGroupActivity) activity,
                    holder.itemView,
                    getMessageAt(position),
                    position
            );
        }
    }

    /**
     * A single callback is shared by the buddy, avatar and thumbnail fetches in bindContent.
     * notifyTask may arrive off the main thread, so refresh is posted to the UI thread. Only
     * action 0 triggers a refresh, and any exception it throws is swallowed.
     */
    private final ITaskCallback.Stub taskCallback = new ITaskCallback.Stub() {
        @Override
        public void notifyTask(final int action, String result) {
            if (action == 0) {
                activity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                try {
                                    refresh();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                );
            }
        }
    };

    protected void bindContent(final TaggedViewHolder holder, final int pos,
            final String message, final int messageType, final String fromUser,
            final long time, final boolean theSame) {

        // This decides the sent/received layout for every branch below. Sent rows use
        // defaultAvatar and defaultStatusText, and received rows use the buddy's avatar and short
        // name.
        final boolean sent = fromUser.equals(myUserId);
        Buddy buddy = manager.getBuddyByHiNo(activity, fromUser);
        // "10003" maps to the built-in message-center buddy. Any other unknown id gets a
        // placeholder Buddy so the row can still bind. It also gets an async fetch whose callback
        // refreshes the list, so the row is bound again with the real buddy.
        if (buddy == null) {
            if (fromUser.equals("10003")) {
                buddy = AppUtils.getMessageCenterBuddy(activity);
            } else {
                Log.e("ChGrpHisCursorAdper", "ERROR here!! buddy shouldn't be null!!");
                buddy = new Buddy(fromUser, "", 0);
                manager.fetchBuddyAsync(activity, fromUser, taskCallback);
            }
        }

        // Prompt rows use a ProfileHolder instead of a ViewHolder and return early. Any failure
        // while binding is logged rather than thrown, so one bad prompt cannot break the list.
        if (messageType == 13) {
            try {
                final ProfileHolder ph = (ProfileHolder) holder.tag;
                ph.rowIndex = pos;
                if (theSame) {
                    ph.nameView.setText(AppUtils.formatSameDayTime(time, System.currentTimeMillis()));
                    ph.nameView.setVisibility(View.VISIBLE);
                } else {
                    ph.nameView.setVisibility(View.GONE);
                }
                Prompt prompt = Prompt.obtainFromRawText(message);
                prompt.bindView(activity, ph, (short) 0);
            } catch (Exception e) {
                Logger.logError("ChGrpHisCursorAdper", "ERROR in getView for PromptView!!", e);
            }
            return;
        }
        // In a standard row, nameView carries the time header rather than a name, and timeView
        // carries the message body.
        final ViewHolder vh = (ViewHolder) holder.tag;
        if (theSame) {
            vh.nameView.setText(AppUtils.formatSameDayTime(time, System.currentTimeMillis()));
            vh.nameView.setVisibility(View.VISIBLE);
        } else {
            vh.nameView.setVisibility(View.GONE);
        }


        final ImageView avatarView = vh.avatarView;
        // The buddy stored as the avatar's tag is what onClick reads to open that buddy's profile.
        avatarView.setTag(buddy);
        final TextView messageView = vh.timeView;  // timeview also used to display message
        // The default case comes first but is only chosen when no other label matches. Those rows
        // keep only the time header and avatar tag set above.
        switch (messageType) {
            default:
                break;
            case 17: {
                // When the news is not cached, this row shows a description-less default string
                // and asks for the news. The callback caches the parsed GroupNews and refreshes,
                // so the next bind takes the else branch and includes the description.
                String newsKey = ProtocolParser.parseTextMsg(message);
                GroupNews news = newsCache.get(newsKey);
                final String act;
                if (news == null) {
                    manager.fetchNewsCached(activity, newsKey, new ITaskCallback.Stub() {

                        @Override
                        public void notifyTask(final int action,
                                final String result) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (action == 0) {
                                            GroupNews news = new GroupNews(result);
                                            newsCache.put(newsKey, news);
                                            refresh();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }, true);
                    if (sent) {
                        act = activity.getString(R.string.group_new_activity_default, defaultStatusText);
                    } else {
                        act = activity.getString(R.string.group_new_activity_default, buddy.getShortName(activity));
                    }
                } else {
                    if (sent) {
                        act = activity.getString(R.string.group_new_activity, defaultStatusText, news.getDescription());
                    } else {
                        act = activity.getString(R.string.group_new_activity, buddy.getShortName(activity), news.getDescription());
                    }
                }

                // The activity icon sits at the end (right) of the message text for both senders.
                final Drawable av2 = ThemeUtils.getDrawableOrNull(activity, R.drawable.group_activity);
                if (sent) {
                    Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                    messageView.setText(act);
                } else {
                    Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(), buddy.getGender(), taskCallback);
                    messageView.setText(act);
                }
                messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, av2, null);
            }
            break;
            case 16: {
                // This branch follows the same cache-or-fetch pattern as type 17, using the
                // joined-activity strings instead.
                String newsKey = ProtocolParser.parseTextMsg(message);
                GroupNews news = newsCache.get(newsKey);
                final String act;
                if (news == null) {
                    manager.fetchNewsCached(activity, newsKey, new ITaskCallback.Stub() {

                        @Override
                        public void notifyTask(final int action,
                                final String result) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (action == 0) {
                                            GroupNews news = new GroupNews(result);
                                            newsCache.put(newsKey, news);
                                            refresh();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }, true);
                    if (sent) {
                        act = activity.getString(R.string.group_joined_activity_default, defaultStatusText);
                    } else {
                        act = activity.getString(R.string.group_joined_activity_default, buddy.getShortName(activity));
                    }
                } else {
                    if (sent) {
                        act = activity.getString(R.string.group_joined_activity, defaultStatusText, news.getDescription());
                    } else {
                        act = activity.getString(R.string.group_joined_activity, buddy.getShortName(activity), news.getDescription());
                    }
                }
                final Drawable av2 = ThemeUtils.getThemedDrawable(activity, R.drawable.group_activity);
                if (sent) {
                    Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                    messageView.setText(act);
                } else {
                    Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(), buddy.getGender(), taskCallback);
                    messageView.setText(act);
                }
                messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, av2, null);
            }
            break;
            case 15: {
                // The thumbnail file name is derived from the video's link head and looked up
                // under AppConfig.picDir.
                final String name = ProtocolParser.parseLinkHead(message);
                final String thumbName = ProtocolParser.thumbFileName(name);

                final String fileName = AppConfig.picDir + thumbName;
                // If the thumbnail is on disk, it is drawn with the duration parsed from the
                // message. Otherwise a placeholder video icon is shown and the thumbnail is
                // fetched under "gp-s". taskCallback's refresh then rebinds the row, and the file
                // check passes.
                if (new File(fileName).exists()) {
                    final Drawable av = ChatPagerAdapter.getVideoThumbnail(
                            activity, fileName, ProtocolParser.parseLastNumber(message), sent);
                    if (sent) {
                        Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                    } else {
                        Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(),
                                buddy.getGender(), taskCallback);
                    }
                    vh.bubbleView.setImageDrawable(av);
                } else {
                    if (sent) {
                        Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                    } else {
                        Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(),
                                buddy.getGender(), taskCallback);
                    }

                    vh.bubbleView.setImageDrawable(ThemeUtils.getDrawableOrNull(activity, R.drawable.zimg_video));
                    IMWrap.getInstance().fetchImageByIconName(
                            "gp-s", name, thumbName, taskCallback);
                }
            }
            break;
            case 2: {
                // For sent audio the play icon goes on the right of the text, and for received
                // audio on the left. The avatar is clickable only for received rows.
                final Drawable av1 = ThemeUtils.getDrawableOrNull(activity, R.drawable.chat_audio_play_static);
                if (sent) {
                    Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                    avatarView.setClickable(false);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, av1, null);
                    // The group_content string is parsed as HTML, so the name and recorder
                    // duration are formatted inside its markup.
                    messageView.setText(Html.fromHtml(activity.getString(
                            R.string.group_content,
                            defaultStatusText,
                            ProtocolParser.parseRecorderDuration(message)
                    )));
                } else {
                    Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(), buddy.getGender(), taskCallback);
                    avatarView.setClickable(true);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(av1, null, null, null);
                    messageView.setText(Html.fromHtml(activity.getString(
                            R.string.group_content,
                            buddy.getShortName(activity),
                            ProtocolParser.parseRecorderDuration(message)
                    )));
                }
            }
            break;
            case 3: {
                // This uses the same pattern as video rows. The small picture is drawn if its file
                // exists. Otherwise a placeholder photo is shown and the small picture is fetched,
                // and the callback's refresh rebinds the row.
                String thumbFile = ProtocolParser.getPicSmallFilePath(message);
                File file = new File(thumbFile);
                if (file.exists()) {
                    if (sent) {
                        Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                        avatarView.setClickable(false);
                    } else {
                        Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(),
                                buddy.getGender(), taskCallback);
                        avatarView.setClickable(true);
                    }
                    vh.bubbleView.setImageDrawable(ChatPagerAdapter.getImageThumbnail(thumbFile));
                } else {
                    String name = ProtocolParser.parsePicFileName(message);
                    String thumbName = ProtocolParser.makeSmallPicName(name);
                    // check the small pic availability, if not, try get it ...
                    if (sent) {
                        Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                        avatarView.setClickable(false);
                        IMWrap.getInstance().fetchImageByIconName(
                                "gp-s", name, thumbName, taskCallback);
                    } else {
                        Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(),
                                buddy.getGender(), taskCallback);
                        avatarView.setClickable(true);
                        IMWrap.getInstance().fetchImageByIconName(
                                "gp-s", name, thumbName, taskCallback);
                    }
                    vh.bubbleView.setImageDrawable(ThemeUtils.getDrawableOrNull(activity, R.drawable.zimg_photo));
                }
            }
            break;
            case 6: {
                // System notices replace the avatar with the group announcement icon regardless of
                // sender.
                vh.avatarView.setImageDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.group_announcement));
                // Unlike handleItemClick, the text here is obtained through parseSystemMsg. The
                // same three-letter tags select a formatted string with the remaining user id as
                // its argument. Untagged text is shown unchanged.
                final String fi = ProtocolParser.parseSystemMsg(message).toString();
                if (fi.startsWith("REM")) {
                    messageView.setText(activity.getString(R.string.group_user_removed, fi.substring(3)));
                } else if (fi.startsWith("LFT")) {
                    messageView.setText(activity.getString(R.string.group_user_quitted, fi.substring(3)));
                } else if (fi.startsWith("ADM")) {
                    messageView.setText(activity.getString(R.string.group_became_admin_others, fi.substring(3)));
                } else {
                    messageView.setText(fi);
                }
                buddy.showAvatarInText(activity, messageView, manager);
            }
            break;
            // The message is drawn as a background image inside the text view. Its text is
            // cleared, and the view is sized to a square of avatarSize.
            case 12:
                messageView.setText("");
                if (sent) {
                    Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                    avatarView.setClickable(false);
                } else {
                    buddy.showAvatar(activity, avatarView);
                    avatarView.setClickable(true);
                }
                ActivityHelper.setBackgroundImage(activity, messageView, message);
                vh.timeView.setWidth(avatarSize);
                vh.timeView.setHeight(avatarSize);
                break;
            case 11: {
                // An unsupported-content notice is shown. The compound drawables are cleared
                // because a recycled view may still carry an icon from an earlier audio or news
                // row.
                messageView.setText(activity.getText(R.string.please_update_to_see));
                Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(), buddy.getGender(), taskCallback);
                avatarView.setClickable(true);
                messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            break;
            case 0: {
                if (sent) {
                    // The message text is substituted into the HTML template with the sender name,
                    // then passed through translateSpanned before display.
                    messageView.setText(AppUtils.translateSpanned(activity, Html.fromHtml(
                            activity.getString(R.string.group_content, defaultStatusText, message))));
                    Buddy.setAvatarOrDefault(activity, avatarView, defaultAvatar);
                    avatarView.setClickable(false);
                } else {
                    messageView.setText(AppUtils.translateSpanned(activity, Html.fromHtml(
                            activity.getString(R.string.group_content, buddy.getShortName(activity), message))));
                    Buddy.loadAvatar(activity, manager, avatarView, buddy.getAvatar(), buddy.getGender(), taskCallback);
                    avatarView.setClickable(true);
                }
                messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        cursor.moveToPosition(position);
        // Column 2 is a short status code, and values above 2 count as sent. The view type comes
        // from the message text plus this flag, so sent and received rows can use different
        // layouts.
        final boolean sent = (cursor.getShort(2) > 2);
        final String msg = cursor.getString(1);
        return ActivityHelper.getMessageViewType(msg, sent);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a Buddy, such as avatars bound in bindContent, open a profile.
        // Clicks on views with any other tag, or none, are ignored.
        if (v.getTag() != null) {
            if (v.getTag() instanceof Buddy) {
                Buddy b = (Buddy) v.getTag();
                Navigator.openBuddyProfile(activity, b);
            }
        }
    }
}
