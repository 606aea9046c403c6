package com.velbetro.sayhi.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.GiftReceived;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import common.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts I received (from my profile's gifts row): who sent which gift and how many, fetched
 * into ServiceStub.giftsReceived.
 */
public class ReceivedGiftsActivity extends AppCompatActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gifts_received);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        setContentView(list);
        ServiceStub.giftsReceived = null;
        IMWrap.getInstance().retrieveReceivedGifts(this, 0, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGifts();
                    }
                });
            }
        });
    }

    private void showGifts() {
        adapter.clear();
        final List<GiftReceived> gifts = ServiceStub.giftsReceived;
        if (gifts != null) {
            for (GiftReceived g : gifts) {
                adapter.add(g.senderInfo + ": " + g.gift.getName() + " x" + g.quantity);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
