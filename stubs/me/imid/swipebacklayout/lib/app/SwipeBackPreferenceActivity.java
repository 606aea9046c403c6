// Stand-in for SwipeBackLayout (me.imid.swipebacklayout), which no registry serves: the preference activity base
// class. The swipe-to-close gesture is not rebuilt; the screen behaves as a plain PreferenceActivity.
package me.imid.swipebacklayout.lib.app;

import android.preference.PreferenceActivity;

/** A PreferenceActivity that the real library lets the user close with an edge swipe. */
public class SwipeBackPreferenceActivity extends PreferenceActivity {
}
