package net;

/** The host's session address the moxi plug-in was launched with. */
public final class ServerInfo {

    public static String address;

    private ServerInfo() {
    }
}
