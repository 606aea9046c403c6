package com.velbetro.sayhi;

/** ChatActivityTest's waiting helper, for the tests of other packages. */
public final class ChatActivityTestAccess {
    private ChatActivityTestAccess() {
    }

    public static void await(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
        ChatActivityTest.await(what, check);
    }
}
