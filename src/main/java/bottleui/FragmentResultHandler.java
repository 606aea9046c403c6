package bottleui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;

import com.rallemex.BottleActivity;
import com.rallemex.BottleChatFragment;
import com.rallemex.BottleData;
import com.velbetro.sayhi.bottle.R;

/**
 * What the bottle pages answer: "edit" a bottle thrown (back to the sea), "exit" the shared text
 * thrown (the screen closes), "view" a bottle picked up and "blist" a chat picked from the list
 * (its page opens), "vchat" a bottle thrown back or reported (it leaves the chats; back a page).
 */
public final class FragmentResultHandler implements FragmentResultListener {
    private final BottleActivity activity;

    public FragmentResultHandler(BottleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResult(@NonNull String key, @NonNull Bundle result) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final BottleActivity.BottleViewModel vm = new ViewModelProvider(activity)
                .get(BottleActivity.BottleViewModel.class);
        switch (key) {
            case "edit":
                fm.popBackStack();
                Toast.makeText(activity, R.string.bottle_thrown, Toast.LENGTH_SHORT).show();
                break;
            case "exit":
                Toast.makeText(activity, R.string.bottle_thrown, Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case "view":
                open(fm, BottleChatFragment.newInstance(result.getString("json"), result.getString("uid"), true));
                break;
            case "blist": {
                final BottleData.Bottle b = vm.getSelected();
                if (b == null) break;
                open(fm, BottleChatFragment.newInstance(b.content, b.profile == null ? null : b.profile.id,
                        !vm.isAccepted(b.id)));
                break;
            }
            case "vchat":
                vm.removeItem(result.getString("k"));
                fm.popBackStack();
                break;
            default:
        }
    }

    private static void open(FragmentManager fm, Fragment page) {
        fm.beginTransaction().addToBackStack("main").replace(R.id.main_content, page, null).commit();
    }
}
