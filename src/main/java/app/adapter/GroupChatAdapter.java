/*
 * Backs a RecyclerView of group chat messages kept in an in-memory list, and hands each row's
 * content, sender, time and id to the GroupHistoryAdapter base, whose bindContent draws the row.
 * Messages come in through addMessage, which appends, or addMessages, which prepends when
 * firstTime is true and appends otherwise. Every change triggers a full notifyDataSetChanged.
 * bindView compares each message's time with the one before it to decide whether the full date is
 * shown. It also opens an animation once per message id for a type 12 message in the last
 * position.
 */
package app.adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.melrabex.chatroulette.structs.GroupNews;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ProtocolParser;
import common.customview.TaggedViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GroupChatAdapter extends GroupHistoryAdapter {

    /**
     * Static, so the recorded ids are shared by every adapter instance while the class stays
     * loaded; a rebound or recreated last row does not replay its animation.
     */
    private static final HashSet<Long> shownMsgIds = new HashSet<>();
    public static final HashMap<String, GroupNews> newsCache2 = new HashMap<>();

    public GroupChatAdapter(
            AppCompatActivity activity,
            Group group, RecyclerView lv) {
        super(activity, group, lv, false);

    }
    /**
     * List order is display order: index 0 supplies getFirstMessageId and the last index supplies
     * getLastMessageId.
     */
    private ArrayList<GroupMsg> messages = new ArrayList<>();

    @Override
    public boolean isReceivedAt(int position) {
        return messages.get(position).userId.equals(myUserId);
    }

    @Override
    public void bindView(TaggedViewHolder holder, int position) {
        GroupMsg msg = messages.get(position);
        String content = msg.content;
        long time = msg.time;
        int type = ProtocolParser.getMessageType(content);
        // The date part is shown for position 0 and whenever the gap to the previous message
        // exceeds 480000. For example, previous time 1,000,000 and this time 1,300,000 give a gap
        // of 300,000, so yearMonthDay becomes false.
        boolean yearMonthDay = true;
        if (position > 0) {
            GroupMsg gmsg = messages.get(position - 1);
            long prevTime = gmsg.time;
            if ((time - prevTime) <= 480000L) {
                yearMonthDay =false;
            }
        }
        bindContent(holder, position, content, type, msg.userId, time, yearMonthDay);
        // Only a type 12 message that is currently the last row triggers the animation; older type
        // 12 rows never do.
        if (type == 12 && position == messages.size() - 1){

            if (!shownMsgIds.contains(msg.id)) {
                ActivityHelper.openAnimShow(activity, content);
                shownMsgIds.add(msg.id);
            }
        }
    }

    public long getFirstMessageId() {
        if (messages.size() == 0) {
            // -1 means the list is empty; getLastMessageId uses the same value.
            return -1L;
        }
        return messages.get(0).id;
    }

    public long getLastMessageId() {
        if (messages.size() == 0) {
            return -1L;
        }
        return messages.get(messages.size() - 1).id;
    }

    public void addMessage(GroupMsg msg) {
        if (msg == null) {
            return;
        }
        messages.add(msg);
        notifyDataSetChanged();
    }

    public void addMessages(List<GroupMsg> gmsgs, boolean firstTime) {
        if (gmsgs == null) {
            return;
        }
        if (gmsgs.size() == 0) {
            return;
        }
        if (firstTime) {
            // The whole batch goes ahead of the existing rows with its own order kept: existing
            // [C, D] plus batch [A, B] gives [A, B, C, D].
            messages.addAll(0, gmsgs);
        } else {
            messages.addAll(gmsgs);
        }
        notifyDataSetChanged();
    }

    public void removeMessage(int whichMessageToRemove) {
        // Positions at or past the end are ignored without a change or a refresh.
        if (whichMessageToRemove >= messages.size()) {
            return;
        }
        messages.remove(whichMessageToRemove);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        GroupMsg msg = messages.get(position);
        boolean isMeReceiver = msg.userId.equals(myUserId);
        // The sender test is the same one isReceivedAt uses, so the view type and the binding
        // agree on whose message it is.
        return ActivityHelper.getMessageViewType(msg.content, isMeReceiver);
    }

    @Override
    public void release() {
        imageHelper.recycleAll();
    }

    @Override
    public String getMessageAt(int pos) {
        return messages.get(pos).content;
    }


    @Override
    public long getTimeAt(int pos) {
        return messages.get(pos).time;
    }

}
