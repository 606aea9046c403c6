package com.velbetro.sayhi.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.HashMap;

/**
 * Sets my status line (my profile's status row): the text is saved to my profile as "sm".
 */
public class SetStatusActivity extends AppCompatActivity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.status);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        input = new EditText(this);
        input.setHint(R.string.status);
        setContentView(input);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            final HashMap<String, String> change = new HashMap<>();
            change.put("sm", input.getText().toString().trim());
            IMWrap.getInstance().updateMyProfile(this, change, new ITaskCallback.Stub() {
                @Override
                public void notifyTask(final int code, String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                Navigator.finishWithTransition(SetStatusActivity.this, false);
                            } else {
                                AppUtils.showToast(SetStatusActivity.this, R.string.error_try_later);
                            }
                        }
                    });
                }
            });
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
