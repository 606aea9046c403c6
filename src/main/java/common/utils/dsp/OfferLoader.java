package common.utils.dsp;

import android.app.Activity;

import com.melrabex.chatroulette.base.ResultCallback;
import com.velbetro.sayhi.ServiceStub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import common.utils.AppUtils;
import offerwall.OfferSource;

/**
 * Loads the next page of offers (or the first, on refresh) from the offer network on the
 * service's executor and reports 0, 103 (not signed in) or 19235 (no network) to the callback.
 */
final class OfferLoader {

    /** The offer network's help page, once known. */
    static String askUrl = OfferSource.helpUrl();

    private OfferLoader() {
    }

    static void loadOffers(final Activity activity, final boolean showErrors, final boolean refresh,
            final OfferPaginator paginator, final ResultCallback callback) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            callback.onResult(19235, null);
            return;
        }
        if (!ServiceStub.isLoggedIn()) {
            callback.onResult(103, null);
            return;
        }
        if (!refresh && paginator.exhausted) {
            callback.onResult(0, null);
            return;
        }
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<JSONObject> page = new ArrayList<>();
                final int pageNo = refresh ? 0 : paginator.nextPage;
                for (String offer : OfferSource.fetchPage(ServiceStub.hiNo, pageNo)) {
                    try {
                        page.add(new JSONObject(offer));
                    } catch (Exception e) {
                        // an offer that can't be read is left out
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paginator.addPage(page, refresh);
                        callback.onResult(0, page);
                    }
                });
            }
        });
    }
}
