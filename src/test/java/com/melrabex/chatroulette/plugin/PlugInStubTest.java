package com.melrabex.chatroulette.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A plug-in binds the chat service as plug-ins do and reads the app's state through IPlugInService(+Plus). */
public class PlugInStubTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    private static Bundle ask(String action) {
        Bundle args = new Bundle();
        args.putString("com.melrabex.action", action);
        return args;
    }

    @Test
    public void pluginReadsSessionSiteAndProxiesRequests() throws Exception {
        RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        IPlugInService plug = IPlugInService.Stub.asInterface(service.onBind(new Intent("com.renlevik.roulette.plug")));
        IPlugInServicePlus plus = IPlugInServicePlus.Stub.asInterface(
                service.onBind(new Intent("com.renlevik.roulette.plug.plus")));

        // without a session the proxy refuses at once (earlier tests in this JVM may have left one)
        BaseRequest.sessionId = null;
        assertEquals(103, plug.dispatchRequest(ask("http")).getInt("rc"));

        TestAccounts.Account ann = TestAccounts.signUp("Ann", 41.39, 2.17);
        assertEquals(ann.session, plus.dispatchRequest(ask("ags_id")).getString("chrl.dt"));
        assertEquals(AppConfig.siteUrl, plug.dispatchRequest(ask("ags_url")).getString("chrl.dt"));

        // the http proxy fetches from the site with the session and broadcasts the buddies it got
        Bundle http = ask("http");
        http.putString("chrl.dt", "guh?d=" + ann.hi);
        http.putString("return-type", "BuddyList");
        plug.dispatchRequest(http);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.melrabex.action".equals(sent.getAction())) {
                    assertEquals(0, sent.getIntExtra("rc", -1));
                    ArrayList<Buddy> list = (ArrayList<Buddy>) sent.getSerializableExtra("result");
                    assertEquals(ann.hi, list.get(0).getId());
                    return;
                }
            }
            Thread.sleep(100);
        }
        assertTrue("no proxy answer", false);
    }
}
