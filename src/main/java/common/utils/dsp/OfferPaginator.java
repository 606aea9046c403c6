package common.utils.dsp;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers loaded so far and the next page to ask for; a refresh starts again at page 0.
 */
final class OfferPaginator {
    final Activity activity;
    final List<JSONObject> offers = new ArrayList<>();
    int nextPage;
    /** A load finished; until then the list shows nothing, not "no offers". */
    boolean loaded;
    /** The last page came back empty: there is nothing more to ask for. */
    boolean exhausted;

    OfferPaginator(Activity activity) {
        this.activity = activity;
    }

    /** Takes a loaded page; a refresh replaces what was there. */
    synchronized void addPage(List<JSONObject> page, boolean refresh) {
        if (refresh) {
            offers.clear();
            nextPage = 0;
        }
        offers.addAll(page);
        nextPage++;
        exhausted = page.isEmpty();
        loaded = true;
    }
}
