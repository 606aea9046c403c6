/*
 * Renders a group chat's message history from a cursor, one list row per message. getView reads
 * the row's columns and resolves the sender to a Buddy. It then binds either a prompt-style row
 * (type 13) or a chat bubble whose content depends on the message type parsed from the note.
 * Missing images, GIFs and news are requested through IMWrap, with callbacks built around this
 * adapter. avatarSize2, set by computeThumbSize, is both the location-preview size and the marker
 * used to spot recycled location rows. hasStatusAt uses the same sender-equals-own-id test that
 * decides where the send status is shown.
 */
package com.renlevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.interfaces.PromptHolder;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupNews;
import com.melrabex.chatroulette.structs.PromptMessage;
import com.melrabex.chatroulette.ui.ThemeHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.BuddyCallback;
import com.velbetro.sayhi.ChatDatabase;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatViewHolder;
import com.velbetro.sayhi.MessageParser;
import com.velbetro.sayhi.R;

import app.util.Logger;
import common.utils.ViewUtils;

import java.io.File;
import java.util.HashMap;

public class ChatGroupHistoryCursorAdapter extends MyCursorAdapter {
	
	/**
	 * Consulted first when resolving a sender; a miss falls through to IMWrap.findBuddy and then
	 * to an "Unknown" placeholder Buddy.
	 */
	private HashMap<String, Buddy> buddyCache = new HashMap<String, Buddy>();
	
	/**
	 * One listener shared by every image and GIF download this adapter starts; it is constructed
	 * with this adapter.
	 */
	private final BuddyCallback downloadListener = new GroupHistoryDownloadListener(this);
	/**
	 * Own id, read once at construction; a row counts as the user's own when its sender column
	 * equals it.
	 */
	private final String myId;
	private final IMWrap chatEngine;
	private final Group group;
	/**
	 * Side of the square location preview in pixels, 80 dp converted through ViewUtils.dpToPx in
	 * computeThumbSize.
	 */
	private int avatarSize2;
	
	/**
	 * Text is escaped before it is put into a string that goes through Html.fromHtml, so markup
	 * typed in a message shows as literal text; a null value stays null.
	 */
	private static String escapeHtml(Object value) {
		return value == null ? null : TextUtils.htmlEncode(value.toString());
	}
	
	@Override
	public final void computeThumbSize() {
		avatarSize2 = ViewUtils.dpToPx(activity, 80);
	}
	
	public ChatGroupHistoryCursorAdapter(Activity ctx, Group group) {
		// This column-to-view mapping goes to the superclass, but getView below binds every row
		// itself.
		super(ctx, new String[] {"note", "created"}, new int[] {android.R.id.text1, android.R.id.text2});
		this.group = group;
		chatEngine = IMWrap.getInstance();
		myId = chatEngine.getMyId();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.icon:
			break;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Cursor c = getCursor();
		// All needed columns are read right after positioning, because the time-header check later
		// calls moveToPrevious and leaves the cursor one row back.
		c.moveToPosition(position);
		final String note = c.getString(1);
		final int msgType = MessageParser.getType(note);
		final short status = c.getShort(2);
		final long created = c.getLong(3);
		final String fromOpenId = c.getString(4);
		
		final boolean me = fromOpenId.equals(myId);
		
		Buddy buddy = buddyCache.get(fromOpenId);
		if (buddy == null) {
			buddy = chatEngine.findBuddy(fromOpenId);
		}
		if (buddy==null) {
			Log.e("ChatGrpCursorAdpter", "ERROR here!! buddy shouldn't be null!!");
			buddy = new Buddy(fromOpenId, "Unknown", 0);
		}
		
		View v = convertView;
		
		// Type 13 rows use their own prompt layout and holder and return early, skipping the
		// chat-bubble path entirely.
		if (msgType == 13) {
			
			try {
				final PromptHolder holder;
				if (convertView == null) {
					v = activity.getLayoutInflater().inflate(R.layout.zsub_prompt_item, parent, false);
					ViewGroup pv = (ViewGroup)v;
					
					holder = new PromptHolder();
					holder.timeView = (TextView)v.findViewById(android.R.id.icon2);
					
					// Holder views are found by child position: the root's second child holds
					// content, icon, note, created and divider at indexes 0 to 4, and its last
					// child is the footer.
					ViewGroup vg = (ViewGroup)pv.getChildAt(1);
					holder.contentView = (TextView)vg.getChildAt(0);
					holder.iconView = (ImageView)vg.getChildAt(1);
					holder.noteView = (TextView)vg.getChildAt(2);
					holder.createdView = (TextView)vg.getChildAt(3);
					holder.divider = vg.getChildAt(4);
					holder.footerView = (TextView)vg.getChildAt(vg.getChildCount()-1);

					v.setTag(holder);
				} else {
					v = convertView;
					holder = (PromptHolder) v.getTag();
				}
				
				holder.position = position;
				
				// A time header shows on the first row and whenever this message is more than
				// 480000 ms after the previous one; e.g. created 1,000,000 and previous 400,000
				// give a gap of 600,000, so the header shows.
				if (c.moveToPrevious()) {
					if (created - c.getLong(3) > 480000) {// longer than 8 minutes
						holder.timeView.setText(ViewUtils.formatTime(created, System.currentTimeMillis()));
						holder.timeView.setVisibility(View.VISIBLE);
					} else {
						holder.timeView.setVisibility(View.GONE);
					}
				} else {
					holder.timeView.setText(ViewUtils.formatTime(created, System.currentTimeMillis()));
					holder.timeView.setVisibility(View.VISIBLE);
				}
				
				final PromptMessage mp = PromptMessage.parse(note);
				mp.bind(activity, holder);
				return v;
				
			} catch (Exception e) {
				// Any failure while inflating, casting the holder, parsing or binding the prompt
				// is logged, and the row returns whatever view v holds at that point.
				Logger.logError("ChatGrpCursorAdpter", "ERROR in getView for PromptView!!", e);
			}
			return v;
		}
		
		final ChatViewHolder holder;
		final TextView statusView;
		
		
		// A recycled row sized for a location preview (type 12) keeps that fixed size, so other
		// types get a freshly inflated row instead.
		if (convertView == null || (msgType != 12 && ((ChatViewHolder) convertView.getTag()).contentView.getMaxWidth() == avatarSize2)) {
			// The layout side is chosen by whether the sender is this user.
			v = inflater.inflate(me ? R.layout.sub_chat_view_me : R.layout.sub_chat_view_others, parent, false);
			
			holder = new ChatViewHolder();
			TextView tv = (TextView)v.findViewById(android.R.id.text1);
			ThemeHelper.styleChatBubble(activity, tv, me);
			
			holder.contentView = tv; 
			// Autolinking is turned off for image, location, audio, GIF, notice and news rows,
			// whose text is generated or empty; plain text (type 0) and type 11 rows keep the
			// layout's link mask.
			if (msgType == 3 || msgType == 12 || msgType == 2 || msgType == 15 || msgType == 6 || msgType == 16 || msgType == 17) {
	    	    tv.setAutoLinkMask(0);
	    	}
			
	    	statusView = (TextView)v.findViewById(android.R.id.text2);
			holder.statusView = statusView; 
			holder.avatarView = (ImageView)v.findViewById(android.R.id.icon);
			holder.avatarView.setOnClickListener(this);
			holder.timeView = (TextView)v.findViewById(android.R.id.icon2);
			v.setTag(holder);	
		} else {
			v = convertView;
			
			holder = (ChatViewHolder) v.getTag();
			statusView = holder.statusView;
		}
		
		// Same time-header rule as the prompt branch, comparing with the previous row's created
		// column.
		if (c.moveToPrevious()) {
		    if (created - c.getLong(3) > 480000) {// longer than 8 minutes
		        holder.timeView.setText(ViewUtils.formatTime(created, System.currentTimeMillis()));
		        holder.timeView.setVisibility(View.VISIBLE);
		    } else {
                holder.timeView.setVisibility(View.GONE);
            }
        } else {
            holder.timeView.setText(ViewUtils.formatTime(created, System.currentTimeMillis()));
            holder.timeView.setVisibility(View.VISIBLE);
        }
		
		if (me) {// status will only be shown when the sender is the user himself
			if (status == 6) {// SENT
				statusView.setText(activity.getString(R.string.msg_status_sent));
			} else if (status == 5) {// SENDING
				statusView.setText(activity.getString(R.string.msg_status_sending));
			} else {// FAILED
				statusView.setText(activity.getString(R.string.msg_status_send_failed));
			}
			statusView.setVisibility(View.VISIBLE);
		} else if (statusView != null) {
			statusView.setVisibility(View.GONE);
		}
		
		final TextView noteView = holder.contentView;
		
		// Each case sets avatar, text and compound drawables; cases clear the drawables they don't
		// use, because a recycled row may still carry another message's image.
		switch (msgType) {
		   
        case 0: {
			// The sender name and body are both escaped before going into the group_content HTML
			// template, and the resulting spanned text is then passed through
			// ViewUtils.formatMessage.
			if (me) {
				noteView.setText(
					ViewUtils.formatMessage(activity, Html.fromHtml(activity.getString(R.string.group_content, escapeHtml(myName), escapeHtml(note))))
				);				
				// Only other members' avatars are made clickable; the user's own avatar is not.
				Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
				holder.avatarView.setClickable(false);
			} else {
				noteView.setText(
					ViewUtils.formatMessage(activity, Html.fromHtml(activity.getString(R.string.group_content, escapeHtml(buddy.getName()), escapeHtml(note))))
				);				
				buddy.loadAvatar((Context)activity, holder.avatarView);
				holder.avatarView.setClickable(true);
			}
			ViewUtils.setDrawables(noteView, null, null, null);
			break;
		}
		
		case 3: {
			// The local image path comes from the note; if the file exists, its thumbnail is drawn
			// on the bubble's right for own messages and on the left for others.
			final String imagePath = MessageParser.getImagePath(note);

            final File f = new File(imagePath);
            if (f.exists()) {
                if (me) {
                    Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
                    holder.avatarView.setClickable(false);
					ViewUtils.setDrawables(noteView, null, null, ChatImageLoader.loadThumbnail(imagePath));
                } else {
                    buddy.loadAvatar((Context)activity, holder.avatarView);
                    holder.avatarView.setClickable(true);
                    ViewUtils.setDrawables(noteView, ChatImageLoader.loadThumbnail(imagePath), null, null);
                }
            } else {
               ViewUtils.setDrawables(noteView, null, null, null);
                // Otherwise the drawable is cleared and a download starts from the remote address
                // parsed from the note, reporting to downloadListener; both sender branches start
                // the same download.
                final String remoteIpAndPort = MessageParser.getRemoteAddress(note);
                final String pathOnServer = MessageParser.getServerPath(remoteIpAndPort);
                if (me) {
        			Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
                    holder.avatarView.setClickable(false);
                    
            		IMWrap.getInstance().downloadFile(
            				"gp-s", 
            				remoteIpAndPort, 
            				pathOnServer,
            				downloadListener
            		);
                } else {
                    buddy.loadAvatar((Context)activity, holder.avatarView);
                    holder.avatarView.setClickable(true);
                    
            		IMWrap.getInstance().downloadFile(
            				"gp-s", 
            				remoteIpAndPort, 
            				pathOnServer,
            				downloadListener
            		);
                }
            }
            // Image rows show only the drawable, never the raw note text.
            noteView.setText("");
			break;
		}
			
		// GIF message, cached as AppConfig.cacheDir plus the file name taken from the remote URL.
		// If that file is missing, a download starts.
		case 15: {
			final String remoteUrl = MessageParser.getRemoteUrl(note);
			final String remoteFileName = MessageParser.getFileName(remoteUrl);
			
			final String fullPath = AppConfig.cacheDir + remoteFileName;
			final File f = new File(fullPath);
			
			if (f.exists()) {
				Drawable gif = ChatImageLoader.loadGif(
                		activity, 
                		fullPath, 
                		MessageParser.getGifInfo(note)
                );
				
				if (me) {
					Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
					ViewUtils.setDrawables(noteView, null, null, gif);
				} else {
					buddy.loadAvatar((Context)activity, holder.avatarView);
					ViewUtils.setDrawables(noteView, gif, null, null);
				}
			} else {
				ViewUtils.setDrawables(noteView, null, null, null);
        		if (me) {
        			Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
        		} else {
        			buddy.loadAvatar((Context)activity, holder.avatarView);
        		}
        		IMWrap.getInstance().downloadFile(
        				"gp-s", 
        				remoteUrl, 
        				remoteFileName,
        				downloadListener
        		);
			}
			
			noteView.setText("");
			break;
		}
		
		case 11: {
			ViewUtils.setDrawables(noteView, null, null, null);
			// Type 11 has no renderer here and shows a prompt to update instead.
			noteView.setText(activity.getText(R.string.please_update_to_see));
			
			buddy.loadAvatar((Context)activity, holder.avatarView);
			holder.avatarView.setClickable(true);
			break;
		}
		
		case 2: {
			// The audio icon sits on the same side as the sender, and the text is the audio
			// caption from the note, prefixed with the escaped sender name.
			Drawable audio = ThemeHelper.getStyledDrawable(activity, R.drawable.chat_audio_play_static);
			if (me) {
				Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
				holder.avatarView.setClickable(false);
				ViewUtils.setDrawables(noteView, null, null, audio);
				noteView.setText(Html.fromHtml(activity.getString(R.string.group_content, escapeHtml(myName),  escapeHtml(MessageParser.getAudioText(note)))));				
			} else {
				buddy.loadAvatar((Context)activity, holder.avatarView);
				holder.avatarView.setClickable(true);
				ViewUtils.setDrawables(noteView, audio, null, null);
				noteView.setText(Html.fromHtml(activity.getString(R.string.group_content, escapeHtml(buddy.getName()), escapeHtml(MessageParser.getAudioText(note)))));			
			}
			
			break;
		}
		
		case 12: {
			noteView.setText("");// replace note with empty string
			if (me) {
				Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
				holder.avatarView.setClickable(false);
			} else {
				buddy.loadAvatar((Context)activity, holder.avatarView);
				holder.avatarView.setClickable(true);
			}
			// After binding the location, the bubble becomes an avatarSize2 square;
			// TextView.setWidth sets both min and max width, which is the getMaxWidth value the
			// recycling check compares against.
			ChatDatabase.bindLocation(activity, noteView, note);
			holder.contentView.setWidth(avatarSize2);
			holder.contentView.setHeight(avatarSize2);
			break;
		}
		
		case 6: {
			// Notices show the group announcement icon instead of a sender avatar.
			holder.avatarView.setImageDrawable(ThemeHelper.getDrawable(activity, R.drawable.group_announcement));
			// The action text starts with a three-letter code followed by the member id, e.g.
			// "REM12345" yields removed member "12345"; unrecognised codes show the text
			// unchanged.
			final String strActionAndOpenid = MessageParser.getActionText(note).toString(); 
			if (strActionAndOpenid.startsWith("REM")) {// REMOVE
				final String openid = strActionAndOpenid.substring(3);
				noteView.setText(activity.getString(R.string.group_user_removed, openid));
			} else if (strActionAndOpenid.startsWith("LFT")) {// LEFT
				final String openid = strActionAndOpenid.substring(3);
				noteView.setText(activity.getString(R.string.group_user_quitted, openid));
			} else if (strActionAndOpenid.startsWith("ADM")) {// PROMOTED_TO_ADMIN
				final String openid = strActionAndOpenid.substring(3);
				noteView.setText(activity.getString(R.string.group_became_admin_others, openid));
			} else {// other actions: show the original message
				noteView.setText(strActionAndOpenid);
			}
			buddy.formatNotice(activity, noteView, chatEngine);
			break;
		}
		
		case 17:
		case 16: {
			// The news item is looked up by id in the shared cache; on a miss it is requested, and
			// until then a default sentence with only the sender's name is shown. Types 16 and 17
			// each use their own callback and strings.
			final String newsId = MessageParser.getNewsId(note);
			
			String shownText;
			GroupNews news = GroupNewsCache.newsMap.get(newsId);
			if (news == null) {
				if (msgType == 16) {
					chatEngine.loadGroupNews(newsId, new GroupJoinedNewsCallback(this, newsId), true);
				} else {
					chatEngine.loadGroupNews(newsId, new GroupNewNewsCallback(this, newsId), true);
				}
				shownText = activity.getString(msgType == 16 ? R.string.group_joined_activity_default : R.string.group_new_activity_default, me ? myName : buddy.getName());
			} else {
				shownText = activity.getString(msgType == 16 ? R.string.group_joined_activity : R.string.group_new_activity, me ?myName : buddy.getName(), news.getTitle());
			}
			
			// Type 16 uses the plain activity icon, 17 the themed variant.
			Drawable activityDrawable = msgType == 16 ? ThemeHelper.getDrawable(activity, R.drawable.group_activity) : ThemeHelper.getStyledDrawable(activity, R.drawable.group_activity);
			if (me) {
				Buddy.loadMyAvatar(activity, holder.avatarView, defaultAvatar);
				noteView.setText(shownText);
			} else {
				buddy.loadAvatar((Context)activity, holder.avatarView);
				noteView.setText(shownText);
			}
			ViewUtils.setDrawables(noteView, null, null, activityDrawable);
			break;
		}
		}
		
		return v;
	}

	@Override
	public final boolean hasStatusAt(final int position) {
		final Cursor c = getCursor();
		c.moveToPosition(position);
		return c.getString(4).equals(myId);
	}

}
