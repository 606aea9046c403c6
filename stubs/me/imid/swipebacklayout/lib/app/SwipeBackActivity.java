// Stand-in for SwipeBackLayout (me.imid.swipebacklayout), which no registry serves: the activity base class.
// It wraps the content in the swipe layout of the SwipeBackActivityHelper stand-in, so an edge drag closes the screen.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** An AppCompatActivity that the user closes with an edge swipe. */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SwipeBackActivityHelper(this);
        helper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        if (v == null && helper != null) {
            v = (T) helper.findViewById(id);
        }
        return v;
    }
}
