package helpers;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.profile.SetSchoolActivity;

/**
 * Looks a school query up on the server off the UI thread (action 1); the result reaches the
 * live data the search view model handed over.
 */
public final class SearchTask implements Runnable {

    private final int action;
    private final String query;
    private final MutableLiveData result;

    public SearchTask(int action, String query, MutableLiveData result) {
        this.action = action;
        this.query = query;
        this.result = result;
    }

    @Override
    public void run() {
        if (action == 1) {
            SetSchoolActivity.SchoolSearchViewModel.fetchSchools(query, result);
        }
    }
}
