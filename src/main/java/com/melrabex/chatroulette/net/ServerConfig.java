package com.melrabex.chatroulette.net;

/**
 * The version of the server configuration the app runs against; link-opened screens offer the
 * install prompt from version 607 on. Nothing in the app raises it yet, so it stays 0 (no prompt).
 */
public final class ServerConfig {

    public static int version = 0;

    /** The chat room's clip store (host and port). */
    public static String voiceServer = com.velbetro.sayhi.AppConfig.server("http://v.chatapp.example/");

    private ServerConfig() {
    }
}
