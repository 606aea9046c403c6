package com.melrabex.chatroulette.structs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import app.group.request.CreateGroupRequest;
import app.group.request.GroupInfoRequest;
import app.request.GetPlacesRequest;
import app.request.GetUserHistoryRequest;
import app.request.TestAccounts;

import com.velbetro.sayhi.ServerTestCase;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

/** The models as the request classes read them from the server, after a Parcel round trip, and Buddy's flag rules. */
public class ModelsTest extends ServerTestCase {

    private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void buddyAndProfileFromServerSurviveParcel() throws Exception {
        TestAccounts.Account ada = TestAccounts.signUp("Ada", 48.8566, 2.3522);
        TestAccounts.signUp("Bea", 48.8566, 2.3522);
        GetUserHistoryRequest history = new GetUserHistoryRequest(Collections.singleton(ada.hi));
        assertEquals(0, history.execute());
        Buddy ada1 = (Buddy) history.getItems().get(0);
        assertEquals("Ada", ada1.getName());
        Buddy copy = roundTrip(ada1, Buddy.CREATOR);
        assertEquals(ada.hi, copy.getId());
        assertEquals(ada1.getGender(), copy.getGender());
        assertEquals(ada1.getFlags(), copy.getFlags());
        assertEquals(ada1.getLastSeen(), copy.getLastSeen());

        GetPlacesRequest places = new GetPlacesRequest(ada.hi, false, false, 0);
        assertEquals(0, places.execute());
        OthersProfile profile = OthersProfile.parse(places.response);
        OthersProfile profile2 = roundTrip(profile, OthersProfile.CREATOR);
        assertEquals(profile.nickname, profile2.nickname);
        assertEquals(profile.getLastSeen(), profile2.getLastSeen());
        assertEquals("Ada", Buddy.fromProfile(profile2).getName());
    }

    @Test
    public void profileStatusTimeIsNotTheUserType() throws Exception {
        JSONObject json = new JSONObject().put("h", "10079").put("n", "Ida").put("g", 1).put("ut", 2L);
        assertEquals(-1L, OthersProfile.parse(json).getStatusTime());
        assertEquals(0L, OthersProfile.parse(json.put("sm", "hello")).getStatusTime());
    }

    @Test
    public void profileResidenceIsTheEnteredOneNotTheCompany() throws Exception {
        JSONObject json = new JSONObject().put("h", "10080").put("n", "Jo").put("g", 0)
                .put("rs", "Lyon").put("cy", "Acme");
        assertEquals("Lyon", OthersProfile.parse(json).getResidence());
    }

    @Test
    public void groupFromServerAndGroupMessageSurviveParcel() throws Exception {
        TestAccounts.Account gil = TestAccounts.signUp("Gil", 52.52, 13.40);
        CreateGroupRequest create = new CreateGroupRequest(gil.hi, new MyLocation(52.52, 13.40, "Berlin", "", ""),
                "Runners", "Sunday runs", null, "", "Berlin");
        assertEquals(0, create.execute());
        GroupInfoRequest mine = new GroupInfoRequest(gil.hi);
        assertEquals(0, mine.execute());
        Group group = (Group) mine.getItems().get(0);
        Group copy = roundTrip(group, Group.CREATOR);
        assertEquals(group.getGroupId(), copy.getGroupId());
        assertEquals("Runners", copy.getName());
        assertEquals(group.getCapacity(), copy.getCapacity());

        GroupMsg msg = roundTrip(new GroupMsg(group.getGroupId(), "hello", gil.hi, 5000L, 7L, (short) 6), GroupMsg.CREATOR);
        assertEquals(group.getGroupId(), msg.groupId);
        assertEquals("hello", msg.content);
        assertEquals(7L, msg.id);
        assertEquals(6, msg.type);
    }

    @Test
    public void buddyFlagRules() throws Exception {
        JSONObject json = new JSONObject().put("h", "10077").put("n", "Flo").put("g", 1)
                // VIP type 2 in the low bits, verified (bit 4), premium and pro (high word bits 2 and 3), mobile (bit 4)
                .put("ut", 2L | 16L | (12L << 32) | (16L << 32))
                // VIP level 7 for type 2 (bits 10 to 19), 5 for type 1 (low 10 bits)
                .put("nn", 5L + 7L * 1024).put("p", 800);
        Buddy b = Buddy.fromJson(json);
        assertEquals(2, b.getVipType());
        assertEquals(7, b.getVipLevel());
        assertTrue(b.isVerified());
        assertTrue(Buddy.isPremiumFlag(b.getFlags()));
        assertTrue(Buddy.isVerifiedPro(b.getFlags()));
        assertFalse(Buddy.isVerifiedPro(4L << 32));
        assertTrue(Buddy.isMobileBound(b.getFlags()));
        assertFalse(Buddy.isSuspended(b.getFlags()));
        assertTrue(Buddy.isSuspended(4L));
        // 800 points lie between the 500 and 3000 bounds
        int[] bounds = Buddy.getLevelBounds(b.points);
        assertEquals(3000, bounds[0]);
        assertEquals(2500, bounds[1]);
        assertEquals(2200, b.getLevelPoints());
        assertEquals(500, Buddy.getLevelBounds(499)[0]);
        // a location hidden by the profile flag reads as the (-1, -1) marker
        Buddy hidden = Buddy.fromJson(new JSONObject().put("h", "10078").put("n", "Hal").put("g", 0)
                .put("j", 0x2000000000L).put("lc", new org.json.JSONArray().put(2.35).put(48.85)));
        assertTrue(hidden.getLocation().isHidden());
        assertTrue(hidden.isDistanceHidden());
        assertNotNull(hidden.toJson());
    }

    @Test
    public void smallerModelsSurviveParcel() throws Exception {
        MyLocation loc = MyLocation.fromJSON(new JSONObject().put("lc", new org.json.JSONArray().put(2.35).put(48.85))
                .put("c", "Paris").put("cc", "FR"));
        MyLocation loc2 = roundTrip(loc, MyLocation.CREATOR);
        assertEquals(loc, loc2);
        assertEquals("FR", loc2.countryCode);
        assertEquals("Paris", loc2.city);

        GroupNews news = roundTrip(new GroupNews(new JSONObject().put("_id", "n1").put("des", "Picnic")
                .put("ts", 1234L).put("h", "10045").put("mem", new org.json.JSONArray().put("10046")).toString()),
                GroupNews.CREATOR);
        assertEquals("Picnic", news.getTitle());
        assertEquals("10045", news.getOwner());
        assertEquals(Collections.singletonList("10046"), news.getMembers());
        // what follows a news without a location in the same parcel is read back intact
        Parcel parcel = Parcel.obtain();
        news.writeToParcel(parcel, 0);
        parcel.writeString("next");
        parcel.setDataPosition(0);
        GroupNews.CREATOR.createFromParcel(parcel);
        assertEquals("next", parcel.readString());
        parcel.recycle();

        Gift gift = roundTrip(new Gift("rose:3"), Gift.CREATOR);
        assertEquals("rose", gift.getName());
        assertEquals(3, gift.getCount());

        InfoReply reply = new InfoReply("post1", "10045", "r1,r2", "see you", 4);
        reply.id = "r3";
        InfoReply reply2 = roundTrip(reply, InfoReply.CREATOR);
        assertEquals(reply, reply2);
        assertTrue(reply2.referencesId("r2"));
        assertFalse(reply2.referencesId("r"));
        assertEquals("10045", reply2.senderId);
    }
}
