package account;

/** The signed-in user of the match screens (the one the plug-in copied from its host: core.AppConfig). */
public final class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return core.AppConfig.userId;
    }
}
