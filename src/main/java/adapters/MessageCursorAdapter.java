package adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.messageboard.MessageDetailActivity;

/**
 * The board home's list: each cursor row's columns (from) shown in the row's views (to), a "created"
 * column as a time; a row with an _id opens that message. Changing the cursor leaves closing the old
 * one to the caller.
 */
public final class MessageCursorAdapter extends RecyclerView.Adapter<MessageCursorAdapter.Holder> {

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    private final Context context;
    private final String[] from;
    private final int[] to;
    private Cursor cursor;

    public MessageCursorAdapter(Context context, Cursor c, String[] from, int[] to) {
        this.context = context;
        this.from = from;
        this.to = to;
        cursor = c;
    }

    public void changeCursor(Cursor c) {
        cursor = c;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        cursor.moveToPosition(position);
        for (int i = 0; i < from.length; i++) {
            int col = cursor.getColumnIndexOrThrow(from[i]);
            CharSequence text = from[i].equals("created")
                    ? DateUtils.getRelativeTimeSpanString(cursor.getLong(col), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS)
                    : cursor.getString(col);
            ((TextView) holder.itemView.findViewById(to[i])).setText(text);
        }
        int idCol = cursor.getColumnIndex("_id");
        final String id = idCol < 0 ? null : cursor.getString(idCol);
        holder.itemView.setOnClickListener(id == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MessageDetailActivity.class)
                        .putExtra("mid", id).putExtra("nfmm", true));
            }
        });
    }
}
