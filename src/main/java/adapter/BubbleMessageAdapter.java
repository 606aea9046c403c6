package adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;

import app.adapter.ChatCursorAdapter;

/** The bubble chat's message list: the chat's bubbles as ChatCursorAdapter shows them. */
public class BubbleMessageAdapter extends ChatCursorAdapter {

    public BubbleMessageAdapter(FragmentActivity activity, Buddy buddy, RecyclerView list, int mode) {
        super((AppCompatActivity) activity, buddy, list);
    }

    /** A fresher copy of the buddy (name, avatar) for the rows bound from now on. */
    public void setBuddy(Buddy buddy) {
        updateBuddy(buddy);
        notifyDataSetChanged();
    }
}
