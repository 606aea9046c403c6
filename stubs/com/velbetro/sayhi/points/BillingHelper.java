// Stand-in for the app store's billing client (in-app purchases of the store, not rebuilt here): no
// store is reachable, so no price is known and every purchase answers "unpaid"; only a test's own call
// (setPaidForTest) may make the next purchase answer paid.
package com.velbetro.sayhi.points;

import android.app.Activity;
import android.widget.Toast;

import com.velbetro.sayhi.R;

/**
 * The billing helper of the coin and point stores: product ids, their store prices and purchases.
 */
public class BillingHelper {

    /** Told how a purchase ended. */
    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    /** The coin packs of the game store, in its order. */
    public static final String[] productIds = new String[]{
            "coin.35k", "coin.120k", "coin.777k", "coin.2m7", "coin.7m7", "coin.27m7"
    };

    private static boolean paidForTest;

    private Activity activity;
    private PurchaseListener listener;

    public BillingHelper(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The store's price text of a product; empty while the store is not reached. */
    public static String getPrice(String productId) {
        return "";
    }

    /** Only for tests: the next purchase answers paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void purchase(Activity a, String productId) {
        final boolean paid = paidForTest;
        paidForTest = false;
        if (!paid && a != null) {
            Toast.makeText(a, a.getString(R.string.payment_not_completed), Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.onPurchaseFinished(productId, paid);
        }
    }

    public void release() {
        activity = null;
        listener = null;
    }
}
