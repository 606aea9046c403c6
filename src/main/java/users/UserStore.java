package users;

/** The table of the users the signed-in user met ("users" + their id). */
public final class UserStore {

    public static String usersTable = "users";

    private UserStore() {
    }
}
