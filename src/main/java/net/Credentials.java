package net;

/** The moxi plug-in's copy of the host's login token, handed over in the launch intent. */
public final class Credentials {

    public static String token;

    private Credentials() {
    }
}
