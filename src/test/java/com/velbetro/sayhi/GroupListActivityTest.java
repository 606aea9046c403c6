package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.group.request.CreateGroupRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.profile.ProfileGroupActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The group list: the groups near the user come from the server, and a tap opens a group's profile. */
public class GroupListActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        RouletteService.currentLocation = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void listsTheGroupsNearbyAndOpensOne() throws Exception {
        TestAccounts.Account ivo = TestAccounts.signUp("Ivo", 45.81, 15.98);
        assertEquals(0, new CreateGroupRequest(ivo.hi, new MyLocation(45.81, 15.98, "Zagreb", "", ""),
                "Zagreb chess", "Blitz on Mondays", null, "", "Zagreb").execute());
        GroupTests.serviceSignIn(ivo, "pw-Ivo");
        ServiceStub.hiNo = ivo.hi;
        RouletteService.currentLocation = new MyLocation(45.81, 15.98, "Zagreb", "", "Zagreb");
        IMWrap.getInstance().bindRouletteService(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class)
                .putParcelableArrayListExtra("chrl.dt", new ArrayList<>());
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        RecyclerView groups = list.findViewById(R.id.list);
        GroupTests.await("the group in the list", () -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        groups.measure(1080, 1920);
        groups.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = groups.findViewHolderForAdapterPosition(0);
        assertEquals("Zagreb chess", ((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString());
        row.itemView.performClick();
        assertEquals(ProfileGroupActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
