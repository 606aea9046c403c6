package f5;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import base.ResultCallback;

import com.melrabex.chatroulette.request.RateRequest;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.RateListActivity;

/**
 * Asks for my rating of one kind (stars, a title and a text) and saves it (RateRequest) off the
 * UI thread; the listener gets code 0 and the new RateItem, or the server's code.
 */
public class RateDialog extends DialogFragment {

    private int kind;
    private ResultCallback listener;

    public static RateDialog newInstance(int kind, ResultCallback listener, String hiNo) {
        final RateDialog d = new RateDialog();
        // the kind goes in the arguments, read back in onCreateDialog, so a dialog recreated after
        // rotation or a restore keeps it
        final Bundle args = new Bundle();
        args.putInt("kind", kind);
        d.setArguments(args);
        d.listener = listener;
        return d;
    }

    public void show(FragmentTransaction ft) {
        show(ft, "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        kind = getArguments().getInt("kind");
        final LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        final RatingBar stars = new RatingBar(requireContext());
        stars.setNumStars(5);
        stars.setStepSize(1);
        final EditText title = new EditText(requireContext());
        title.setHint(R.string.rate_title_hint);
        final EditText text = new EditText(requireContext());
        text.setHint(R.string.rate_text_hint);
        form.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        form.addView(title);
        form.addView(text);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rate_us)
                .setView(form)
                .setPositiveButton(R.string.ok, (dialog, which) -> send((int) stars.getRating(),
                        title.getText().toString().trim(), text.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void send(final int stars, final String title, final String text) {
        final ResultCallback l = listener;
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                final int code = new RateRequest(kind, stars, title, text).getJSONResult();
                if (l == null) {
                    return;
                }
                if (code == 0) {
                    final RateListActivity.RateItem item = new RateListActivity.RateItem();
                    item.stars = stars;
                    item.title = title;
                    item.content = text;
                    item.name = ServiceStub.displayName;
                    item.timestamp = System.currentTimeMillis();
                    l.onUpdate(0, item);
                } else {
                    l.onUpdate(code, null);
                }
            }
        });
    }
}
