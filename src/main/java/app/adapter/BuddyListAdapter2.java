/*
 * Keeps an in-memory list of buddies for a ListView and turns each one into a row. The list can
 * also hold one banner-ad row. updateBuddies merges incoming lists in one of two ways: in place,
 * or moved to the front. refreshBuddy swaps in a single updated buddy. adListener appends a marker
 * buddy once an ad loads. getItemViewType treats a buddy whose last-seen value equals 168890L as
 * that marker and shows it as a banner (type 2). Every other buddy is a normal row (type 0), bound
 * through ViewHelper. List changes are followed by notifyDataSetChanged, and adListener makes its
 * change on the UI thread.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.chatview.AdHelper;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.ui.widget.ChatItemHolder;

import java.util.ArrayList;
import java.util.List;

public class BuddyListAdapter2 extends BaseAdapter {
    private final List<Buddy> buddies = new ArrayList<Buddy>();
    private final AppCompatActivity activity;
    private LayoutInflater inflater;
    /**
     * Taken once at construction and passed to every bindBuddyItem call, so all rows are bound
     * against the same reference time.
     */
    private long loadTime;



    public BuddyListAdapter2(AppCompatActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        loadTime = System.currentTimeMillis();
    }

    /**
     * Returns how many incoming buddies were not already listed; matching uses indexOf, so it
     * depends on Buddy.equals. An empty input changes nothing, still notifies, and returns 0.
     */
    public int updateBuddies(final List<Buddy> buddyList, boolean isSearchOrRecent) {
        int newBuddyCount = 0;
        if(buddyList.size()>0){
            final List<Buddy> buddies = this.buddies;
            // In normal mode, a known buddy is replaced at its index and an unknown one is
            // appended at the end. For example, [A,B] merged with [B',C] gives [A,B',C] and
            // returns 1.
            if(!isSearchOrRecent){
                for(Buddy buddy : buddyList){
                    int i = buddies.indexOf(buddy);
                    if(i>-1){
                        buddies.set(i, buddy); // replace
                    }else{
                        newBuddyCount++;
                        buddies.add(buddy);
                    }
                }
                notifyDataSetChanged();
            }else{
                // In search or recent mode, existing matches are removed first and the whole
                // incoming list is then inserted at the front in its own order. For example,
                // [A,B,C] merged with [C,D] first drops C, giving [A,B], counts D as new, and ends
                // as [C,D,A,B] with a return of 1.
                for(int i=0, size = buddyList.size();i<size;i++){
                    final Buddy buddy = buddyList.get(i);
                    int position = buddies.indexOf(buddy);
                    if(position>-1){
                        buddies.remove(position);
                    }else{
                        ++newBuddyCount;
                    }
                }
                buddies.addAll(0, buddyList);
            }
        }
        notifyDataSetChanged();
        return newBuddyCount;
    }


    public void clear(){
        buddies.clear();
        notifyDataSetChanged();
    }

    public Buddy getBuddy(int position){
        return buddies.get(position);
    }

    @Override
    public int getCount() {
        return buddies.size();
    }

    public void refreshBuddy(final Buddy buddy) {
        // Clears the buddy's id from ViewHelper.pendingAvatars before any other step, even when
        // the buddy is not in this list. The list itself is only touched and notified when indexOf
        // finds a match.
        ViewHelper.pendingAvatars.remove(buddy.getId());
        final int index = buddies.indexOf(buddy);
        if(index>-1){
            buddies.set(index, buddy);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return buddies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the hash of the buddy id's string form, so hasStableIds relies on ids
        // staying tied to the same buddy.
        return String.valueOf(buddies.get(position).getId()).hashCode();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        final Buddy b = buddies.get(position);
        final long lastSeen = b.getLastSeen();
        if(lastSeen == 168890L) return 2;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // A count of 3 keeps the value 2 below the count, which BaseAdapter requires of every
        // value returned by getItemViewType.
        return 3; // 0: buddy row, 2: ad banner
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        switch( viewType ) {
            case 0:
                final ChatItemHolder vh;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.sub_select_child, parent, false);
                    vh = ViewHelper.createViewHolder(activity, (ViewGroup) convertView,false);
                }else{
                    // A recycled row of this type carries its ChatItemHolder as the view tag, so
                    // no new lookups are done.
                    vh = (ChatItemHolder)(convertView.getTag());
                }

                final Buddy buddy = buddies.get(position);
                ViewHelper.bindBuddyItem(activity, buddy, vh, loadTime, ViewHelper.MODE_CHAT);
                break;
            case 2:
                // A recycled banner view is returned unchanged. Only a fresh row takes the shared
                // banner at AdHelper.adViews[1], and it asks for a new one through getBannerAd
                // when that view is already attached to another parent.
                if (convertView == null) {
                    AdView adv = AdHelper.adViews[1];
                    if (adv != null && adv.getParent() != null) {
                        convertView = AdHelper.getBannerAd(this.activity, adListener, 1, true);
                    }else{
                        convertView = adv;
                    }
                }
        }
        return convertView;
    }

    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // The listener callback may not run on the UI thread, so the list is changed and
            // notified there.
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // Builds the ad marker row. It is appended only if indexOf finds no equal
                    // buddy, so repeated ad loads do not add more banner rows.
                    Buddy b = new Buddy("", "", 0);
                    b.setLastSeen(168890L);
                    if (buddies.indexOf(b) == -1){
                        buddies.add(b);
                    }
                    BuddyListAdapter2.this.notifyDataSetChanged();
                }
            });
        }
    };


}
