package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.velbetro.sayhi.MyInstanceIDListenerService;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import app.request.TestAccounts;
import common.utils.TokenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A token refresh starts the registration, which sends the push token to the server and keeps it. */
public class PushRegistrationTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refreshedTokenIsSentAndKept() throws Exception {
        TestAccounts.Account tom = TestAccounts.signUp("Tom", 50.1, 8.6);
        ServiceStub.hiNo = tom.hi;

        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class).create().get().onHandleIntent(started);
        assertEquals(InstanceID.getInstance(app).getToken("", "GCM"), TokenUtils.getToken(app));
    }
}
