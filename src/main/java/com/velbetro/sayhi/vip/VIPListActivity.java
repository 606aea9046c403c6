package com.velbetro.sayhi.vip;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP members' list that ActivityHelper.openVipList opens; buddyList caches the members and
 * is emptied whenever a VIP status changes so that the next opening shows fresh rows.
 */
public class VIPListActivity extends AppCompatActivity {

    public static final List<Buddy> buddyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.vip);
        final ListView list = new ListView(this);
        final ArrayList<String> names = new ArrayList<>();
        for (Buddy b : buddyList) {
            names.add(b.getDisplayName(this));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
