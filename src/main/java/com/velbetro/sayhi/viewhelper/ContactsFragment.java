package com.velbetro.sayhi.viewhelper;

import android.arch.lifecycle.aj;
import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ak;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrabex.chatroulette.util.ListViewHelper;
import com.melrabex.chatroulette.widget.ListLayoutManager;
import com.renlevik.contacts.ContactsAdapter;
import com.renlevik.contacts.ContactsProvider;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.lifecycle.CursorLiveData;
import com.velbetro.sayhi.lifecycle.CursorViewModel;

/**
 * Contact list
 */
public final class ContactsFragment extends Fragment implements ak {

    /**
     * The type is stored under "chrl.dt" and read back under the same key in i; type 0 makes the
     * list load from a cursor.
     */
    public static ContactsFragment newInstance(int dataType) {
        ContactsFragment frag = new ContactsFragment();
        Bundle b = new Bundle();
        b.putInt("chrl.dt", dataType);
        frag.f(b);
        return frag;
    }


    private RecyclerView recyclerView;

    private TextView emptyView;

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(com.velbetro.sayhi.R.layout.fragment_hotlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(com.velbetro.sayhi.R.id.list_hotlist);
        emptyView = (TextView) view.findViewById(com.velbetro.sayhi.R.id.tv_empty_list);
        return view;
    }


    private ChatHelper chatHelper;

    private ContactsAdapter adapter;

    @Override
    public final void i(Bundle savedInstanceState) {
        super.i(savedInstanceState);

        // Type defaults to 0 when no bundle is present, so the list then loads from a cursor.
        int type = 0;

        if (this.q() != null) {
            type = this.q().getInt("chrl.dt");
        }

        // The cast throws ClassCastException unless this.s() returns a ChatrouletteNew.
        final ChatrouletteNew  activity = (ChatrouletteNew) this.s();


        // The adapter is built only once and reused on later calls.
        if (adapter == null) {
            chatHelper = activity.getChatHelper();

            ContactsProvider ctb = chatHelper.getContactsProvider();
            // Without a provider the list is never wired and adapter stays null, so setDataType
            // must not be called in that state.
            if (ctb == null) {
                return;
            }
            adapter = ctb.getAdapter(type);
        }

        RecyclerView rv = recyclerView;
        rv.b(new ListLayoutManager(this.s()));
        rv.i();
        rv.a(ChatHelper.getListDecoration());
        rv.a(adapter);
        ListViewHelper.setupList(rv);

        adapter.setType(type);
        adapter.refresh();

        // Only type 0 is cursor-backed; other types rely on the adapter showing the empty view.
        if (type == 0) {
            loadCursor(adapter.currentType);
        } else {
            adapter.setEmptyView(emptyView);
        }
    }


    /**
     * Switches the shown data type; ignored while the adapter's mode isn't 0 or the type is unchanged.
     */
    public void setDataType(int dataType) {

        if (adapter.mode != 0) {
            return;
        }
        if (dataType == adapter.currentType) {
            return;
        }
        // currentType is updated before loading, so repeating the same value returns early instead
        // of reloading.
        adapter.currentType = dataType;
        loadCursor(dataType);
    }


    private void loadCursor(int type) {

        // The view model is scoped to this fragment, so every load reuses the same instance and
        // data source.
        final ContactsViewModel vm = aj.a(this).a(ContactsViewModel.class);
        final ContactsFragment fragment = ContactsFragment.this;

        vm.getCursorData().a(fragment, c -> fragment.swapCursor(c));
        vm.loadType(type);
    }


    private void swapCursor(Cursor data) {
        if (this.adapter != null) {
            this.adapter.swapCursor(data);
        }
    }


    @Override
    public final void s_() {
    }


    public static class ContactsViewModel extends CursorViewModel {

        public ContactsViewModel(Application application) {
            super(application);
        }

        public final CursorLiveData getCursorData() {
            return dataSource;
        }

        /**
         * The cast holds because createDataSource always returns a ContactsLiveData.
         */
        public final void loadType(final int type) {
            ((ContactsLiveData) dataSource).load(type);
        }

        @Override
        protected final CursorLiveData createDataSource(Application application) {
            return new ContactsLiveData(application);
        }
    }

}
