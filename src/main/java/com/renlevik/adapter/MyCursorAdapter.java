/*
 * Binds rows of a chat-history cursor to list views: column 1 holds the raw message, column 2 a
 * status number and column 3 a timestamp. getView parses the message type and picks a layout: a
 * prompt card, an info-reply card, an eight-picture grid, or a general bubble that can come from a
 * skin package. Binding also marks unread rows as read or seen in ChatDatabase and refreshes the
 * engine's unread count. Clickable views carry their row index as an Integer tag, so onClick can
 * read the message back through getContentAt. Every helper moves the one shared cursor, so callers
 * must not rely on its position between calls.
 */
package com.renlevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.interfaces.PictureHolder;
import com.melrabex.chatroulette.interfaces.PromptHolder;
import com.melrabex.chatroulette.interfaces.ReplyHolder;
import com.melrabex.chatroulette.net.info.InfoPostLoader;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;
import com.melrabex.chatroulette.structs.PromptMessage;
import com.melrabex.chatroulette.theme.ThemeUtils;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.BuddyCallback;
import com.velbetro.sayhi.ChatDatabase;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatUtils;
import com.velbetro.sayhi.ChatViewHolder;
import com.velbetro.sayhi.MessageParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SkinInfo;
import com.velbetro.sayhi.chatroom.PostDetailLauncher;
import com.velbetro.sayhi.viewhelper.ReplyCache;
import common.utils.BuddyOpener;
import common.utils.ImageLoader;
import app.util.Logger;
import common.utils.ViewUtils;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for avatars and reply buttons in every row it builds, so one
 * instance handles all clicks and tells them apart by view id and tag.
 */
public class MyCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener  {
    
    /**
     * Pixel size of 80 dp, set by computeThumbSize and used as both width and height of type 12
     * content.
     */
    private int thumbSize;
    /**
     * Row index kept for callers through setPosition; only isSendFailedAtPosition reads it, and
     * getView never changes it.
     */
    private int position;
    /**
     * Built lazily from the skin package and then reused; null means no skin inflater is active,
     * which getView checks before applying the default bubble style.
     */
    private LayoutInflater themeInflater = null;
    
    /**
     * Passed to downloadImage when a type 15 image is not yet in the cache directory.
     */
    private BuddyCallback callback = new ImageDownloadCallback(this);
    protected final Activity activity;
    protected final String myName;
    protected Drawable defaultAvatar;
    protected final int avatarSize;
    protected LayoutInflater inflater;
    /**
     * The other party in the conversation; the protected constructor leaves it null, while
     * other-party rows and onClick call its methods.
     */
    private final Buddy buddy;
    protected final ImageLoader imageLoader;
    /**
     * Key handed to ChatDatabase.markAsRead and markAsSeen; the protected constructor sets 0.
     */
    private final int sourceId;
    /**
     * Only the public constructor sets this; newItemView clears it when inflating from the skin
     * fails.
     */
    protected SkinInfo skin;
    
    
    /**
     * The cursor passed to super is null, so one must be attached before the list binds, because
     * getView reads getCursor() without a null check; skin stays null here, so rows use the
     * built-in layouts.
     */
    protected MyCursorAdapter(Activity activity, String[] from, int[] to) {
        super(activity, R.layout.sub_chat_view_me, null, from, to, 0);
        this.activity = activity;
        // Must run after activity is assigned, because computeThumbSize reads it.
        computeThumbSize();
        myName = ChatUtils.getMyName(activity);
        defaultAvatar = ChatUtils.getMyAvatar(activity, true);
        avatarSize = ChatUtils.getAvatarSize(activity);
        inflater = activity.getLayoutInflater();
        this.buddy = null;
        imageLoader = new ImageLoader(activity);
        sourceId = 0;
    }
    
    /**
     * Rereads the user's own avatar; only rows bound after this call show the new drawable.
     */
    public final void refreshDefaultAvatar() {
        defaultAvatar = ChatUtils.getMyAvatar(activity, true);
    }
    
    /**
     * Unlike the protected constructor, this one loads the skin and keeps the buddy, which the
     * other-party rows and onClick need.
     */
    public MyCursorAdapter(Activity activity, String[] from, int[] to, Buddy buddy, int sourceId) {
        super(activity, R.layout.sub_chat_view_me, null, from, to, 0);
        this.activity = activity;
        this.sourceId = sourceId;
        computeThumbSize();
        skin = ChatUtils.getSkin(activity);
        inflater = activity.getLayoutInflater();
        this.buddy = buddy;
        myName = ChatUtils.getMyName(activity);
        defaultAvatar = ChatUtils.getMyAvatar(activity, true);
        avatarSize = ChatUtils.getAvatarSize(activity);
        imageLoader = new ImageLoader(activity);
    }


    /**
     * Rows bound after a call use the new size, since getView reads thumbSize on every type 12
     * bind.
     */
    public void computeThumbSize() {
        thumbSize = ViewUtils.dpToPx(activity, 80);
	}


    /**
     * Copies the avatar name only when the new one is non-null and differs; the pending avatarTask
     * is then cancelled and cleared so it is not kept for the old name.
     */
    public final void updateBuddy(Buddy newBuddy) {
        final String newName = newBuddy.getAvatarName();
        if (newName != null && !newName.equals(buddy.getAvatarName())) {
            buddy.setAvatarName(newName);
            if (buddy.avatarTask != null) {
                buddy.avatarTask.cancel();
                buddy.avatarTask = null;
            }
        }
    }

    /**
     * With a skin, the inflater is cloned into the skin package's context so the skin's layout ids
     * resolve against that package's resources. Any exception logs, drops the skin and
     * themeInflater for the adapter's lifetime and falls back to the built-in layouts; later
     * bubbles then get applyBubbleStyle, since themeInflater stays null.
     */
    private View newItemView(boolean iamme, ViewGroup parent) {
        if (skin == null) {
            return inflater.inflate(iamme? R.layout.sub_chat_view_me : R.layout.sub_chat_view_others, parent, false);
        } 
        try {
            if (themeInflater == null) {
                final Context themeCtx = activity.createPackageContext(skin.packageName, Context.CONTEXT_IGNORE_SECURITY);
                themeInflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(themeCtx);
            }
            return themeInflater.inflate(iamme ? skin.meLayout : skin.othersLayout, parent, false);
        } catch (Exception e) {
            Logger.logException("MyCursorAdapter", e);
            skin = null;
            themeInflater = null;
            return inflater.inflate(iamme? R.layout.sub_chat_view_me : R.layout.sub_chat_view_others, parent, false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Cursor c = getCursor();
        c.moveToPosition(position);
        final String msg = c.getString(1);
        final int type = MessageParser.getType(msg);        
        final short status = c.getShort(2);
        final boolean iamme;
        // Status above 2 marks the user's own message; getItemViewType and hasStatusAt use the
        // same test, so the layout side and the view type agree.
        if (status > 2) {
            iamme = true;
        } else iamme = false;            

        long t = c.getLong(3);
        // Negative stored timestamps are used by absolute value, e.g. -1000 becomes 1000.
        if (t<0) t=-t;		
        // Type 13 rows use the prompt layout and return early, so the bubble code below never sees
        // them.
        if (type==13) {
            PromptHolder holder;
            if (convertView == null) {
                try {
                    convertView = this.activity.getLayoutInflater().inflate(R.layout.zsub_prompt_item, parent, false);
                    holder = new PromptHolder();
                    final ViewGroup parent1 = (ViewGroup)convertView;
                    // The holder relies on layout order: child 1 of the root is a group whose
                    // children 0 to 4 are title, icon, content, detail and action, and whose last
                    // child is the footer; reordering the layout breaks these casts.
                    holder.timeView = (TextView)convertView.findViewById(android.R.id.icon2); 					                    
                    final ViewGroup subparent = (ViewGroup)parent1.getChildAt(1);
                    holder.titleView = (TextView)subparent.getChildAt(0);
                    holder.iconView = (ImageView)subparent.getChildAt(1); 
                    holder.contentView = (TextView)subparent.getChildAt(2); 
                    holder.detailView = (TextView)subparent.getChildAt(3); 
                    holder.actionView = subparent.getChildAt(4);
                    holder.footerView = (TextView)subparent.getChildAt(subparent.getChildCount() - 1); 
                    convertView.setTag(holder);
                }catch (Exception e) {
                    Logger.logError("MyCursorAdapter", "ERROR in getView for PromptView!!", e);
                    // On failure the row is returned unbound, as whatever convertView is at this
                    // point.
                    return convertView;
                }
            } else {
                try {
                    holder = (PromptHolder)convertView.getTag(); 
                }catch (Exception e) {
                    Logger.logError("MyCursorAdapter", "ERROR in getView for PromptView!!", e);
                    return convertView;
                }
            }
            try {
                holder.position = position;

                // Hides the time header when the previous row is at most 480000 ms (8 minutes)
                // older. Example: previous 1,000,000, current 1,300,000 gives 300,000, so the
                // header is hidden; at position 0 moveToPrevious fails and the header shows. The
                // previous timestamp is compared raw, without the absolute value applied to t.
                if (c.moveToPrevious() && ((t - c.getLong(3)) <= 480000)) {
                    holder.timeView.setVisibility(View.GONE);                		
                } else {
                    holder.timeView.setText(ViewUtils.formatTime(t, System.currentTimeMillis()));
                    holder.timeView.setVisibility(View.VISIBLE);	              
                }
                PromptMessage.parse(msg).bind(activity, holder, status);

                // Only status 0 prompts count as unseen; they refresh the unread count and mark
                // the conversation seen.
                if (status == 0) {
                    final IMWrap engine = IMWrap.getInstance();
                    engine.updateUnreadCount();
                    ChatDatabase.markAsSeen(activity.getContentResolver(), sourceId);
                }
            } catch (Exception e) {
                Logger.logError("MyCursorAdapter", "ERROR in getView for PromptView!!", e);
            }
            return convertView;			
        }  

        // Types 19 and 20 use the info-reply card; the two differ only in which avatar is shown.
        if (type == 19 || type == 20) {
			ReplyHolder theView;
			try {
				if (convertView != null) {
					theView = (ReplyHolder) convertView.getTag();
				} else {
					convertView = this.activity.getLayoutInflater().inflate(R.layout.info_reply_chat_item, parent, false);
					theView = new ReplyHolder();
					final ViewGroup parent1 = (ViewGroup)convertView;
		            theView.timeView = (TextView) convertView.findViewById(android.R.id.icon2);
					final ViewGroup group = (ViewGroup) parent1.getChildAt(1);
	                theView.avatarView = (ImageView) group.getChildAt(0);
	                theView.replyButton = group.getChildAt(1);
	                
					theView.titleView = (TextView) group.getChildAt(2);
					theView.contentView = (TextView) group.getChildAt(3);
					theView.extraView = (TextView) group.getChildAt(4);
					theView.footerView = (TextView) group.getChildAt(group.getChildCount() - 1);
					
                    // Listeners are attached once at inflation, while the tags below are reset on
                    // each bind, so a recycled card reports its current row when clicked.
                    theView.replyButton.setOnClickListener(this);
                    theView.avatarView.setOnClickListener(this);
					convertView.setTag(theView);
				}
				theView.position = position;
				theView.avatarView.setTag(position);
				theView.replyButton.setTag(position);
		
                if (c.moveToPrevious() && ((t - c.getLong(3)) <= 480000)) {
                	theView.timeView.setVisibility(View.GONE);                		
                } else {
                	theView.timeView.setText(ViewUtils.formatTime(t, System.currentTimeMillis()));
                	theView.timeView.setVisibility(View.VISIBLE);                		
                }                		
                // Type 19 takes the avatar from the reply data; type 20 shows the conversation
                // buddy's avatar.
                if (type == 19) {
            		InfoReply.bindWithAvatar(activity, position, theView, MessageParser.getPayload(msg), t, this, theView.avatarView);
                } else {
            		InfoReply.bind(activity, position, theView, MessageParser.getPayload(msg), t, this);
                	buddy.showAvatar(activity, theView.avatarView);
				}
				if (status == 0) { 
					ChatDatabase.markAsSeen(activity.getContentResolver(), sourceId);
				}
			} catch (Exception e) {
				Logger.logException("MyCursorAdapter", e);
			}
			return convertView;
        }

        // Type 22 is a grid of eight pictures; the root's child 0 is the time and child 1 holds
        // the title at index 0 and the two rows of four images at indices 2 and 3.
        if (type == 22) {
            PictureHolder holder;
            final IMWrap engine = IMWrap.getInstance();
            if (convertView == null) {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.sub_items_picture_8, parent, false);
                holder = new PictureHolder();
                final ViewGroup parent8 = (ViewGroup)convertView;
                holder.timeView = (TextView)parent8.getChildAt(0); 					                    
                final ViewGroup parent8_2nd = (ViewGroup)parent8.getChildAt(1);
                holder.titleView = (TextView)parent8_2nd.getChildAt(0);
                holder.imageViews = new ImageView[8];
                final ViewGroup pics4 = (ViewGroup) parent8_2nd.getChildAt(2);
                for (int i = 0;i < 4;i++) {
                    holder.imageViews[i] = (ImageView)pics4.getChildAt(i);
                }

                final ViewGroup pics8_2 = (ViewGroup) parent8_2nd.getChildAt(3);
                for (int i = 4;i < 8;i++) {
                    holder.imageViews[i] = (ImageView)pics8_2.getChildAt(i-4);
                }
                convertView.setTag(holder);
            } else holder = (PictureHolder) convertView.getTag();
            // The first 4 characters are skipped. The rest is "ids;pictures", each a comma
            // list with at least 8 entries, one per ImageView: indices 0 to 3 fill the first
            // row and 4 to 7 the second. The lists are parsed each time the row is bound.
            final String send[] = msg.substring(4).split(";");
            final String ids[] = send[0].split(",");
            final String pics[] = send[1].split(",");
            holder.ids = ids;
            holder.pictures = pics;
            // Every bind creates new listeners carrying each picture's id, replacing those left
            // from the row the view was recycled from.
            for (int i = 0;i < 8;i++) {
                final String pid = ids[i];
                if (i < 4) {
                    holder.imageViews[i].setOnClickListener(new FirstRowPictureClickListener(this, engine, pid));
                } else {
                    holder.imageViews[i].setOnClickListener(new SecondRowPictureClickListener(this, engine, pid));
                }
            }
            // The time always shows here; no eight-minute grouping is applied to picture grids.
            holder.timeView.setText(ViewUtils.formatTime(t, System.currentTimeMillis()));
            holder.titleView.setText(R.string.checkout_people_nearby);
            final int count = holder.imageViews.length;            
            // One callback instance is shared by all eight picture loads of this row.
            PictureLoadCallback callback = new PictureLoadCallback(this);
            for (int i = 0;i < count;i++) {
                final ImageView pic = holder.imageViews[i];
                Buddy.loadPicture(activity, engine, pic, holder.pictures[i], 1, callback);
            }
            // Unread grids are marked read, but the unread count is not refreshed in this branch.
            if (status < 2) ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            return convertView;
        }        

        ChatViewHolder holder;

        // A recycled view comes from the same view type, which getItemViewType derives from the
        // message and the same status test, so its layout matches iamme.
        if (convertView == null) {
            convertView = newItemView(iamme, parent);
            holder = new ChatViewHolder();
            final TextView txtView = (TextView) convertView.findViewById(android.R.id.text1);
            // The default bubble style applies only without a skin inflater, so skinned layouts
            // keep their own look.
            if (themeInflater == null) {
            	ThemeUtils.applyBubbleStyle(activity, txtView, iamme);
            }
            holder.contentView = txtView;
            holder.statusView = (TextView) convertView.findViewById(android.R.id.text2);
            holder.avatarView = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.avatarView.setOnClickListener(this);
            final View v = convertView.findViewById(android.R.id.title);
            // Layouts may lack a title view, so every later use of nameView checks for null.
            holder.nameView = (v == null) ? null :(TextView) v;
            holder.timeView =  (TextView)convertView.findViewById(android.R.id.icon2); 
            convertView.setTag(holder);
            // Type 12 hides the name on inflation; the check below repeats this on every bind.
            if (type == 12 && holder.nameView != null) {
                holder.nameView.setVisibility(View.GONE);
            }
        } else holder = (ChatViewHolder) convertView.getTag();

        //show timeView
        final TextView txtView2 = holder.statusView;
        if (c.moveToPrevious() && ((t - c.getLong(3)) <= 480000)) {
            holder.timeView.setVisibility(View.GONE);                		
        } else {
            holder.timeView.setText(ViewUtils.formatTime(t, System.currentTimeMillis()));
            holder.timeView.setVisibility(View.VISIBLE); 
        } 
        // show or hide the name
		if (type == 3 || type == 12) {
			// Types 3 and 12 hide the name; every other type shows it again, because a recycled
			// view may have been hidden by an earlier row.
			if (holder.nameView != null && holder.nameView.getVisibility() == View.VISIBLE) {
				holder.nameView.setVisibility(View.GONE);
			}
		} else {
			if (holder.nameView != null) {
				holder.nameView.setVisibility(View.VISIBLE);
			}
		}

        if (iamme) {
            if (holder.nameView != null) {
                holder.nameView.setText(myName);
            }
            // Own statuses map to text: 3 read, 5 sending, 6 and 7 sent; any other value, such as
            // 4, reads as send failed.
            if (status == 3) {
                txtView2.setText(activity.getString(R.string.msg_status_read));                		
            } else if (status == 6) {
                txtView2.setText(activity.getString(R.string.msg_status_sent));                		
            } else if (status == 5) {
                txtView2.setText(activity.getString(R.string.msg_status_sending));                		
            } else if (status == 7) {
                txtView2.setText(activity.getString(R.string.msg_status_sent));                		
            } else {
                txtView2.setText(activity.getString(R.string.msg_status_send_failed));  
            }
            txtView2.setVisibility(View.VISIBLE);	
        } else {
            if (holder.nameView != null) {
                holder.nameView.setText(buddy.getName());
            }
            if (txtView2 != null) txtView2.setVisibility(View.GONE);
        }

        final TextView txtView = holder.contentView;
        // Own avatars are not clickable and other-party avatars are, so onClick only receives
        // avatar clicks for the other side. Unread rows (status below 2) are marked read, and most
        // cases also refresh the unread count.
        switch (type) {
        case 0:
            txtView.setText(ViewUtils.toEmojiText(activity, msg));
            if (iamme) {
                Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                holder.avatarView.setClickable(false);
            } else {
                buddy.showAvatar(activity, holder.avatarView);
                holder.avatarView.setClickable(true);
            }
            if (status < 2) {
                final IMWrap engine = IMWrap.getInstance();
                engine.updateUnreadCount();
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            }     
            // Clears compound drawables, which a recycled view may still carry from an earlier
            // audio, picture or image row.
            ViewUtils.setDrawables(txtView, null, null, null);
                break;
        case 1:
            if (iamme) {
                Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                holder.avatarView.setClickable(false);
            } else {
                buddy.showAvatar(activity, holder.avatarView);
                holder.avatarView.setClickable(true);
            }
            final int giftid = MessageParser.getGiftId(msg);                
            Gift.showGift(txtView, iamme, giftid);
            if (iamme) {
                // Status 4 appends the send-failed text to the gift notice.
                if (status == 4) {
                    txtView.setText(activity.getString(R.string.you_send_gift)+activity.getString(R.string.send_failed));
                } else {
                    txtView.setText(activity.getString(R.string.you_send_gift));    
                }
            } else {
                txtView.setText(activity.getString(R.string.you_receive_gift, buddy.getName()));
            }
            if (status < 2) {
                final IMWrap engine = IMWrap.getInstance();
                engine.updateUnreadCount();
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            }
            break;
        case 2:
        {
            // The audio icon goes on the bubble's outer side: a different drawable slot for own
            // and other rows.
            final Drawable dw = ThemeUtils.getDrawable(activity, R.drawable.chat_audio_play_static);                        	
            if (iamme) {
                Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                holder.avatarView.setClickable(false);
                ViewUtils.setDrawables(txtView, null, null, dw);
            } else {
                buddy.showAvatar(activity, holder.avatarView);
                holder.avatarView.setClickable(true);
                ViewUtils.setDrawables(txtView, dw, null, null);
            }
            final String text = MessageParser.getAudioText(msg);
            txtView.setText(text);
            if (status < 2) {
                final IMWrap engine = IMWrap.getInstance();
                engine.updateUnreadCount();
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            }
        }
        break;
        case 3:
        {
            final String picture = MessageParser.getPictureName(msg);
            if (iamme) {
                Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                holder.avatarView.setClickable(false);
                ViewUtils.setDrawables(txtView, null, null, imageLoader.getPicture(picture));
            } else {
                buddy.showAvatar(activity, holder.avatarView);
                holder.avatarView.setClickable(true);
                ViewUtils.setDrawables(txtView, imageLoader.getPicture(picture), null, null);
            }
            // A picture row shows only the drawable, so any text from a recycled view is cleared.
            txtView.setText("");
            if (status < 2) {
                final IMWrap engine = IMWrap.getInstance();
                engine.updateUnreadCount();
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            }
        }
        break;
        // Types 6, 8, 10 and 11 always show the other party's avatar, whatever the status says.
        case 6:
            txtView.setText(MessageParser.getContentText(msg));
            buddy.showAvatar(activity, holder.avatarView);
            holder.avatarView.setClickable(true);
            if (status < 2) {
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            }
            ViewUtils.setDrawables(txtView, null, null, null);
            break;
        case 8:
            buddy.showSystemAvatar(activity, holder.avatarView);
            holder.avatarView.setClickable(true);
            txtView.setText(MessageParser.formatSystemMessage(activity, msg));
                if (status < 2) {
                    ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
                }     
                ViewUtils.setDrawables(txtView, null, null, null);
                break;            
        case 10:
            buddy.showAvatar(activity, holder.avatarView);
            holder.avatarView.setClickable(true);
            txtView.setText(MessageParser.formatLogMessage(activity, msg, iamme, t));
            if (status < 2) {
                final IMWrap engine = IMWrap.getInstance();
                engine.updateUnreadCount();
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            }
            ViewUtils.setDrawables(txtView, null, null, null);
                break;            
        case 11:
            txtView.setText(activity.getText(R.string.please_update_to_see));
            buddy.showAvatar(activity, holder.avatarView);
            holder.avatarView.setClickable(true);
                if (status < 2) {
                    ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
                }
                ViewUtils.setDrawables(txtView, null, null, null);
                break;
        case 12:
            txtView.setText("");
            if (iamme) {
                Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                holder.avatarView.setClickable(false);
            } else {
                buddy.showAvatar(activity, holder.avatarView);
                holder.avatarView.setClickable(true);
            }
            if (status < 2) {
                final IMWrap engine = IMWrap.getInstance();
                engine.updateUnreadCount();
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
                // Prefetching runs only for the last two rows: with 10 rows, positions 8 and 9
                // pass position > 7.
                final int count = c.getCount();
                // only for the last items of the list
                if (position < count && position > count - 3) {
                    ChatDatabase.prefetch(activity, msg);
                }

                final String text = "checked ok position:"+position+" getCount():"+c.getCount();
            }
            ChatDatabase.bindContent(activity, txtView, msg);
            // Type 12 content is forced to a square thumbnail of thumbSize pixels.
            holder.contentView.setWidth(thumbSize);
            holder.contentView.setHeight(thumbSize);    
                break;            
        // Type 15 shows a cached image if its file exists; otherwise it clears the drawables,
        // starts a download with the adapter callback and shows only the avatar until then.
        case 15:
            final String request = MessageParser.getImageRequest(msg);            
            // The file name comes from the text after the first '_'; with no '_', indexOf gives -1
            // and the whole request is used, so "a_b" yields "b" and "ab" yields "ab".
            final String imagename = MessageParser.toImageFileName(request.substring(request.indexOf('_') + 1));
            final String fullpath = AppConfig.cacheDir + imagename;
            if (new File(fullpath).exists()) {
                final Drawable dw =  imageLoader.loadScaledImage(activity, fullpath, MessageParser.getImageOptions(msg));
                if (iamme) {
                    Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                    ViewUtils.setDrawables(txtView, null, null, dw);
                } else {
                    buddy.showAvatar(activity, holder.avatarView);
                    ViewUtils.setDrawables(txtView, dw, null, null);
                }
            } else {
                ViewUtils.setDrawables(txtView, null, null, null);
                final String texts[] = MessageParser.parseImageSource(request);
                if (iamme) {
                    Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                } else {
                    buddy.showAvatar(activity, holder.avatarView);
                }
                IMWrap.getInstance().downloadImage(texts[0], texts[1], imagename, callback);
            }
            if (status < 2) {
                final IMWrap engine = IMWrap.getInstance();
                engine.updateUnreadCount();
                ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
            }
            txtView.setText("");
            break;
        // texts[2] is the displayed text and texts[1] the photo path relative to the cache
        // directory; any exception during parsing or binding is logged and the row keeps what it
        // had.
        case 18:
            try {
                final String texts[] = MessageParser.parseGroupInfo(msg);            
                if (iamme) {
                    Buddy.showMyAvatar(activity, holder.avatarView, defaultAvatar);
                    holder.avatarView.setClickable(false);
                } else {
                    buddy.showAvatar(activity, holder.avatarView);
                    holder.avatarView.setClickable(true);
                }
                txtView.setText(texts[2]);
                if (status < 2) {
                    final IMWrap engine = IMWrap.getInstance();
                    engine.updateUnreadCount();
                    ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
                }
                final String relativePath = texts[1];
                // An empty path or one that resolves outside the cache directory, such as "../x",
                // gets the default group image instead of a file read.
                if (relativePath == null || relativePath.length() <= 0
                        || !isInsideDir(AppConfig.cacheDir, AppConfig.cacheDir + relativePath)) {
                    ViewUtils.setDrawables(txtView, null, null,  
                    		ThemeUtils.getDrawable(activity, R.drawable.zgroup_img_default));
                } else {
                    final String full = AppConfig.cacheDir + relativePath;
                    final Drawable dw =  imageLoader.loadImage(activity, full);
                    if (dw == null) {
                        // An uncached photo is downloaded with GroupPhotoCallback; no drawable is
                        // set meanwhile, so a recycled view keeps its old one.
                        IMWrap.getInstance().downloadImage("gp-phs", relativePath, full, new GroupPhotoCallback(this));
                    } else {
                        ViewUtils.setDrawables(txtView, null, null, dw);
                    }
                }
            }catch (Exception e) {
                Logger.logError("MyCursorAdapter", "ERROR",e);
            }
            break;
        // The payload splits on '_': "rl" carries a buddy id in ids[1], "ru" is formatted as a
        // status change, and anything else asks the user to update.
        case 21:
        	final String[] ids = MessageParser.getPayload(msg).split("_");
			if ( ids[0].equals("rl") ) {
				final IMWrap engine = IMWrap.getInstance();
				Buddy b = engine.getBuddy(ids[1]);
    			String nickname;
    			// An unknown buddy is fetched through VipBuddyCallback, and the name shows as
    			// empty in the meantime.
    			if (b == null) {
    				engine.fetchBuddy(activity, ids[1], new VipBuddyCallback(this));
    				nickname ="";
    			} else {
    				nickname = b.getName();
    			}
				final String str = activity.getString(R.string.system_msg_vip_status_changed,
						nickname,
						activity.getString(R.string.vip));
				txtView.setText(str + "\n" + activity.getString(R.string.click_to_see_detail));
			} else if (ids[0].equals("ru")) {
				txtView.setText(MessageParser.formatStatusChange(activity, ids));
			} else {
				txtView.setText(activity.getText(R.string.please_update_to_see));
			}
			buddy.showAvatar(activity, holder.avatarView);
			holder.avatarView.setClickable(true);
			// The avatar gets the row index as its tag so onClick can open the buddy named in this
			// message.
			holder.avatarView.setTag(position);
			if (status < 2) {
				ChatDatabase.markAsRead(activity.getContentResolver(), sourceId);
			}
			ViewUtils.setDrawables(txtView, null, null, null);
        	break;
        }    
        return convertView;
    }

    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_sub_reply) {
			final String msg = getContentAt(((Integer)(v.getTag())));
			final InfoReply reply = ReplyCache.replies.get(MessageParser.getPayload(msg));
			if (reply != null) {
				final InfoPost post = ReplyCache.posts.get(reply.postId);
				if (post == null) {
					// The post is not cached, so PostLoadCallback receives the loaded post
					// together with this reply.
					new InfoPostLoader(activity).loadPost(reply.postId, new PostLoadCallback(this, reply));
				} else {
					PostDetailLauncher.launch(activity, reply.replyId, post);
				}
			}
		} else {
			if (buddy.isOfficial()) { 
				if (v.getTag() != null) {
					final String msg = getContentAt(((Integer)v.getTag()).intValue());
					final int type = MessageParser.getType(msg);
					if (type == 19) {
						final InfoReply reply = ReplyCache.replies.get(MessageParser.getPayload(msg));
						if (reply != null) {
							final IMWrap engine = IMWrap.getInstance();
							final Buddy b = engine.getBuddy(reply.senderId);
							if (b ==  null) {
								// The sender is not known locally, so ReplyBuddyCallback receives
								// it once it is fetched.
								engine.fetchBuddy(activity, reply.senderId, new ReplyBuddyCallback(this));
							} else {
								BuddyOpener.openProfile(activity, b, true, 3);
							}
						}
					} else if (type == 21) {
						final String[] ids = MessageParser.getPayload(msg).split("_");
						if (ids[0].equals("rl")) {
							final Buddy b = IMWrap.getInstance().getBuddy(ids[1]);
							if (b != null) {
								BuddyOpener.openProfile(activity, b, true, 0);
							}
						}
					} else {
						BuddyOpener.openProfile(activity, buddy, true, 3);
					}
				}
			} else {
				BuddyOpener.openProfile(activity, buddy, true, 7);
			}
		}
	}
    		



    /**
     * Returns the index last stored by setPosition, not the cursor's position.
     */
    public final int getPosition() {
        return position;
    }

    public final void setPosition(int n) {
        position = n;
    }

    /**
     * Tests status 4 at the stored position, not at a caller-given index.
     */
    public final boolean isSendFailedAtPosition() {
        final Cursor c = getCursor();
        c.moveToPosition(position);
        final short status = c.getShort(2);
        return status == 4;
    }
   
    
    
    /**
     * True for status 4 or 5, the two values getView labels send failed and sending.
     */
    public final boolean isSendingAt(int pos) {
        final Cursor c = getCursor();
        c.moveToPosition(pos);
        final short status = c.getShort(2);
        return status == 4 || status == 5;
    }

    /**
     * Moves the shared cursor and returns the raw message in column 1; onClick and getItem rely on
     * it.
     */
    public final String getContentAt(int position) {
        final Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getString(1);
    }
  
    @Override
	public Object getItem(int pos) {
    	return getContentAt(pos);
    }

    /**
     * Returns column 3 unchanged, so it may be negative, unlike the absolute value getView uses.
     */
    public final long getTimeAt(int position) {
        final Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getLong(3);
    }
    
    /**
     * Uses the same status above 2 test that getView uses for own messages.
     */
    public boolean hasStatusAt(int pos) {
        final Cursor c = getCursor();
        c.moveToPosition(pos);
        final short status = c.getShort(2);
        return status > 2;
    }

    public final short getStatusAt(int pos) {
        final Cursor c = getCursor();
        c.moveToPosition(pos);
        return c.getShort(2);        
    }

	@Override
	public int getViewTypeCount() {
		return ChatDatabase.getViewTypeCount();
	}
	
	@Override
	public int getItemViewType(int pos) {
		final Cursor c = getCursor();
        c.moveToPosition(pos);
        final String msg = c.getString(1);
        final short status = c.getShort(2);
        return ChatDatabase.getViewType(msg, status > 2);
	}
	
	/**
	 * Clears the loader used for picture and image rows; later binds load their images again.
	 */
	public final void clearImageCache() {
		imageLoader.clear();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The base itself counts as
	 * inside, and a separator is appended so "/cache2/x" is not taken as inside "/cache". An
	 * IOException counts as outside, so the row falls back to the default image.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			final String base = new File(baseDir).getCanonicalPath();
			final String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
