/*
 * An item that inflates its own view and is told when that view attaches or detaches.
 */
package app.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ItemViewLifecycle {
    View createView(LayoutInflater inflater, ViewGroup parent);
    void onViewAttached(View view);
    void onViewDetached(View view);
}
