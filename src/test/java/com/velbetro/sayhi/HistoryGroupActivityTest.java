package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupHistoryAdapter;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.melrabex.chatroulette.structs.GroupNews;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.provider.GroupPadContract;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The group's stored history, 100 messages a page; a news row opens the news. */
public class HistoryGroupActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        GroupHistoryAdapter.newsCache.clear();
        app.getContentResolver().delete(GroupPadContract.CONTENT_URI, "title=987654", null);
    }

    @Test
    public void pagesThroughTheGroupsMessagesAndOpensANewsItem() throws Exception {
        List<GroupMsg> msgs = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            msgs.add(new GroupMsg("987654", "message " + i, "10003", 1000L + i, i, (short) 1));
        }
        msgs.add(new GroupMsg("987654", "A://n1", "10003", 5000L, 100, (short) 1));
        ActivityHelper.bulkInsertGroupMsgs(app.getContentResolver(), "500", msgs);
        GroupHistoryAdapter.newsCache.put("n1",
                new GroupNews("{\"_id\":\"n1\",\"des\":\"Picnic on Sunday\",\"ts\":5000,\"h\":\"10003\"}"));

        Group group = new Group("987654", "Picnic club", new MyLocation(52.5, 13.4, "Berlin", "", ""), "10003", 0L, 0L, 0L);
        HistoryGroupActivity history = Robolectric.buildActivity(HistoryGroupActivity.class,
                new Intent(app, HistoryGroupActivity.class).putExtra("chrl.dt", (Parcelable) group)).setup().get();
        TextView page = history.findViewById(android.R.id.secondaryProgress);
        GroupTests.await("the first page", () -> history.getFileService().getItemCount() == 100
                && "1/2".contentEquals(page.getText()));
        assertEquals("message 0", history.getFileService().getMessageAt(0));

        // the next page holds the news, which a tap opens
        history.findViewById(android.R.id.message).performClick();
        GroupTests.await("the second page", () -> history.getFileService().getItemCount() == 1);
        RecyclerView list = history.findViewById(android.R.id.list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent news = shadowOf(history).getNextStartedActivity();
        assertEquals(GroupNewsViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Picnic on Sunday", ((GroupNews) news.getParcelableExtra("chrl.dt2")).getDescription());
    }
}
