package common.utils.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The offer wall and the native ad page: no offer network or ad network answers here, so the
 * screens say there is nothing, also after a pull to refresh; signed out, the offer wall says it
 * is not connected.
 */
public class AdScreensTest extends ServerTestCase {

    @Test
    public void offerWallShowsNoOffers() throws Exception {
        TestAccounts.signUp("Offers", 52.52, 13.40);
        final OfferWallActivity a = Robolectric.buildActivity(OfferWallActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.offer_wall_empty),
                ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // the pull-to-refresh indicator stops; pulling again loads afresh, not twice
        final androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = a.findViewById(R.id.progressbar);
        assertEquals(false, pull.isRefreshing());
        a.onRefresh();
        for (int i = 0; i < 200 && a.isLoading; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(false, pull.isRefreshing());
    }

    @Test
    public void offerWallSignedOutSaysNotConnected() {
        BaseRequest.sessionId = null;
        final OfferWallActivity a = Robolectric.buildActivity(OfferWallActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.error_not_connected), ShadowToast.getTextOfLatestToast());
        // the spinner stops and a scroll to the end may load again
        final androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = a.findViewById(R.id.progressbar);
        assertEquals(false, pull.isRefreshing());
        assertEquals(false, a.isLoading);
    }

    @Test
    public void nativeAdPageShowsNoAd() {
        final NativeAdActivity a = Robolectric.buildActivity(NativeAdActivity.class).setup().get();
        assertEquals(a.getString(R.string.native_ad_none),
                ((TextView) a.findViewById(R.id.native_ad_headline)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.native_ad_call_to_action).getVisibility());
    }
}
