/*
 * Shows the user's blocked contacts in a list, with a count in a menu item. A LiveData of blocked
 * id strings is copied from ServiceStub.chatSet when it gains an active observer and again on each
 * onResume. BlockedIdsMapper maps it to a Buddy list, which the activity observes and passes to
 * the adapter and the empty-view logic. Tapping or long-pressing a row stores that Buddy in the
 * activity-scoped view model and opens a dialog with profile and unblock actions. The dialog reads
 * the Buddy back from the model, or loads it by the id in its arguments when the model holds none.
 */
package com.velbetro.sayhi;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.melrabex.chatroulette.structs.Buddy;

import common.utils.AppUtils;
import ui.DeviceInfo;
import ui.ViewHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlockListActivity extends SwipeActionBarActivity {

    /**
     * Null until onCreateOptionsMenu runs, so updateList checks it before posting work that
     * touches the menu.
     */
    private Menu optionsMenu;

    /**
     * Created in onCreate; updateSkipTitle reads its item count for the menu title.
     */
    private BlockListAdapter adapter;

    /**
     * Holds the set of blocked ids, re-read from ServiceStub.chatSet whenever an observer becomes
     * active.
     */
    private static final class BlockedIdsLiveData extends MutableLiveData<Set<String>> {

        public BlockedIdsLiveData() {
        }

        @Override
        protected void onActive() {
            // onActive runs when the first observer reaches the started state, so coming back to
            // the screen re-syncs the ids without any other call.
            refreshBlockedIds();
        }

        /**
         * Publishes a copy of ServiceStub.chatSet, not the shared set itself, so later
         * changes to that set only show up after the next refresh. A new set is made only when the
         * ids are missing or differ, so an unchanged set causes no new copy.
         */
        public void refreshBlockedIds() {
            if (ServiceStub.chatSet == null) {
                // A null source publishes an empty set only if there is no value yet or the
                // current value holds ids; an already empty value is kept, so observers get no
                // repeat notification.
                if (getValue() == null || getValue().size() > 0) {
                    setValue(new HashSet<>(0));
                }
                return;
            }
            // Set equality compares contents, not order or identity, so a copy holding the same
            // ids as chatSet counts as unchanged.
            if (getValue() == null || !getValue().equals(ServiceStub.chatSet)) {
                // setValue is only allowed on the main thread; the callers here, onActive and
                // onResume through refresh, both run there.
                setValue(new HashSet<>(ServiceStub.chatSet));
            }
        }
    }

    /**
     * One instance is shared by the activity and its dialog because both obtain it with the
     * activity as store owner, which lets the dialog read the Buddy the list selected.
     */
    public static final class BlockListViewModel extends AndroidViewModel {

        private final BlockedIdsLiveData blockedIdsLiveData = new BlockedIdsLiveData();

        /**
         * Set by showActionDialog just before the dialog is shown; stays null when the dialog is
         * built without that call on this model instance.
         */
        private Buddy selectedBuddy;

        public BlockListViewModel(Application application) {
            super(application);
        }

        public static BlockListViewModel obtain(Application application,
                                          ViewModelStoreOwner storeOwner) {
            // ViewModelProvider returns the instance already stored for this owner if there is
            // one, so onCreate, onResume and the dialog all get the same model.
            return new ViewModelProvider(storeOwner,
                    new ViewModelProvider.AndroidViewModelFactory(application))
                    .get(BlockListViewModel.class);
        }

        public void refresh() {
            blockedIdsLiveData.refreshBlockedIds();
        }

        /**
         * Each call builds a new mapped LiveData over the same ids; the activity calls it once, in
         * onCreate. Transformations.map re-runs the mapper on every id-set change, turning
         * Set<String> into List<Buddy>.
         */
        public LiveData<List<Buddy>> getBuddiesLiveData() {
            BlockedIdsMapper mapper = new BlockedIdsMapper(this);
            return Transformations.map(blockedIdsLiveData, mapper);
        }

        public Buddy getSelectedBuddy() {
            return selectedBuddy;
        }

        public void setSelectedBuddy(Buddy master) {
            selectedBuddy = master;
        }

        @Override
        protected void onCleared() {

        }
    }

    public static class BlockActionDialog extends DialogFragment {

        /**
         * Stores the Buddy in the model and also the id in the arguments, so the dialog can
         * rebuild its Buddy from the id when the model's selection is null.
         */
        public static void showActionDialog(AppCompatActivity activity, Buddy master) {
            BlockListViewModel viewModel = BlockListViewModel.obtain(activity.getApplication(), activity);
            viewModel.setSelectedBuddy(master);

            BlockActionDialog dialog = new BlockActionDialog();
            Bundle args = new Bundle();
            args.putString("id", master.getId());
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "blockActionDlg");
        }

        public static final int initialState;

        static {
            initialState = 0;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BlockListViewModel viewModel = BlockListViewModel.obtain(requireActivity().getApplication(), requireActivity());
            Buddy master = viewModel.getSelectedBuddy();
            if(master==null) {
                String id = requireArguments().getString("id");
                // Fallback path: with no selection in the model, the Buddy is loaded by the id
                // saved in the arguments.
                master = IMWrap.loadBuddy(requireActivity(), id);
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.title_select_action);

            // Both buttons get the resolved Buddy; only the unblock listener also gets the view
            // model.
            builder.setPositiveButton(R.string.ctx_profile, new PickAvatarListener(0, this, master));

            builder.setNegativeButton(R.string.ctx_unblock, new UnblockListener(0, this, master, viewModel));

            return builder.create();
        }
    }

    /**
     * Each row holder makes its own Lottie loader once, at creation, and reuses it on every bind.
     */
    static final class BuddyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView nameText;
        public final LottieDrawable avatarLoader;


        public BuddyViewHolder(final View itemView) {
            super(itemView);
            avatar = itemView.findViewById(android.R.id.icon);
            nameText = itemView.findViewById(android.R.id.text1);
            avatarLoader = DeviceInfo.createAvatarLoader(itemView.getContext());
        }
    }

    static final class BlockListAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private List<Buddy> buddies;
        private final AppCompatActivity activity;

        public BlockListAdapter(final AppCompatActivity activity) {
            this.activity = activity;
            buddies = null;
            inflater = LayoutInflater.from(activity);
            // Stable ids are on, but getItemId returns the position, so an id follows a row slot
            // rather than a particular Buddy.
            setHasStableIds(true);
        }

        public static void onItemClick(BlockListActivity.BlockListAdapter adapter, BuddyViewHolder avh) {

            // getAdapterPosition returns -1 (NO_POSITION) when the holder is removed or waiting
            // for layout, such as a tap during a list update; those taps are ignored.
            final int position = avh.getAdapterPosition();

            if (position != -1) {
                final Buddy master = adapter.buddies.get(position);
                BlockActionDialog.showActionDialog(adapter.activity, master);
            }
        }

        /**
         * Long press opens the same action dialog as a tap.
         */
        public static void onItemLongClick(BlockListActivity.BlockListAdapter adapter, BuddyViewHolder avh) {

            final int position = avh.getAdapterPosition();

            if (position != -1) {
                final Buddy master = adapter.buddies.get(position);
                BlockActionDialog.showActionDialog(adapter.activity, master);
            }
        }

        public void setBuddies(final List<Buddy> lists) {
            this.buddies = lists;
            // The whole list is replaced with no diff, so every row is re-bound.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Before the first mapped emission the list is null and the adapter reports zero rows.
            return buddies == null ? 0 : buddies.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder v, final int pos) {

            BuddyViewHolder viewHolder = (BuddyViewHolder) v;

            final Buddy m = buddies.get(pos);
            // Banned is checked first: a Buddy that is both banned and deleted shows the banned
            // text.
            if (m.isBanned()) {
                viewHolder.nameText.setText(R.string.account_banned);
            } else if (m.isDeleted()) {
                viewHolder.nameText.setText(R.string.account_deleted);
            } else {
                viewHolder.nameText.setText(m.getName());
            }
            final LottieDrawable loader = viewHolder.avatarLoader;
            m.loadAvatar(activity, viewHolder.avatar, loader);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            final View viewItem = inflater.inflate(R.layout.sub_select_item, parent, false);

            BuddyViewHolder avh = new BuddyViewHolder(viewItem);
            viewItem.setBackgroundResource(R.drawable.bkg_lv_selected);
            DeviceInfo.applyItemStyle(viewItem);
            // The listeners capture the holder, not a position, so the position is read at click
            // time; a position taken here would go stale after the list changes.
            viewItem.setOnClickListener(v -> onItemClick(BlockListAdapter.this, avh));
            viewItem.setOnLongClickListener(view -> {
                onItemLongClick(BlockListAdapter.this, avh);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            });

            return avh;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);
        ViewHelper.setContentLayout(this, R.layout.activity_buddylist);
        if (DeviceInfo.hasCustomBackground()) {
            View toplevelLinearLayout = findViewById(R.id.layout_total);
            toplevelLinearLayout.setBackgroundColor(ViewHelper.getBackgroundColor(this));
        }

        RecyclerView listView = (RecyclerView) findViewById(android.R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ViewHelper.setupListView(listView);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(ViewHelper.createDivider(this));
        adapter = new BlockListAdapter(this);
        listView.setAdapter(adapter);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty_list);

        BlockListViewModel viewModel = BlockListViewModel.obtain(getApplication(), this);
        // Observing with the activity as owner delivers updates only while it is started and
        // removes the observer on destroy; this observer also makes BlockedIdsLiveData active,
        // which triggers its refresh.
        viewModel.getBuddiesLiveData().observe(this, lists -> BlockListActivity.updateList(this, adapter, emptyView, lists));
    }

    // Shows the number of blocked users, with the limit for users without VIP.
    public static void updateSkipTitle(BlockListActivity act) {
        // For example, 12 rows gives "12/200" for a non-VIP user and "12" for a VIP. Any
        // exception, such as a menu that is still null, is swallowed and the title stays as it
        // was.
        try {
            final String s = act.adapter.getItemCount()
                    + (Buddy.isVip(ServiceStub.userType) ? "" : "/200");
            act.optionsMenu.findItem(R.id.action_skip).setTitle(s);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs on every emission of the mapped list; a null or empty list shows the empty-state text
     * and a non-empty one hides it.
     */
    public static void updateList(BlockListActivity act, final BlockListAdapter adapter, final TextView tv, final List<Buddy> list) {
        adapter.setBuddies(list);
        if (act.optionsMenu != null) {
            // Skipped until the options menu exists; onCreateOptionsMenu posts the same runnable
            // once it has stored the menu.
            act.runOnUiThread(new ActivityRunnable(act, 6));
        }
        if (list == null || list.isEmpty()) {
            tv.setVisibility(View.VISIBLE);
            ViewHelper.applyEmptyViewStyle(act, tv);
            tv.setText(R.string.error_no_data);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bind_phone, menu);
        // The count title starts empty until the list is known.
        menu.findItem(R.id.action_skip).setTitle("");
        optionsMenu = menu;
        // Posted only after optionsMenu is assigned, so the runnable sees a non-null menu.
        runOnUiThread(new ActivityRunnable(this, 6));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            common.utils.NavigationUtils.navigateBack(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BlockListViewModel viewModel = BlockListViewModel.obtain(getApplication(), this);
        // Re-reads the blocked ids on every resume, so blocks changed on other screens show up; a
        // new value is published only when the ids differ.
        viewModel.refresh();
    }
}
