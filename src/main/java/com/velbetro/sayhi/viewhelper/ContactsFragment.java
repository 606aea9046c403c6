/*
 * Shows a contact list in a RecyclerView whose adapter is borrowed from the hosting activity's
 * pager controller rather than created here. The data type passed to newInstance travels through
 * the fragment arguments to onActivityCreated, which wires up the list. Type 0 loads rows through
 * ContactsViewModel, whose CursorLiveData is observed and handed to the adapter as cursors; other
 * types only attach the empty view. setDataType reloads with a new sort mode and needs
 * onActivityCreated to have set the adapter first.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.lifecycle.ViewModelProvider;
import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.ContactListAdapter;
import app.ui.widget.DividerDecoration;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.PagerState;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.lifecycle.CursorLiveData;
import com.velbetro.sayhi.lifecycle.CursorViewModel;

/**
 * Contact list
 */
public final class ContactsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stores dataType under "chrl.dt"; onActivityCreated reads it back and uses 0 when there are
     * no arguments.
     */
    public static ContactsFragment newInstance(int dataType) {
        ContactsFragment frag = new ContactsFragment();
        Bundle b = new Bundle();
        b.putInt("chrl.dt", dataType);
        frag.setArguments(b);
        return frag;
    }


    private RecyclerView recyclerView;

    private TextView emptyView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(com.velbetro.sayhi.R.layout.fragment_hotlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(com.velbetro.sayhi.R.id.list_hotlist);
        emptyView = (TextView) view.findViewById(com.velbetro.sayhi.R.id.tv_empty_list);
        return view;
    }


    private PagerState chatHelper;

    private ContactListAdapter adapter;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int type = 0;

        if (this.getArguments() != null) {
            type = this.getArguments().getInt("chrl.dt");
        }

        // The cast throws ClassCastException unless this.getActivity() returns a ChatrouletteNew.
        final ChatrouletteNew  activity = (ChatrouletteNew) this.getActivity();


        // The adapter is fetched once per fragment instance, so later calls reuse it.
        if (adapter == null) {
            // the newer home's pager holds the contacts adapter
            chatHelper = activity.getMainController();

            app.adapter.ChatPagerAdapter ctb = chatHelper.getListAdapters();
            // When the pager has no adapters yet, returns before the list is set up; adapter stays
            // null, so the next call tries again.
            if (ctb == null) {
                return;
            }
            adapter = ctb.getListAdapter();
        }

        RecyclerView rv = recyclerView;
        rv.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        rv.invalidateItemDecorations();
        rv.addItemDecoration(new DividerDecoration(getActivity(), RecyclerView.VERTICAL));
        rv.setAdapter(adapter);
        ThemeUtils.applySpinnerTint(rv);

        // Sets the list type before notifying so the rows redraw under it.
        adapter.setListType(type);
        adapter.notifyDataSetChanged();

        // Type 0 loads with the adapter's current sortMode; other types show the empty view.
        if (type == 0) {
            loadCursor(adapter.sortMode);
        } else {
            adapter.setEmptyView(emptyView);
        }
    }


    /**
     * Switches the shown data type; ignored while the adapter's mode isn't 0 or the type is unchanged.
     */
    public void setDataType(int dataType) {

        // Only list type 0 has a cursor to reload.
        if (adapter.listType != 0) {
            return;
        }
        if (dataType == adapter.sortMode) {
            return;
        }
        // Storing the mode first makes a repeat call return early: sortMode 1 then setDataType(1)
        // does nothing, setDataType(2) stores 2 and reloads.
        adapter.sortMode = dataType;
        loadCursor(dataType);
    }


    private void loadCursor(int type) {

        // Scoped to this fragment, so repeated calls return the same ViewModel and the same
        // LiveData.
        final ContactsViewModel vm = new ViewModelProvider(this).get(ContactsViewModel.class);
        final ContactsFragment fragment = ContactsFragment.this;

        // Each cursor emitted while the fragment's lifecycle is active is passed to swapCursor.
        vm.getCursorData().observe(fragment, c -> fragment.swapCursor(c));
        vm.loadType(type);
    }


    /**
     * Drops the cursor when no adapter has been obtained.
     */
    private void swapCursor(Cursor data) {
        if (this.adapter != null) {
            this.adapter.swapCursor(data);
        }
    }


    @Override
    public final void onRefresh() {
    }


    /**
     * The base class builds dataSource through createDataSource, which here returns a
     * ContactsLiveData; loadType's cast depends on that.
     */
    public static class ContactsViewModel extends CursorViewModel<CursorLiveData> {

        public ContactsViewModel(Application application) {
            super(application);
        }

        public final CursorLiveData getCursorData() {
            return dataSource;
        }

        public final void loadType(final int type) {
            ((ContactsLiveData) dataSource).load(type);
        }

        @Override
        protected final CursorLiveData createDataSource(Application application) {
            return new ContactsLiveData(application);
        }
    }

}
