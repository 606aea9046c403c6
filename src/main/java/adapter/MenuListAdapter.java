package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velbetro.sayhi.messageboard.R;

/**
 * The entries of the board's side menu: home, favourites, my posts and my comments (0 to 3), then
 * one per board from 4 on (the bbs_title array).
 */
public final class MenuListAdapter extends BaseAdapter {

    private final String[] entries;
    private final LayoutInflater inflater;

    public MenuListAdapter(Activity activity) {
        String[] boards = activity.getResources().getStringArray(R.array.bbs_title);
        entries = new String[4 + boards.length];
        entries[0] = activity.getString(R.string.bbs_home);
        entries[1] = activity.getString(R.string.menu_favourites);
        entries[2] = activity.getString(R.string.menu_my_posts);
        entries[3] = activity.getString(R.string.menu_comments);
        System.arraycopy(boards, 0, entries, 4, boards.length);
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(entries[position]);
        return v;
    }
}
