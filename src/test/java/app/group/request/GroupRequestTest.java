package app.group.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Groups: a created group is among my groups, and a text posted to it is in its timeline. */
public class GroupRequestTest extends ServerTestCase {

    @Test
    public void createdGroupListsAndCarriesItsText() throws Exception {
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 59.33, 18.06);
        CreateGroupRequest create = new CreateGroupRequest(gus.hi, new MyLocation(59.33, 18.06, "Stockholm", "", ""),
                "Chess club", "Weekly games", null, "", "Stockholm");
        assertEquals(0, create.execute());
        String gid = create.response.getString("gid");

        GroupInfoRequest mine = new GroupInfoRequest(gus.hi);
        assertEquals(0, mine.execute());
        boolean listed = false;
        for (Object g : mine.getItems()) {
            listed |= gid.equals(((Group) g).getGroupId());
        }
        assertTrue(listed);

        assertEquals(0, new GroupTextRequest(RuntimeEnvironment.getApplication(), gus.hi, gid, 0,
                "first move").execute());
        GroupEventsRequest timeline = new GroupEventsRequest(gus.hi, gid, 0, -1);
        assertEquals(0, timeline.execute());
        boolean posted = false;
        for (Object e : timeline.getItems()) {
            posted |= "first move".equals(((EventData) e).getData());
        }
        assertTrue(posted);
    }
}
