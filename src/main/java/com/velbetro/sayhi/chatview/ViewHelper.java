/*
 * Static helpers that fill list rows. bindGroupItem fills a group row from child views at fixed
 * positions. createViewHolder collects a buddy row's views into a ChatItemHolder and tags the
 * container with it, and bindBuddyItem fills that holder from a Buddy. bindBuddyItem chooses an
 * avatar, then either previews the buddy's newest stored message with its delivery status and
 * unread badge, or falls back to status, region and last-seen text. pendingAvatars is static state
 * shared by every call.
 */
package com.velbetro.sayhi.chatview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.Prompt;
import com.renlevik.provider.ChatProvider;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;
import app.ui.widget.ChatItemHolder;
import common.customview.AvatarView;
import common.customview.BadgeDrawable;
import common.customview.CrossfadeDrawable;
import common.utils.AppUtils;

import java.io.File;
import java.util.HashSet;

public class ViewHelper {

	/**
	 * Values for bindBuddyItem's showMode. MODE_CHAT skips the message-history query.
	 * MODE_LAST_SEEN shows last-seen text instead of the message time in the preview.
	 */
	public static int MODE_LAST_SEEN = 1;
	public static int MODE_CHAT = 2;
	/**
	 * Buddy ids whose avatar download has been requested. Ids are only added here, so while an id
	 * stays in the set no further download is started for it.
	 */
	public static final HashSet<String> pendingAvatars = new HashSet<String>();

	public static void bindGroupItem(final Activity context, final ViewGroup container, final com.melrabex.chatroulette.structs.Group r,
			int position, ITaskCallback.Stub callback) {
		// Expects the first five children in this order: avatar image, name, member-count label,
		// description, unread marker. Any other layout order breaks these casts.
		final ImageView av = (ImageView) container.getChildAt(0);
		final TextView nameView = (TextView) container.getChildAt(1);
		final TextView genderView = (TextView) container.getChildAt(2);
		final TextView descView = (TextView) container.getChildAt(3);
		final View unread = container.getChildAt(4);
		// Tags the avatar with its list position before handing the view and callback to loadIcon.
		av.setTag(Integer.valueOf(position));
		r.loadIcon(context, av, callback);
		nameView.setText(r.getName());
		final int genderRes;
		// Gender 0 gets the male corner background; any other value gets the female one.
		if (r.getGender()==0) {
			genderRes = R.drawable.profile_gender_corner_male;
		}else {
			genderRes = R.drawable.profile_gender_corner_female;
		}
		// Shows members over capacity, e.g. 12 members of 50 reads "12/50".
		genderView.setText(r.getMemberCount()+"/"+r.getMaxMembers());
		genderView.setBackgroundDrawable(ThemeUtils.getDrawable(context, genderRes));
		descView.setText(r.getDescription());
		// Any positive count shows a badge created with -1 rather than the number; zero removes
		// the badge.
		if (IMWrap.getInstance().getGroupMemberCount(context, r.getId())> 0) {
			unread.setBackgroundDrawable(BadgeDrawable.create(context, -1));
		}else {
			unread.setBackgroundDrawable(null);
		}
	}
	

	public static void bindBuddyItem(final Activity activity, final Buddy r, ChatItemHolder cih, long now, int showMode) {
		final IMWrap cc = IMWrap.getInstance();
		Drawable iconView = null;
		// Avatar sources are tried in order: the in-memory bitmap cache, a file in the cache
		// directory named by the avatar link, a download, and finally the default avatar when
		// there is no link.
		Bitmap bitmap = ServiceStub.getCachedBitmap(r.getId());

		if (bitmap != null) {
            if(cih.leftBubble != null){cih.leftBubble.setVisibility(View.GONE);}
			iconView = new AvatarView(activity, bitmap, false,
					r.hasAvatarBorder() ? r.getAvatarBorderColor() : -1);
            cih.leftAvatar.setImageDrawable(iconView);

		}else{
		    final String avatarLink = r.getAvatarLink();
		    if(avatarLink != null && avatarLink.length()>0){
		        File file = new File(AppConfig.cacheDir, avatarLink);
		        if (file.exists()){
		            if(cih.leftBubble != null){cih.leftBubble.setVisibility(View.GONE);}
		            r.showAvatarFromFile(activity, cih.leftAvatar, file );
		        }else{
		            // download each missing avatar only once
		            if(!pendingAvatars.contains(r.getId())){
		                pendingAvatars.add(r.getId());
                        cc.downloadAvatar(activity, r.getId(), avatarLink);
                    }
                    // The avatar stays empty with the bubble visible until a later bind finds the
                    // cached bitmap or file.
                    cih.leftAvatar.setImageDrawable(null);
		            if(cih.leftBubble != null){cih.leftBubble.setVisibility(View.VISIBLE);}
                }
            }else{
                if(cih.leftBubble != null){cih.leftBubble.setVisibility(View.GONE);}
                r.showDefaultAvatar(activity, cih.leftAvatar);
            }
        }
        
        
        final TextView c2_nick = cih.leftName;
        if(cc.isBlocked(r.getId())){
            // Blocked buddies get their display name wrapped in the blocked-name string.
            c2_nick.setText(activity.getString(R.string.user_name_blocked, r.getDisplayName(activity)));
        }else{
            c2_nick.setText(r.getDisplayName(activity));
        }
    	// The VIP footer exists only in some row layouts. VIP type 1 uses a fixed background, and
    	// other types get a crossfade background that is reset right after it is attached.
    	if(cih.footerView != null){
		if(r.isVip() ){
			if(r.getVipType() == 1){
				cih.footerView.setBackgroundResource(R.drawable.vip_diamond_normal_long);
			}else{
				final CrossfadeDrawable d = Buddy.createVipBadgeBackground(activity);
				cih.footerView.setBackgroundDrawable(d);
				d.reset();
			}
			cih.footerView.setText(Buddy.getVipLabel(r.getVipLevel(),r.getVipExpiry()));
			cih.footerView.setVisibility(View.VISIBLE);
		}else{
			cih.footerView.setVisibility(View.GONE);
		}
    	}
    	
    	
    	
        final Drawable voiceView ;
        // A single bit of the buddy's flags decides whether the voice icon is shown.
        if ( (r.getFlags() & 0x10000000000L) != 0) {
            voiceView = ThemeUtils.getIconDrawable(activity, R.drawable.voice_show_small);
            
        }else{
            voiceView = null;
        }
        
        final boolean hasContact = r.isPhoneContact(activity.getContentResolver());
        final Drawable _right;
        if(hasContact){
            if (voiceView==null){
                _right = ThemeUtils.getIconDrawable(activity, R.drawable.phone_contact_small);
            }else{
                // show the voice and contact icons side by side
                Drawable[] layers = new Drawable[2];
                layers[0] = voiceView;
                layers[1] = ThemeUtils.getIconDrawable(activity, R.drawable.phone_contact_small);
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                _right=layerDrawable;
                // With w0 the voice icon width and w1 the sum of both widths, layer 0 gets a right
                // inset of w1-w0 and layer 1 a left inset of w0. Widths 20 and 24, for example,
                // give insets (0,0,24,0) and (20,0,0,0), placing the icons side by side.
                int w0 = layers[0].getIntrinsicWidth();
                int w1=layers[1].getIntrinsicWidth()+w0;
                for (int i = 0; i < 2; i++) {
                    if (i<1) {
                        layerDrawable.setLayerInset(i, i * w0, 0, w1-(i+1) * w0, 0);
                    }else{
                        layerDrawable.setLayerInset(i, Math.max(i, 1) * w0, 0,0, 0);    
                    }
                }
            }
        }else{
            // Without a phone contact the right icon is the voice icon or null.
            _right = voiceView;
        }
    
        if (r.getGender()==0) {
            cih.statusView.setBackgroundDrawable(ThemeUtils.getDrawable(activity, R.drawable.profile_gender_corner_male));
            // The gender icon goes on the left of the status view and the voice/contact icon on
            // its right.
            AppUtils.setCompoundDrawables(cih.statusView,ThemeUtils.getIconDrawable(activity, R.drawable.profile_gender_male), null, _right, null);
        }else{
            cih.statusView.setBackgroundDrawable(ThemeUtils.getDrawable(activity, R.drawable.profile_gender_corner_female));
            AppUtils.setCompoundDrawables(cih.statusView,ThemeUtils.getIconDrawable(activity, R.drawable.profile_gender_female), null, _right, null);
        }
        
        // Computed once and placed on the right of unreadView in both the preview and the fallback
        // path.
        final Drawable sw = r.getStatusDrawable(activity);
        if(showMode != MODE_CHAT){
        // Finds this buddy's stored messages by the hash of its id in the title column, newest _id
        // first, and reads only the first row. Columns 1, 2 and 3 of the projection are read as
        // message, status and date.
        Cursor cursor = activity.getContentResolver().query(ChatProvider.CONTENT_URI,
                ChatActivity.historyProjection,"title="+r.getId().hashCode(), null, "_id DESC");
        // A missing cursor or an empty history clears the time icons and falls through to the
        // status-based fallback below.
        if(cursor == null ||!cursor.moveToFirst()){
            AppUtils.setCompoundDrawables(cih.timeView,null, null, null, null);
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception ignore){}
            }
        }else{
        final String message = cursor.getString(1);
        long date = cursor.getLong(3);
        // Negative dates are turned positive, e.g. -1000 becomes 1000, before being formatted.
        if (date<0)date = -date;
        final short status = cursor.getShort(2);
        // Statuses above 2 mark outgoing messages; the same value picks the read, sent, sending or
        // failed label below.
        final boolean fromMe = status >2 ;
         cursor.close();
            TextView tv = cih.timeView;
            // Maps the stored message's type to preview text in timeView; unknown types clear it.
            switch (ProtocolParser.getMessageType(message)) {
            case 0:
                tv.setText(AppUtils.formatMessagePreview(activity, message));
                break;
            case 1:
                if (fromMe) {
                    tv.setText(activity.getString(R.string.you_send_gift));
                    break;
                }
                tv.setText(activity.getString(R.string.you_receive_gift,r.getNickname(activity)));
                break;
            case 2:{
                    tv.setText(activity.getString(R.string.type_recorder));
                    break;
                }
            case 3:{
                    tv.setText(activity.getString(R.string.type_pic));
                    break;
                }
            case 15:{
                    tv.setText(activity.getText(R.string.video));
                    break;
                }

            case 6: {
                tv.setText(ProtocolParser.parseSystemMsg(message));
                break;
            }
            case 12: {
                if (fromMe) {
                    tv.setText(activity.getString(R.string.winks_send));
                    break;
                }
                tv.setText(activity.getString(R.string.winks_receive));
                break;
            }
            case 18:{
                tv.setText(activity.getText(R.string.group_invitation));
                break;
            }
            case 11 :{
                tv.setText(activity.getText(R.string.please_update_to_see));
                break;
            }
            // If the prompt fails to parse, the error is logged and the preview is cleared.
            case 13: {
                try {
                    tv.setText(Prompt.parse(message).getDisplayText());
                } catch (Exception e) {
                    Logger.error("ViewHelper", "ERROR in show system prompt" , e);
                    tv.setText("");
                }
                break;
            }
            case 10: {
                tv.setText(ProtocolParser.describeGameInvite(activity ,message,
                        fromMe,date));
            }
                break;
            case 21: {
                // Splits the wink payload on underscores. "rl" names the buddy whose id is the
                // second part, or a generic someone if it is not found. "ru" shows the short rank
                // text, and anything else asks the user to update.
                String[] parts = ProtocolParser.parseWinkMsg(message).split("_");
                if (parts[0].equals("rl")) {
                    Buddy r2 = ServiceStub.getBuddy(activity, parts[1]);
                    tv.setText(activity.getString(
                                    R.string.system_msg_vip_status_changed,
                                    r2 != null ? r2.getNickname(activity) : activity
                                            .getString(R.string.someone),
                                    activity.getString(R.string.vip)));
                } else {
                    if (parts[0].equals("ru")) {
                        tv.setText(activity
                                .getString(R.string.system_msg_vip_rank_short));
                    } else {                       
                        tv.setText(activity
                                .getText(R.string.please_update_to_see));
                    }
                }
                break;
            }
            case 8:
                tv.setText(ProtocolParser.parseShoutMsg(activity, message));
                break;
            case 22:
                tv.setText(R.string.checkout_people_nearby);
                break;
            case 23:
                tv.setText(R.string.zan_got_new_likes);
                break;
            default: {
                tv.setText("");
            }
            }
            CharSequence status2 = null;
            String lastSeen;
            // The region name, or empty without a region, goes into rightName on both paths.
            if (r.getRegion() != null) {
                lastSeen = cc.getRegionName(activity, r.getRegion());
            } else {
                lastSeen = "";
            }
            cih.rightName.setText(lastSeen);
            if(fromMe){
                // default sits between cases but covers only statuses other than 3, 4 and 5;
                // status 6, for example, shows sent.
                switch(status){
                case 3:
                    status2 = activity.getString(R.string.msg_status_read);
                    break;
                default:
                    status2 = activity.getString(R.string.msg_status_sent);
                    break;
                case 5:
                    status2 = activity.getString(R.string.msg_status_sending);
                    break;
                case 4:
                    status2 = activity.getString(R.string.msg_status_send_failed);
                    break;
                }
                if(cih.rightAvatar != null){
                    cih.rightAvatar.setBackgroundDrawable(null);
                }
                
            }else{
                // For an incoming newest message with status 0, the badge counts every row for
                // this buddy with myself=0. A null or empty result is logged and leaves the badge
                // unchanged.
                if(status == 0 ){
                    if(cih.rightAvatar != null){
                        Cursor c2 = activity.getContentResolver().query(ChatProvider.CONTENT_URI,
                                new String[]{"_id"},"title="+r.getId().hashCode()+" AND myself=0", null, null);
                        if (c2 == null){
                            Log.e("ViewHelper", "ERROR shoun't be null cursor here");
                        }else if(c2.getCount() == 0){
                            Log.e("ViewHelper", "ERROR shoun't be 0 cursor here");
                            c2.close();
                        }else{
                            final Drawable badge = BadgeDrawable.create(activity,c2.getCount());
                            c2.close();
                            cih.rightAvatar.setBackgroundDrawable(badge);
                        }
                        
                        
                        }
                }else{
                    if(cih.rightAvatar != null){
                        cih.rightAvatar.setBackgroundDrawable(null);
                    }
                }
                
                
            }

            if (status2 != null) {
                cih.unreadView.setText(status2);
            } else {
                cih.unreadView.setText("");
            }
            AppUtils.setCompoundDrawables(cih.unreadView, null, null, sw, null);

            final CharSequence time;
            // In MODE_LAST_SEEN the time slot shows last-seen text, and "recently" when
            // getLastSeen is not positive; otherwise it shows the newest message's formatted date.
            if(showMode == MODE_LAST_SEEN){
            if (r.getLastSeen() > 0)
                time = r.getLastSeenLabel(activity,now).toString();
            else
                time = activity.getText(R.string.last_seen_recently).toString();
            }else{
                time =AppUtils.formatTime(date,now).toString();
            }
            // An up arrow marks an outgoing newest message and a down arrow an incoming one.
            // timeView holds the preview text and previewView the time text.
            AppUtils.setCompoundDrawables(cih.timeView, ThemeUtils.getDrawable(activity, fromMe ? R.drawable.z_arraw_up
                        : R.drawable.z_arraw_down), null, null, null);
            cih.previewView.setText(time);
            cih.statusView.setText(r.getAgeText());
            // Returning here skips the fallback, which would otherwise overwrite the preview
            // fields.
            return;
        }
        }else{
            // MODE_CHAT never queries history and only clears the time icons before the fallback.
            AppUtils.setCompoundDrawables(cih.timeView, null, null, null, null);
        }
        
        // Fallback when there is no preview: no badge, no delivery label, and status text or "no
        // new messages" in timeView.
        if(cih.rightAvatar != null){
            cih.rightAvatar.setBackgroundDrawable(null);
        }     
        
        cih.unreadView.setText("");
        AppUtils.setCompoundDrawables(cih.unreadView, null, null, sw, null);
        if(r.hasNoMessages()){
            cih.timeView.setText(R.string.no_new_messages);
        }else{
            cih.timeView.setText(ProtocolParser.getStatusText(activity,r.getStatus()));      
        }
        
        final String w1;
        if (r.getRegion() != null) {
            w1 = cc.getRegionName(activity, r.getRegion());
        } else {
            w1 = "";
        }
        cih.rightName.setText(w1);

        final CharSequence w2;
        if (r.getLastSeen() > 0)
            w2 = r.getLastSeenLabel(activity,now).toString();
        else
            w2 = activity.getText(R.string.last_seen_recently).toString();
        cih.previewView.setText(w2);
        cih.statusView.setText(r.getAgeText());
    }

	/**
	 * Combines standard Android ids with fixed child indexes. Child 1 is the avatar bubble, and
	 * child 2 becomes rightAvatar only when withStatus is set and that child is an ImageView. The
	 * holder is stored as the container's tag.
	 */
	public static ChatItemHolder createViewHolder(Activity activity,ViewGroup container, boolean withStatus){
		ChatItemHolder cih = new ChatItemHolder();
		cih.leftAvatar = (ImageView) container.findViewById(android.R.id.icon);
		cih.leftBubble = container.getChildAt(1);
		
        cih.leftName = (TextView) container.findViewById(android.R.id.text1);
        cih.rightName = (TextView) container.findViewById(android.R.id.text2);
        cih.rightName.setTypeface(AppUtils.getTypeface(activity));
        
        cih.timeView = (TextView) container.findViewById(android.R.id.title);

        cih.statusView = (TextView) container.findViewById(android.R.id.message);
        ThemeUtils.styleLabel(cih.statusView);
        cih.previewView = (TextView) container.findViewById(R.id.tv_last_seen);
        cih.unreadView = (TextView) container.findViewById(R.id.tv_msg_status);
        cih.footerView = (TextView) container.findViewById(R.id.tv_vip);
        
        if(withStatus){
            View v = container.getChildAt(2);
            if (v instanceof ImageView){
                cih.rightAvatar = (ImageView) v;
            }
        }
        ThemeUtils.applyTheme(cih);
		container.setTag(cih);
		return cih;
	}

	public static String emptyText ="";
	
	/**
	 * An int extra chrl.dt equal to 555 suppresses the message; otherwise a non-null chrl.dt2
	 * string is shown. Any exception, including one from a null intent, is logged instead of
	 * thrown.
	 */
	public static void showErrorFromIntent(Activity activity,Intent intent){
        try{
            if(intent.hasExtra("chrl.dt") && intent.getIntExtra("chrl.dt", -1)
                    == 555){
                return;
            }
            String s = intent.getStringExtra("chrl.dt2");
            if (s != null) {
                AppUtils.showMessage(activity, s);
             }
        }catch(Exception e){
            Logger.error("ViewHelper", "ERROR in showError!!!!!", e);
        }
    }
}
