package contacts;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.ralneno.contactsfinder.ContactsFinderActivity;

import app.request.JsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import phone.BindingException;
import phone.PhoneNumberFormatter;

/**
 * The address book as the finder lists it: each contact with its numbers in international form
 * (the user's own number left out), and the server's answer which of them are users.
 */
public final class ContactsRepository {

    private static final ContactsRepository INSTANCE = new ContactsRepository();
    /** The user's bound phone number, as the app hands it in ("chrl.dt3"). */
    public static String bindingNumber;
    public final ArrayList<ContactGroup> groups = new ArrayList<>();

    private ContactsRepository() {
    }

    public static ContactsRepository getInstance() {
        return INSTANCE;
    }

    /** Reads the contacts and asks the server about their numbers off the main thread; then tells callback. */
    public void loadContacts(final ContactsFinderActivity activity, final String myNumber, final InviteCallback callback) {
        AppConfig.executor.execute(() -> {
            PhoneNumberFormatter f = PhoneNumberFormatter.getInstance();
            f.load(activity);
            String country = ContactsFinderActivity.resolveCountry(activity, myNumber);
            LinkedHashMap<Long, ContactGroup> byId = new LinkedHashMap<>();
            try (Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                while (c != null && c.moveToNext()) {
                    String number;
                    try {
                        number = f.format(country, c.getString(2));
                    } catch (BindingException e) {
                        continue;
                    }
                    if (number.equals(myNumber)) continue;
                    ContactGroup g = byId.get(c.getLong(0));
                    if (g == null) byId.put(c.getLong(0), g = new ContactGroup(c.getString(1)));
                    if (!g.phoneNumbers.contains(number)) g.phoneNumbers.add(number);
                }
            } catch (Exception e) {
                // no readable address book: an empty list
            }
            ArrayList<ContactGroup> list = new ArrayList<>(byId.values());
            match(list);
            activity.runOnUiThread(() -> {
                groups.clear();
                groups.addAll(list);
                callback.onDone();
            });
        });
    }

    /** Marks the contacts whose numbers belong to users ("d": buddies with their number "ph"). */
    private static void match(ArrayList<ContactGroup> list) {
        ArrayList<String> all = new ArrayList<>();
        for (ContactGroup g : list) all.addAll(g.phoneNumbers);
        if (all.isEmpty()) return;
        ContactsFinderRequest req = new ContactsFinderRequest(all);
        if (req.execute() != 0) return;
        try {
            JSONArray d = req.response.optJSONArray("d");
            for (int i = 0; d != null && i < d.length(); i++) {
                JSONObject o = d.getJSONObject(i);
                String ph = o.getString("ph").replaceAll("[^0-9]", "");
                for (ContactGroup g : list) {
                    for (String n : g.phoneNumbers) {
                        if (n.replaceAll("[^0-9]", "").equals(ph)) g.buddy = Buddy.fromJson(o);
                    }
                }
            }
        } catch (Exception e) {
            // an unreadable answer matches nobody
        }
    }

    /** Asks which of the numbers ("d", comma-joined) belong to users. */
    static final class ContactsFinderRequest extends JsonRequest {
        ContactsFinderRequest(ArrayList<String> numbers) {
            super(true, true);
            client.putString("d", String.join(",", numbers));
        }

        @Override
        protected String getUrl() {
            return AppConfig.siteUrl + "fcp";
        }
    }
}
