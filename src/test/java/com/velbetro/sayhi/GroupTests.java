package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.group.request.CreateGroupRequest;
import app.group.request.GroupProfileRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the group tests share: a group its owner made on the server, the chat service signed in, waiting. */
public final class GroupTests {

    private GroupTests() {
    }

    /** The owner makes a group in Berlin; its id. */
    public static String createGroup(TestAccounts.Account owner, String name, String description) throws Exception {
        CreateGroupRequest create = new CreateGroupRequest(owner.hi, new MyLocation(52.52, 13.40, "Berlin", "", ""),
                name, description, null, "", "Berlin");
        assertEquals(0, create.execute());
        return create.response.getString("gid");
    }

    /** The group as the app loads it, with owner, managers and members. */
    public static Group load(String gid) throws Exception {
        GroupProfileRequest profile = new GroupProfileRequest(gid);
        assertEquals(0, profile.execute());
        return Group.updateFromJson(profile.getGroupProfile(), profile.response);
    }

    /** The chat service signs the account in (as IMWrap has it do) and is the service the app binds to. */
    public static void serviceSignIn(TestAccounts.Account account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        final CountDownLatch done = new CountDownLatch(1);
        service.stub.reportAbuse(password, account.hi, true, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int c, String msg) {
                done.countDown();
            }
        }, "");
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                service.onBind(new Intent("com.renlevik.roulette")));
    }

    /** Runs the main looper until the check holds (10 s at most). */
    public static void await(String what, Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }
}
