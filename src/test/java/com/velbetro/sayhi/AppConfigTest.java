package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The one server setting: written addresses go to "sayhi.server" while it is set. */
public class AppConfigTest extends ServerTestCase {

    @Test
    public void serverKeepsPathAndQueryAndFallsBackToTheWrittenAddress() {
        final String before = System.getProperty("sayhi.server");
        try {
            System.setProperty("sayhi.server", "http://127.0.0.1:9000/");
            assertEquals("http://127.0.0.1:9000/wxpay/r?f=1", AppConfig.server("https://j.chatapp.example:8443/wxpay/r?f=1"));
            assertEquals("http://127.0.0.1:9000/", AppConfig.server("http://r.chatapp.example"));
            System.clearProperty("sayhi.server");
            assertEquals("http://r.chatapp.example/sop", AppConfig.server("http://r.chatapp.example/sop"));
            assertEquals("no-scheme", AppConfig.server("no-scheme"));
        } finally {
            if (before != null) {
                System.setProperty("sayhi.server", before);
            }
        }
    }
}
