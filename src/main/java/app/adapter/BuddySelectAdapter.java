/*
 * Shows a list of buddies for selection: each row has the account name, the cached avatar and
 * alternating background colours. The adapter keeps the caller's list object, or an empty list
 * when given null. Buddies still marked as placeholders start a fetch through IMWrap while their
 * row is bound. When a fetch succeeds, listener redraws the list on the UI thread.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import app.ui.widget.BuddyCallback;

import java.util.ArrayList;
import java.util.List;

public class BuddySelectAdapter extends BaseAdapter{
	private final List<Buddy> buddies;
	private final LayoutInflater inflater;
	private final Activity activity;


	public BuddySelectAdapter(Activity a, List<Buddy> buds) {
		this.activity = a;
		this.inflater = activity.getLayoutInflater();
		if(buds!=null) {
			// Keeps a reference to the caller's list, so changes the caller makes appear after the
			// next notifyDataSetChanged.
			this.buddies = buds;
		}else {
			this.buddies = new ArrayList<Buddy> ();
		}
	}
	
	public Buddy getBuddy(final int position) {
		return this.buddies.get(position);
	}
	@Override
	public int getCount() {
		return buddies.size();
	}

	@Override
	public Object getItem(int position) {
		return buddies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {

        ViewHolder vh;
		// A new row looks up its label and icon once and stores them in a ViewHolder tag. Recycled
		// rows reuse that tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.sub_select_item, parent, false);
            vh = new ViewHolder();
            vh.label = (TextView) convertView.findViewById(android.R.id.text1);
            vh.icon = (ImageView) convertView.findViewById(android.R.id.icon);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();

		}

        Buddy b = buddies.get(pos);

        vh.label.setText(b.getAccountName());

        b.loadCachedAvatar(this.activity, vh.icon);

		// Odd positions get a fixed colour and even ones are transparent. For example, position 3
		// gives 3 & 1 == 1, so it takes the colour.
		if ((pos & 1) == 1) {
			convertView.setBackgroundColor(0xf000000);
        } else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

        // The fetch is started from getView, so it runs each time a placeholder row is bound until
        // the buddy stops being a placeholder.
        if (b.isPlaceholder()) {
            IMWrap.getInstance().fetchAndStoreBuddy(activity, b.getId(), listener);
        }


		return convertView;
	}

    /**
     * Refreshes the list once a placeholder buddy has been fetched.
     */
    private BuddyCallback listener = new BuddyCallback() {

        @Override
        public void onBuddy(final int result, final Buddy me) {
            // Only a result of 0 triggers a redraw. Any exception thrown by notifyDataSetChanged
            // is ignored.
            if (result == 0) {

                // refresh on the UI thread
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        }
    };

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }

}
