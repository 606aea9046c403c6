package game.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import gamedata.DominoPrefs;

/** The coin shop: six packs; a purchase the store does not pay leaves the coins as they were. */
public class GameBuyCoinsActivityTest extends ServerTestCase {

    @Test
    public void anUnpaidPurchaseGivesNoCoins() {
        GameBuyCoinsActivity shop = Robolectric.buildActivity(GameBuyCoinsActivity.class).setup().get();
        RecyclerView goods = shop.findViewById(R.id.rv_goods);
        goods.measure(0, 0);
        goods.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, goods.getAdapter().getItemCount());
        long before = DominoPrefs.coins;

        goods.getChildAt(0).performClick();
        assertEquals(shop.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, DominoPrefs.coins);

        assertNotNull(((android.widget.ImageView) shop.findViewById(R.id.iv_close)).getDrawable());
        shop.findViewById(R.id.iv_close).performClick();
        assertTrue(shop.isFinishing());
    }
}
