package contacts;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneno.contactsfinder.ContactsFinderActivity;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import java.util.ArrayList;

import b.d.a.c.request.LinkContactRequest;
import common.utils.AppUtils;
import common.utils.MediaUtils;

/**
 * The address book's rows: name and numbers; a user is added as a contact (then opens the
 * profile), anyone else gets an SMS invite whose "sent" result (InviteStatus) the row shows.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.Holder> {

    private final ContactsFinderActivity activity;

    public ContactsAdapter(ContactsFinderActivity activity) {
        this.activity = activity;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name, numbers;
        final Button action;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.contact_name);
            numbers = v.findViewById(R.id.contact_numbers);
            action = v.findViewById(R.id.contact_action);
        }
    }

    private ArrayList<ContactGroup> groups() {
        return ContactsRepository.getInstance().groups;
    }

    @Override
    public int getItemCount() {
        return groups().size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        final ContactGroup g = groups().get(position);
        h.name.setText(g.buddy != null ? g.name + " (" + g.buddy.getDisplayName(activity) + ")" : g.name);
        h.numbers.setText(android.text.TextUtils.join(", ", g.phoneNumbers));
        final Boolean sent = InviteStatus.states.get(position);
        h.action.setEnabled(sent == null || !sent);
        if (g.buddy != null) {
            h.action.setText(R.string.add);
            h.action.setOnClickListener(v -> add(g));
        } else {
            h.action.setText(sent == null ? R.string.contacts_invite : sent ? R.string.contacts_invited : R.string.send_failed);
            h.action.setOnClickListener(v -> invite(g, h.getBindingAdapterPosition()));
        }
    }

    /** Makes the user a contact on the server, then opens the profile. */
    private void add(final ContactGroup g) {
        AppConfig.executor.execute(() -> {
            final int r = new LinkContactRequest(com.velbetro.sayhi.ServiceStub.hiNo, new String[]{g.buddy.getId()}).execute();
            activity.runOnUiThread(() -> {
                if (r == 0) ActivityHelper.openProfile(activity, g.buddy, 0);
                else AppUtils.showToast(activity, R.string.error_try_later);
            });
        });
    }

    /** Texts the invite to the contact's first number; "sent" reports back with the row. */
    private void invite(ContactGroup g, int position) {
        final String text = activity.getString(R.string.promption_text_sms) + " https://app.invite.example/f";
        try {
            Intent sent = new Intent("sent").setPackage(activity.getPackageName()).putExtra("chrl.dt", position);
            PendingIntent pi = PendingIntent.getBroadcast(activity, position, sent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            activity.getSystemService(SmsManager.class).sendTextMessage(g.phoneNumbers.get(0), null, text, pi, null);
        } catch (SecurityException | NullPointerException e) {
            // no right to send texts here: the messaging app sends it
            ArrayList<String> one = new ArrayList<>();
            one.add(g.phoneNumbers.get(0));
            MediaUtils.sendSms(activity, text, one);
        }
    }
}
