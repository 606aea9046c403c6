/*
 * Base activity that runs a NavigationUtils permission check with code 1 and no callback during
 * creation.
 */
package live.aha.n;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.utils.NavigationUtils;

public abstract class SwipeActionBarActivity extends AppCompatActivity {

    @Override
    public final <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the check happens inside any subclass's call to super.
        NavigationUtils.checkPermission(this, null, 1);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
