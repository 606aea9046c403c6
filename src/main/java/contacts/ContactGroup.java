package contacts;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.ArrayList;

/** One address-book contact: its name, its numbers (international form) and the user they belong to, if any. */
public class ContactGroup {
    public final String name;
    public final ArrayList<String> phoneNumbers = new ArrayList<>();
    /** The app's user with one of these numbers, or null. */
    public Buddy buddy;

    public ContactGroup(String name) {
        this.name = name;
    }
}
