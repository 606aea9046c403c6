package state;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * The buddy chosen as the target of a share while its check is still running.
 */
public final class SelectedBuddyHolder {

    public static Buddy selectedBuddy;

    private SelectedBuddyHolder() {
    }
}
