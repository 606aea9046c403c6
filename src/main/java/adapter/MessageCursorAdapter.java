package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import model.Message3;

import n5.MessageViewHelper;

/**
 * The kept messages (a cursor with _id and the time and title columns named in from) as list rows;
 * each item is the row's message. Changing the cursor leaves closing the old one to the caller.
 */
public final class MessageCursorAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String[] from;
    private Cursor cursor;

    public MessageCursorAdapter(Context context, Cursor c, String[] from) {
        inflater = LayoutInflater.from(context);
        this.from = from;
        cursor = c;
    }

    public void changeCursor(Cursor c) {
        cursor = c;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(position);
        return new Message3(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow(from[1])),
                cursor.getLong(cursor.getColumnIndexOrThrow(from[0])));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return MessageViewHelper.bindView(convertView, inflater, (Message3) getItem(position), false);
    }
}
