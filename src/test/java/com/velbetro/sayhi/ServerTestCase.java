package com.velbetro.sayhi;

import android.app.Activity;
import android.view.MenuItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.request.BaseRequest;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.internal.bytecode.Sandbox;

import server.StandInServer;

/**
 * Base of the tests that may reach the server: the back-end stand-in is up on a loopback port and the
 * app's one server setting points at it before the Application starts.
 */
@RunWith(ServerTestCase.Runner.class)
public abstract class ServerTestCase {
    protected static final String SERVER = StandInServer.start();

    /**
     * Signs out and lets the app's executors run dry: the sandbox and its static executors are shared by all test
     * classes, so a login, event loop or send left running would act in the next test.
     */
    @After
    public void drainBackgroundWork() throws Exception {
        drain(600);
        // a sign-out (ServiceStub.disconnect) drops the blocked set; the next login loads its own
        ServiceStub.chatSet = null;
        // the services a test made stay registered with the one LocalBroadcastManager; the next test gets a new one
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        // FileProvider keeps the folders of the first app that asked it; the next test's app has new ones
        Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
    }

    /** Whether the service's and the app's executors were idle (signed out) for three checks in a row, 50 ms apart. */
    public static boolean drain(int checks) throws InterruptedException {
        ThreadPoolExecutor service = (ThreadPoolExecutor) ServiceStub.executor;
        ThreadPoolExecutor app = (ThreadPoolExecutor) AppConfig.executor;
        int quiet = 0;
        for (int i = 0; i < checks && quiet < 3; i++) {
            BaseRequest.sessionId = null;
            boolean idle = service.getActiveCount() == 0 && service.getQueue().isEmpty()
                    && app.getActiveCount() == 0 && app.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            if (quiet < 3) {
                Thread.sleep(50);
            }
        }
        return quiet >= 3;
    }

    /** Waits, without running the main looper, until the app's executor was idle for three checks in a row, 50 ms apart (at most 5 s). */
    public static void awaitAppExecutorIdle() throws InterruptedException {
        ThreadPoolExecutor app = (ThreadPoolExecutor) AppConfig.executor;
        for (int i = 0, quiet = 0; i < 100 && quiet < 3; i++) {
            Thread.sleep(50);
            quiet = app.getActiveCount() == 0 && app.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** The items the screen's options menu shows: each visible item's id and title. */
    public static Map<Integer, String> menuItems(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        Map<Integer, String> items = new HashMap<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.put(item.getItemId(), String.valueOf(item.getTitle()));
            }
        }
        return items;
    }

    /** Robolectric's runner, starting the stand-in (the sandbox's copy, the one the tests use) before the Application. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // the test class's own start() would run only after the Application was created
            sandbox.bootstrappedClass(StandInServer.class).getMethod("start").invoke(null);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }
}
