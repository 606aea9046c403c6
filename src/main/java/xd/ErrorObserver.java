package xd;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import common.utils.AppUtils;

/** Shows the room list's load errors as toasts (an empty text is no error). */
public final class ErrorObserver implements Observer<String> {
    private final Fragment fragment;

    public ErrorObserver(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String error) {
        if (!TextUtils.isEmpty(error) && fragment.getActivity() != null) {
            AppUtils.showToast(fragment.getActivity(), error);
        }
    }
}
