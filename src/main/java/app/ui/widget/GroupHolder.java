/*
 * Holds a header view plus child views with matching labels and tag lists.
 */
package app.ui.widget;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupHolder {
    public TextView header;
    public int childCount;
    public View[] children;
    public String[] labels;
    public ArrayList<String>[] tags;
}
