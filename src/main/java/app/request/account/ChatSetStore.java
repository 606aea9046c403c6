package app.request.account;

/**
 * Holder of the loaded chat set; ServiceStub.loadChatSet reads it before asking the server.
 */
public final class ChatSetStore {
    public static Object instance;

    private ChatSetStore() {
    }
}
