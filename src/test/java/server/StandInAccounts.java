package server;

/** What the back end's staff would change on an account of the stand-in, for the tests. */
public final class StandInAccounts {

    private StandInAccounts() {
    }

    /** Sets bits of the account's user type (4: suspended). */
    public static void addUserType(String hi, long bits) {
        State.I.accounts.get(hi).userType |= bits;
    }

    /** The code the PIN step would have texted to the number (kept until a registration answers it); null when none. */
    public static String smsCode(String phone) {
        synchronized (State.I) {
            return State.I.pins.get(Site.phone(phone));
        }
    }
}
