package common.utils.dsp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;

import org.json.JSONObject;

/**
 * The offers as list rows (title and reward; a tap opens the offer), or one row saying there are
 * none once a load found nothing.
 */
final class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.Holder> {
    private final OfferWallActivity activity;
    private final LayoutInflater inflater;

    OfferAdapter(Activity context, OfferWallActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    private boolean showsEmpty() {
        final OfferPaginator p = activity.paginator;
        return p != null && p.loaded && p.offers.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (activity.paginator == null) {
            return 0;
        }
        return showsEmpty() ? 1 : activity.paginator.offers.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        if (showsEmpty()) {
            h.title.setText(R.string.offer_wall_empty);
            h.reward.setText("");
            h.itemView.setOnClickListener(null);
            return;
        }
        final JSONObject o = activity.paginator.offers.get(position);
        h.title.setText(o.optString("title"));
        h.reward.setText(o.optString("reward"));
        final String url = o.optString("url", null);
        h.itemView.setOnClickListener(url == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView reward;

        Holder(View v) {
            super(v);
            title = v.findViewById(android.R.id.text1);
            reward = v.findViewById(android.R.id.text2);
        }
    }
}
