/*
 * Feeds a RecyclerView that shows either the shared buddy list or, when tab 0 of the pager state
 * reads 3, nearby groups split into location sections. Buddy mode reads rows straight from the
 * BuddyFinder singleton and may hold one placeholder buddy whose row is a banner ad; adListener
 * inserts that placeholder. Group mode keeps its own sections, filled page by page through
 * groupCallback: binding the last row while the loading flag is set requests the next page, and
 * each reply extends the sections and loadedCount. Every mode check rereads the tab position, so
 * each method follows the tab shown at call time.
 */
package app.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.android.gms.ads.AdListener;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ITaskCallbackGroup;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.chatview.AdHelper;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.util.Logger;

import app.ui.widget.ChatItemHolder;
import common.customview.TaggedViewHolder;
import common.utils.AppUtils;
import common.utils.BuddyFinder;
import common.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class BuddyListAdapter extends IndexedListAdapter implements SectionIndexer {

    /**
     * Only its getTabPosition(0) is read here; 3 selects group mode and any other value buddy
     * mode.
     */
    private final ChatPagerAdapter listState;
    /**
     * Package-visible so the click listeners can open profiles from it.
     */
    AppCompatActivity activity;
    /**
     * Set once at construction and handed to every buddy-row bind.
     */
    private long lastRefreshTime;
    private LayoutInflater inflater;

    public BuddyListAdapter(AppCompatActivity akt, ChatPagerAdapter state) {
        inflater = akt.getLayoutInflater();
        activity = akt;
        listState = state;
        setSectionsEnabled(true);
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public int getItemCount() {
        // Buddy mode counts the shared list, ad placeholder included; group mode counts only the
        // groups received so far, since section titles are drawn inside rows.
        if (listState.getTabPosition(0) != 3) {// buddy
            return BuddyFinder.getInstance(activity).getBuddies().size();
        }// group
        return loadedCount;
    }

    @Override
    public long getItemId(int position) {
        final int mode = listState.getTabPosition(0);
        if (mode != 3) {// buddy
            // Buddy rows take the hash of the buddy id; group rows use their position, which stays
            // put because pages are only appended.
            return ((Buddy) getItemForPosition(position)).getId().hashCode();
        }// group
        return position;
    }


    /**
     * Number of groups across all received pages; it is also the offset sent with the next page
     * request.
     */
    private int loadedCount = 0;
    /**
     * Ordered (title, groups) pairs; null until the first non-empty group page arrives, and only
     * appended to afterwards.
     */
    List<Pair<String, List<Group>>> sections = null;

    @Override
    public int getPositionForSection(int section) {
        // Clamps the section into [0, size-1] and sums the sizes of the sections before it. With
        // sizes [3, 2, 4], section 2 gives 3+2 = 5, section 9 clamps to 2 and also gives 5, and
        // section -1 gives 0; with no sections the loop never runs and 0 is returned.
        final int n;
        if (section < 0) {
            n = 0;
        } else if (section >= sections.size()) {
            n = sections.size() - 1;
        } else {
            n = section;
        }
        int position = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (n == i) {
                return position;
            }
            position += sections.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Walks the running start offsets to find the section whose range holds the position. With
        // sizes [3, 2, 4], position 4 falls in 3..4 and gives 1; position 9 is past the end and
        // gives -1.
        int pos = 0;
        for (int i = 0; i < sections.size(); i++) {
            if ((position >= pos) && (position < pos + sections.get(i).second.size())) {
                return i;
            }
            pos += sections.get(i).second.size();
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Section titles in order, for the fast-scroll index.
        final String[] t = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            t[i] = sections.get(i).first;
        }
        return t;
    }

    @Override
    public int getItemViewType(int position) {
        final int t = listState.getTabPosition(0);
        // Only tab 0 checks for the ad placeholder; otherwise the view type is the tab number
        // itself, so 3 picks the group layout and the rest the buddy layout in onCreateViewHolder.
        if (t == 0) {
            final BuddyFinder buddyFinder = BuddyFinder.getInstance(activity);
            final Buddy buddy = buddyFinder.getBuddies().get(position);
            // placeholder buddy that holds the banner ad
            if (buddy.getLastSeen() == 168890L) {
                return 256;
            }
        }
        return t;
    }

    /**
     * Handed to each group bind; a successful task (error 0) reposts refresh() onto the UI thread,
     * and any other code is ignored.
     */
    private ITaskCallback.Stub refreshCallback = new ITaskCallback.Stub() {

        @Override
        public void notifyTask(int error, String message) {
            if (error != 0) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        refresh();
                    } catch (Exception ex) {
                        Logger.error("AmzAdpter", ex);
                    }
                }

            });
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TaggedViewHolder h = (TaggedViewHolder) holder;
        final int mode = listState.getTabPosition(0);
        if (mode != 3) {// buddy
            final BuddyFinder buddyFinder = BuddyFinder.getInstance(activity);
            final Buddy buddy = buddyFinder.getBuddies().get(position);
            // The placeholder's row is the ad view itself, so there is nothing to bind.
            if (buddy.getLastSeen() != 168890L) {
                ViewHelper.bindBuddyItem(activity, buddy, (ChatItemHolder) h.tag, lastRefreshTime, ViewHelper.MODE_CHAT);
            }
        } else {// group
            final ViewGroup container = (ViewGroup) h.itemView;
            // Child 1 of group_list_item is the label area themed in onCreateViewHolder.
            final ViewGroup labelContainer = (ViewGroup) container.getChildAt(1);
            final Group g = (Group) getItemForPosition(position);
            ViewHelper.bindGroupItem(activity, labelContainer, g, position, refreshCallback);

            // Binding the last row while a page is allowed asks for the next one; clearing loading
            // first keeps it to one request in flight, and groupCallback sets it again after a
            // full page.
            if (position == getItemCount() - 1 && loading) {//LOADMORE
                loading = false;
                IMWrap.getInstance().groupSearchNearby(getItemCount(), -1, groupCallback);
            }
            // True only for a section's first row. With sizes [3, 2, 4], position 3 lies in
            // section 1, which starts at 3, so its label shows; position 4 also maps to start 3
            // and hides it.
            final boolean firstLine = (getPositionForSection(getSectionForPosition(position)) == position);
            final TextView label = (TextView) container.findViewById(android.R.id.button1);
            if (firstLine) {
                label.setVisibility(View.VISIBLE);
                final Pair<String, List<Group>> section = sections.get(getSectionForPosition(position));
                // The distance is appended only when the section's first group and the device both
                // have a set location; otherwise just the title shows.
                if (section.second == null || section.second.size() == 0 || RouletteService.currentLocation == null || RouletteService.currentLocation.isUnset()) {
                    label.setText(section.first);
                } else {
                    final MyLocation g2 = section.second.get(0).getLocation();
                    if (g2 == null || g2.isUnset()) {
                        label.setText(section.first);
                    } else {
                        label.setText(section.first + "  " + LocationUtils.formatDistance(g2.latitude, g2.longitude,
                                RouletteService.currentLocation.latitude, RouletteService.currentLocation.longitude));
                    }
                }
            } else {
                label.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final TaggedViewHolder holder;
        // View type 3 is group mode, 256 the ad placeholder, anything else a buddy row.
        if (viewType == 3) {
            final View v = inflater.inflate(R.layout.group_list_item, parent, false);
            final ViewGroup root = (ViewGroup) v;
            ThemeUtils.applyTextStyle((TextView) root.getChildAt(0));
            ThemeUtils.applyGroupTheme(root.getChildAt(1));

            holder = new TaggedViewHolder(v);
            v.setBackgroundResource(R.drawable.bkg_lv_selected);
            ThemeUtils.applyBackgroundColor(v);
            // Both click listeners read the holder's adapter position at tap time, so a recycled
            // holder opens the row it currently shows.
            v.setOnClickListener(new GroupClickListener(this, holder));

        } else if (viewType == 256) {
            // Slot 0 of the shared banner views is reused unless it already sits in a parent; an
            // Android view can have only one parent, so then a fresh banner is requested with
            // adListener.
            ViewGroup h = AdHelper.adViews[0];
            if (h != null && h.getParent() != null) {
                h = AdHelper.getBannerAd(activity, adListener, 0, true);
            }
            holder = new TaggedViewHolder(h);
        } else {
            final View v = inflater.inflate(R.layout.sub_select_child, parent, false);
            final ViewGroup container = (ViewGroup) v;
            final ChatItemHolder chatHolder = ViewHelper.createViewHolder(activity, container, false);

            holder = new TaggedViewHolder(v);
            // The ChatItemHolder travels in the tag so onBindViewHolder can fill it without
            // finding views again.
            holder.tag = chatHolder;
            v.setBackgroundResource(R.drawable.bkg_lv_selected);
            ThemeUtils.applyTintToView(v);
            v.setOnClickListener(new BuddyClickListener(this, holder));
        }
        return holder;
    }

    /**
     * When a banner loads, a placeholder buddy carrying the marker lastSeen value is appended to
     * the shared buddy list unless an equal one (by Buddy.equals) is already there, and the list
     * is refreshed; a failed load adds nothing.
     */
    AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // insert a placeholder buddy carrying the ad into the user's list
                    Buddy zeroBuddy = new Buddy("", "", 0);
                    zeroBuddy.setLastSeen(168890L);
                    List<Buddy> list = BuddyFinder.getInstance(activity).getBuddies();
                    if (list.indexOf(zeroBuddy) == -1) {
                        list.add(zeroBuddy);
                    }
                    BuddyListAdapter.this.refresh();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(int code) {
        }
    };

    /**
     * Resolves a row to its Buddy or Group with the same running-offset walk as
     * getSectionForPosition; a group-mode position past the loaded rows gives null.
     */
    public Object getItemForPosition(int position) {
        if (listState.getTabPosition(0) != 3) {// buddy
            return BuddyFinder.getInstance(activity).getBuddies().get(position);
        }// group

        int pos = 0;
        for (int i = 0; i < sections.size(); i++) {
            if ((position >= pos) && (position < pos + sections.get(i).second.size())) {
                return sections.get(i).second.get(position - pos);
            }
            pos += sections.get(i).second.size();
        }

        return null;
    }

    @Override
    public void updateSectionHeader(View sectionView, int section, int position) {
        final TextView label = (TextView) sectionView;
        final Pair<String, List<Group>> pair = sections.get(getSectionForPosition(position));
        if (pair.second == null || pair.second.size() == 0 || RouletteService.currentLocation == null || RouletteService.currentLocation.isUnset()) {
            label.setText(pair.first);
        } else {
            final MyLocation g = pair.second.get(0).getLocation();
            if (g == null || g.isUnset()) {
                label.setText(pair.first);
            } else {
                label.setText(pair.first + "  " + LocationUtils.formatDistance(g.latitude, g.longitude, RouletteService.currentLocation.latitude, RouletteService.currentLocation.longitude));
            }
        }
    }

    /**
     * notifyGroup only shows the message; notifyGroups posts every list change to the UI thread.
     */
    public final ITaskCallbackGroup.Stub groupCallback = new ITaskCallbackGroup.Stub() {

        @Override
        public void notifyGroup(int error, Group result, String message) {
            AppUtils.showShortMessage(activity, message);
        }

        @Override
        public void notifyGroups(final int errorCode, final List<Group> result, String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A null or empty page ends paging: the list is refreshed and resetState()
                        // is called instead of setting loading.
                        if (result == null) {
                            refresh();
                            resetState();
                            return;
                        } else if (result.size() == 0) { // no more result
                            refresh();
                            resetState();
                            return;
                        }
                        int offset = 0;
                        Pair<String, List<Group>> pair;
                        String cityName;
                        // The first page opens the first section with its first group, titled by
                        // that group's location info; offset 1 keeps the loop from adding that
                        // group a second time.
                        if (sections == null) {
                            sections = new ArrayList<>();
                            offset = 1;
                            Group first = result.get(0);
                            cityName = first.getLocationInfo();
                            pair = new Pair<>(cityName, new ArrayList<Group>());
                            pair.second.add(first);
                            sections.add(pair);
                        }
                        // Later groups continue the last section while their location address
                        // matches its first group's, so a section can span pages.
                        pair = sections.get(sections.size() - 1);
                        cityName = pair.second.get(0).getLocationAddress();

                        // groups of the same address share one section
                        final int l = result.size();
                        // Sections are titled by location info but split by location address. With
                        // addresses A, A, B in a first page, A gets two groups and B opens a new
                        // section; a next page starting with B appends to that B section.
                        for (int i = offset; i < l; ++i) {
                            final Group g = result.get(i);
                            if (g.getLocationAddress().equals(cityName)) {
                                pair.second.add(g);
                            } else {
                                pair = new Pair<>(g.getLocationInfo(), new ArrayList<Group>());
                                pair.second.add(g);
                                sections.add(pair);
                                cityName = g.getLocationAddress();
                            }
                        }
                        // Grows by the whole page, the seeded first group included, since it was
                        // part of result.
                        loadedCount += result.size();
                        BuddyListAdapter.this.refresh();
                        ++columnCount;
                        // A page under 15 groups is taken as the last; a full one sets loading so
                        // that binding the new last row asks for more.
                        if (result.size() < 15) {
                            resetState();
                        } else {
                            loading = true;
                        }
                    } catch (Exception ex) {
                        Logger.error("AmzAdpter", ex);
                        resetState();
                    }

                }
            });
        }
    };

}
