package app.group.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ServerTestCase;

import java.util.Collections;
import java.util.List;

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

    private static String create(TestAccounts.Account owner, String name, double lat, double lng) throws Exception {
        CreateGroupRequest create = new CreateGroupRequest(owner.hi, new MyLocation(lat, lng, "SE", "", ""),
                name, "about " + name, null, "", "Town");
        assertEquals(0, create.execute());
        return create.response.getString("gid");
    }

    /** The group among the account's groups (the account signs the next requests), or null. */
    private static Group mine(TestAccounts.Account who, String gid) {
        GroupInfoRequest mine = new GroupInfoRequest(who.use().hi);
        assertEquals(0, mine.execute());
        for (Object g : mine.getItems()) {
            if (gid.equals(((Group) g).getGroupId())) {
                return (Group) g;
            }
        }
        return null;
    }

    @Test
    public void joinRequestIsHandledAndMembersAreManaged() throws Exception {
        TestAccounts.Account own = TestAccounts.signUp("Own", 59.0, 18.0);
        String gid = create(own, "Sailors", 59.0, 18.0);
        Group group = mine(own, gid);
        TestAccounts.Account hal = TestAccounts.signUp("Hal", 59.0, 18.0);
        // the nearby groups search finds it; joining asks the admin
        boolean found = false;
        GroupSearchNearbyRequest near = new GroupSearchNearbyRequest(hal.hi, 0, "SE", new MyLocation(59.0, 18.0, "SE", "", ""));
        assertEquals(0, near.execute());
        for (Group g : near.getItems()) {
            found |= gid.equals(g.getGroupId());
        }
        assertTrue(found);
        assertEquals(0, new JoinGroupRequest(hal.hi, gid, "let me in").execute());
        assertEquals(101, new GroupEventsRequest(hal.hi, gid, 0, -1).execute());

        own.use();
        assertEquals(0, new GroupHandleRequest(own.hi, gid, hal.hi).execute());
        assertEquals(0, new GroupActionRequest(own.hi, gid, hal.hi, 1).execute());
        assertEquals(0, new KickFromGroupRequest(group, hal.hi, own.hi).execute());
        assertNull(mine(hal, gid));
        own.use();
        assertEquals(0, new GroupMemberAddRequest(group, hal.hi, 1, own.hi, null).execute());
        assertEquals(gid, mine(hal, gid).getGroupId());
        assertEquals(0, new GroupReportRequest(hal.hi, gid, "spam").execute());
        assertEquals(0, new LeaveGroupRequest(hal.hi, gid, hal.hi).execute());
        assertNull(mine(hal, gid));
    }

    @Test
    public void editNewsAndUnreadCounts() throws Exception {
        TestAccounts.Account ida = TestAccounts.signUp("Ida", 59.0, 18.0);
        String gid = create(ida, "Readers", 59.0, 18.0);
        Group group = mine(ida, gid);
        assertEquals(0, new EditGroupRequest(ida.hi, null, gid, "Book club", null, null, null, false, null).execute());
        GroupProfileRequest profile = new GroupProfileRequest(gid);
        assertEquals(0, profile.execute());
        assertEquals("Book club", profile.getGroupProfile().getName());
        GetGroupNameRequest name = new GetGroupNameRequest(ida.hi, gid);
        assertEquals(0, name.execute());
        assertEquals("Book club", name.response.getString("n"));

        assertEquals(0, new NewGroupRequest(ida.hi, gid, null, "meeting friday", 0L, null).execute());
        GroupTimestampRequest news = new GroupTimestampRequest(ida.hi, gid);
        assertEquals(0, news.execute());
        assertTrue(((String) news.getItems().get(0)).contains("meeting friday"));

        TestAccounts.Account joe = TestAccounts.signUp("Joe", 59.0, 18.0);
        ida.use();
        assertEquals(0, new GroupMemberAddRequest(group, joe.hi, 1, ida.hi, null).execute());
        joe.use();
        assertEquals(0, new GroupTextRequest(RuntimeEnvironment.getApplication(), joe.hi, gid, 0, "hello").execute());
        ida.use();
        GroupCheckRequest check = new GroupCheckRequest(ida.hi, Collections.singletonList(group), new long[]{0});
        assertEquals(0, check.execute());
        List<Group> checked = check.updateGroups(RuntimeEnvironment.getApplication());
        // Joe's joining and his text
        assertEquals(2, checked.get(0).getUnreadCount());
    }

    @Test
    public void closingNeedsTheOwnersPassword() throws Exception {
        TestAccounts.Account kai = TestAccounts.signUp("Kai", 59.0, 18.0);
        String gid = create(kai, "Runners", 59.0, 18.0);
        assertEquals(1009, new GroupPasswordRequest(kai.hi, gid, "not-it").execute());
        assertEquals(gid, mine(kai, gid).getGroupId());
        assertEquals(0, new GroupPasswordRequest(kai.hi, gid, "pw-Kai").execute());
        assertNull(mine(kai, gid));
    }

    @Test
    public void shoutReachesThePeopleOfTheSendersCountry() throws Exception {
        String country = "S" + System.nanoTime();
        TestAccounts.Account lis = TestAccounts.signUp("Lis", 0, country, 5.0, 5.0);
        TestAccounts.Account max = TestAccounts.signUp("Max", 0, country, 5.0, 5.0);
        ShoutRequest shout = new ShoutRequest(0, 0, "anyone for tennis", 5L);
        assertEquals(0, shout.execute());
        assertEquals(1, shout.response.getInt("d"));
        lis.use();
        app.request.ListFetchRequest fetch = new app.request.ListFetchRequest(lis.listKey, lis.eventsUrl);
        assertEquals(0, fetch.execute());
        boolean got = false;
        for (Object e : fetch.getItems()) {
            got |= max.hi.equals(((EventData) e).getFrom2()) && ((EventData) e).getData().contains("anyone for tennis");
        }
        assertTrue(got);
    }
}
