/*
 * Builds and shows the app's common dialogs: yes/no confirmations, email binding and
 * re-verification, group join requests, password prompts, item lists, and prompts that lead to
 * buying points or VIP. The create methods return a dialog that is not yet shown, and the caller
 * shows it; the show methods display theirs at once. Email binding chains dialogs together: the
 * already-bound dialog either starts re-verification through SendVerifyListener, or checks the
 * password if one is stored and then opens the bind-email dialog. A failed check only raises a
 * toast, and AlertDialog buttons close the dialog after their listener runs, so the user must
 * reopen it to try again.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ui.widget.ObjectCallback;
import app.util.UrlBuilder;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;

import java.util.List;
import java.util.Locale;

public final class DialogFactory {

    /**
     * Yes and No share one listener, so it must tell them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.no, listener);
        return builder.create();
    }

    /**
     * Collects an email and password to bind to the account. For login type 1, the stored email is
     * filled in when it passes isValidEmail; otherwise the field starts empty.
     */
    public static Dialog createBindEmailDialog(final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.z_dialog_bind_email, null, false);
        String savedEmail = "";
        if (AppPrefs.getLoginType(activity) == 1) {
            String email = AppPrefs.getEmail(activity);
            if (AppUtils.isValidEmail(email)) {
                savedEmail = email;
            }
        }
        // login type 3 checks against the stored password instead of asking for a confirmation
        final boolean needsPassword = (AppPrefs.getLoginType(activity) == 3);
        // Hiding the confirmation field matches the OK handler, which reads that field only when
        // needsPassword is false.
        if (needsPassword) {
            view.findViewById(R.id.et_pwd_confirm).setVisibility(View.GONE);
        }
        ((EditText) view.findViewById(R.id.et)).setText(savedEmail);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_bind_email);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Lowercasing with Locale.ENGLISH means the case change does not depend on the
                // device locale, where rules such as Turkish dotted i would differ.
                String activeEmail = ((EditText) view.findViewById(R.id.et))
                        .getText().toString().toLowerCase(Locale.ENGLISH);
                // The checks run in order, and the first failure shows a single toast. The order
                // is: invalid email, then empty password, then either length and confirmation (a
                // new password) or a match with the stored password (login type 3).
                if (AppUtils.isValidEmail(activeEmail)) {
                    String userPassword = ((EditText) view.findViewById(R.id.et_pwd))
                            .getText().toString();
                    if (userPassword.length() > 0) {
                        if (!needsPassword) {
                            // A new password needs at least four characters. "abc" gets the
                            // too-short toast, while "abcd" with confirmation "abce" gets the
                            // not-match toast.
                            if (userPassword.length() > 3) {
                                String confirmation = ((EditText) view.findViewById(R.id.et_pwd_confirm))
                                        .getText().toString();
                                if (confirmation.equals(userPassword)) {
                                    IMWrap.getInstance().setFirstTimePassedWithEmail(activity, activeEmail, userPassword);
                                } else {
                                    AppUtils.showToast(activity, R.string.error_password_not_match);
                                }
                            } else {
                                AppUtils.showToast(activity, R.string.error_password_too_short);
                            }
                        } else {
                            // The entered password is compared as plain text with
                            // AppPrefs.getPassword. The email is bound with it only on an exact
                            // match.
                            if (!userPassword.equals(AppPrefs.getPassword(activity))) {
                                AppUtils.showToast(activity, R.string.error_wrong_password);
                            } else {
                                IMWrap.getInstance().setFirstTimePassedWithEmail(activity, activeEmail, userPassword);
                            }
                        }
                    } else {
                        AppUtils.showToast(activity, R.string.error_invalid_password);
                    }
                } else {
                    AppUtils.showToast(activity, R.string.error_invalid_email);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No action needed for cancel
            }
        });
        return builder.create();
    }

    /**
     * Shows the bound email. Yes resends verification for it, and the negative button lets the
     * user change the address.
     */
    public static Dialog createAlreadyBoundDialog(final Activity activity, final String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_bind_email);
        builder.setMessage(activity.getString(R.string.hint_id_email) + " : " + email
                + "\n\n" + activity.getString(R.string.bind_email_already_bind_verify_again));
        // SendVerifyListener first checks the network and then asks for the password before
        // resending.
        builder.setPositiveButton(R.string.yes, new SendVerifyListener(activity, email));

        builder.setNegativeButton(R.string.change_email_address, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String pwd = AppPrefs.getPassword(activity);
                // With no stored password there is nothing to check against, so the bind-email
                // dialog opens directly.
                if (pwd == null || pwd.length() <= 0) {
                    createBindEmailDialog(activity).show();
                    return;
                }
                // createPasswordDialog gives both of its buttons this listener. So only the
                // positive button compares the entered text with the stored password before
                // opening the bind-email dialog.
                createPasswordDialog(activity, activity.getString(R.string.group_close_group),
                        activity.getString(R.string.input_password_to_confirm),
                        activity.getString(R.string.password),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // The field is looked up on the shown dialog, which holds the
                                    // inflated z_dialog_input_password view.
                                    String enteredPwd = ((EditText) ((Dialog) dialog).findViewById(R.id.et))
                                            .getText().toString();
                                    if (enteredPwd.equals(pwd)) {
                                        createBindEmailDialog(activity).show();
                                    } else {
                                        AppUtils.showToast(activity, R.string.error_wrong_password);
                                    }
                                }
                            }
                        }).show();
            }
        });
        return builder.create();
    }

    /**
     * Asks for a request description to join the group. The text fills group_join_joined_limit
     * with 8 and the passed count, and the callback goes to applyToGroup.
     */
    public static Dialog createJoinGroupDialog(final Activity activity, final Group group,
                                               final Drawable groupImage, final int unused,
                                               final ITaskCallback.Stub callback) {
        View view = activity.getLayoutInflater().inflate(R.layout.z_dialog_group_join, null);
        ((TextView) view.findViewById(R.id.tv)).setText(
                activity.getString(R.string.group_join_joined_limit,
                        String.valueOf(8), String.valueOf(unused)));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(group.getName());
        builder.setIcon(groupImage);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String requestDescription = ((UrlBuilder) null)
                        .getInputText((EditText) view.findViewById(R.id.et));
                // An empty description only shows a short toast, and no request is sent.
                if (requestDescription.length() == 0) {
                    AppUtils.showShortToast(activity, R.string.group_error_should_not_be_empty);
                } else {
                    IMWrap.getInstance().applyToGroup(activity, group.getGroupId(),
                            requestDescription, callback);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No action needed for cancel
            }
        });
        return builder.create();
    }

    /**
     * Returns a password prompt that is not yet shown. Both buttons share the listener, which
     * reads the input through the dialog's R.id.et view. The message is set only when description
     * is non-empty.
     */
    public static AlertDialog createPasswordDialog(Activity activity, String title, String description,
                                         String hint, DialogInterface.OnClickListener listener) {
        View layout = activity.getLayoutInflater().inflate(R.layout.z_dialog_input_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        if (description != null && description.length() > 0) {
            builder.setMessage(description);
        }
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        // The hint is set after create, on the inflated layout. The dialog holds this same view
        // object.
        AlertDialog dialog = builder.create();
        ((EditText) layout.findViewById(R.id.et)).setHint(hint);
        return dialog;
    }

    public static void showAlertDialog(Activity activity, int title, int message,
                                       DialogInterface.OnClickListener listener) {
        // Builds the dialog with CustomAlertBuilder and shows it at once. As in
        // createConfirmDialog, the listener receives both Yes and No.
        AlertDialog.Builder builder = new CustomAlertBuilder(activity, 1,
                false).setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.no, listener);
        builder.show();
    }

    /**
     * Removes any fragment tagged "dialog" in a single transaction that is added to the back
     * stack. A RiseUpDialogFragment wired to the callback is created and shown only when the int
     * argument equals 19848; any other value shows nothing.
     */
    public static void showRiseUpDialog(final FragmentActivity activity, final int unused,
                                        final ObjectCallback callback) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);
        RiseUpDialogFragment dialog = null;
        if (unused == 19848) {
            dialog = new RiseUpDialogFragment();
            dialog.setListener(callback);
        }
        if (dialog != null) {
            // DialogFragment.show(transaction, tag) adds the fragment under the tag "dialog" and
            // commits the transaction, so the next call finds this fragment and removes it.
            dialog.show(transaction, "dialog");
        }
    }

    public static void showListDialog(Activity activity, List<String> listItems, String title,
                                      Drawable icon, DialogInterface.OnClickListener listener) {
        // The list is copied into an array because setItems takes a String[]. The listener's which
        // argument is the tapped item's index in listItems.
        String[] items = new String[listItems.size()];
        for (int i = 0; i < listItems.size(); i++) {
            items[i] = listItems.get(i);
        }
        CustomAlertBuilder builder = new CustomAlertBuilder(activity,
                0, true);
        // Title and icon are optional: a null or empty value skips them.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (icon != null) {
            builder.setIcon(icon);
        }
        builder.setItems(items, listener);
        builder.show();
    }

    public static void showNotEnoughPointsDialog(final Activity activity) {
        AlertDialog.Builder builder = new CustomAlertBuilder(activity, 1, false)
                .setTitle(R.string.title_not_enough_points);
        builder.setMessage(R.string.text_not_enough_points);
        // Yes opens the buy-points screen; No only closes the dialog.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHelper.openBuyPoints(activity, false);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No action needed for cancel
            }
        });
        builder.show();
    }

    public static void showVipExpiredDialog(final Activity activity) {
        AlertDialog.Builder builder = new CustomAlertBuilder(activity, 1, false)
                .setTitle(R.string.title_vip_expired);
        builder.setMessage(R.string.text_vip_expired);
        // Yes opens the VIP screen; No only closes the dialog.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHelper.openVip(activity);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No action needed for cancel
            }
        });
        builder.show();
    }
}
