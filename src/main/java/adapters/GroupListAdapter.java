package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Group;

import common.utils.Navigator;

/**
 * The rows of GroupListActivity: each group's name and place; a tap opens the group's profile.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.Holder> {

    private static final DiffUtil.ItemCallback<Group> DIFF = new DiffUtil.ItemCallback<Group>() {
        @Override
        public boolean areItemsTheSame(@NonNull Group a, @NonNull Group b) {
            return a.getGroupId().equals(b.getGroupId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Group a, @NonNull Group b) {
            return a.getName().equals(b.getName()) && a.getLocationInfo().equals(b.getLocationInfo());
        }
    };

    /** The shown groups; submitList replaces them. */
    public final AsyncListDiffer<Group> items = new AsyncListDiffer<>(this, DIFF);
    private final Activity activity;

    public GroupListAdapter(Activity activity) {
        this.activity = activity;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView place;

        Holder(View v) {
            super(v);
            name = v.findViewById(android.R.id.text1);
            place = v.findViewById(android.R.id.text2);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Group g = items.getCurrentList().get(position);
        holder.name.setText(g.getName());
        holder.place.setText(g.getLocationInfo());
        holder.itemView.setOnClickListener(v -> Navigator.openGroupProfile(activity, g, 6));
    }

    @Override
    public int getItemCount() {
        return items.getCurrentList().size();
    }
}
