package com.velbetro.sayhi;

import java.lang.reflect.Method;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import server.StandInServer;

/**
 * Base of the tests that may reach the server: the back-end stand-in is up on a loopback port and the
 * app's one server setting points at it before the Application starts.
 */
@RunWith(ServerTestCase.Runner.class)
public abstract class ServerTestCase {
    protected static final String SERVER = StandInServer.start();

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
