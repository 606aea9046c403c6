package com.velbetro.sayhi;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Base of the tests that may reach the server: the back-end stand-in is up on a loopback port and the
 * app's one server setting points at it before the Application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected static final String SERVER = StandInServer.start();
}
