/*
 * Coin shop screen for the domino game, with a three-column grid of six fixed coin packs, a
 * first-recharge banner, a free-coins video button and a close button. Tapping a pack passes its
 * product id to the BillingHelper, which is created in onCreate and released in onDestroy. Rewards
 * arrive as sticky RewardEvents on the EventBus, and the activity is registered only between
 * onStart and onStop. A reward is animated at once when the event asks for it; otherwise it is
 * stored in GameDominoMainActivity.pendingReward and shown by showPendingReward on the next
 * onResume. requestPurchase is a separate static helper that updates Wallet from a server reply
 * and reports the result code and JSON to a callback.
 */
package game.domino;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ui.CoinAnimator;
import com.ui.CustomTextView;
import com.ui.FrameCaptureHelper;
import com.ui.RewardEvent;
import com.velbetro.sayhi.R;

import common.utils.NavigationUtils;
import common.utils.MediaUtils;
import common.utils.AppUtils;

import callback.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import shared.RewardListener;
import shared.Wallet;
import shared.WalletInfo;

public class GameBuyCoinsActivity extends Activity implements View.OnClickListener {


    /**
     * True from onResume until onPause or onUserLeaveHint; static, so other classes can read it
     * without a reference to the activity.
     */
    public static boolean isForeground;
    /** Set by the lobby before it opens the shop, so its music keeps playing meanwhile. */
    public static boolean keepMusic;

    /**
     * ShopAdapter.onClick calls purchase on this directly, so it must exist before any row is
     * tapped.
     */
    private com.velbetro.sayhi.points.BillingHelper pointsManager;

    /**
     * CoinAnimator draws its coin animation into this layout.
     */
    private RelativeLayout totalLayout;

    /**
     * pendingReward is reset to 0 after it is shown, so later resumes do not replay it; music is
     * resumed whether or not there was a reward.
     */
    public static void showPendingReward(final GameBuyCoinsActivity me) {
        if (GameDominoMainActivity.pendingReward > 0) {
            CoinAnimator.show(me, GameDominoMainActivity.pendingReward, me.totalLayout);
            GameDominoMainActivity.pendingReward = 0;
            FrameCaptureHelper.playSound(R.raw.score_me, me);
        }
        FrameCaptureHelper.resumeMusic(me);
    }

    /**
     * Builds a FrameResolutionTask from the order and payload and reads its code and response. On
     * code 0, "ts" and "gold" are read with getLong, which throws if either is missing. Any
     * exception is only logged and the callback is then never called. "ut" replaces
     * Wallet.current.flags only when present.
     */
    public static void requestPurchase(Context c, ResultCallback pvc, String order, final String payload) {
        try {
            final FrameResolutionTask rgc = new FrameResolutionTask(c, (order), payload);
            final int code = rgc.getJSONResult();
            final JSONObject js = rgc.response;

            if (code == 0) {
                long ts = js.getLong("ts");
                long coins = js.getLong("gold");
                Wallet.update(coins, ts);

                if (Wallet.current != null) {
                    if (js.has("ut")) {
                        Wallet.current.flags = js.optLong("ut");
                    }
                }

            }
            pvc.onUpdate(code, js);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bt_video_rewards) {
            final ads.RewardedVideo rdt = new ads.RewardedVideo(this, (short) 3);
            rdt.setListener(new RewardListener(this, 1));
            rdt.show(R.string.please_wait, true);
        } else if (id == R.id.iv_close) {
            // Fade animations replace the default exit transition.
            finishAfterTransition();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);
        MediaUtils.setDimAmount(this, 0.5f);
        setContentView(R.layout.fragment_shop);

        totalLayout = findViewById(R.id.layout_total);

        pointsManager = new com.velbetro.sayhi.points.BillingHelper(this, null);


        final RecyclerView shopView = findViewById(R.id.rv_goods);
        shopView.setLayoutManager(new GridLayoutManager(this, 3));

        shopView.setAdapter(new ShopAdapter(this));

        // the first-recharge offer is hidden once bit 4 of the flags is set
        WalletInfo data = Wallet.current;
        // With no wallet data the first-recharge banner is hidden as well.
        if (data != null) {
            // Example: flags 16 gives (16 >> 4) & 1 = 1, so the banner is hidden; flags 15 gives
            // 0, so it shows "+" and the bonus.
            if (((data.flags >> 4) & 1L) == 0) {
                ((TextView) findViewById(R.id.tv_first_buy_rewards)).setText(Wallet.current == null ? "" : "+" + Wallet.current.firstRechargeBonus);
            } else {
                findViewById(R.id.layout_first_recharge).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.layout_first_recharge).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.bt_video_rewards)).setText(R.string.get_free_coins);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onDestroy() {
        if (pointsManager != null) pointsManager.release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(RewardEvent me) {
        // Only type 0 events are handled. Removing the sticky event means a reward is consumed
        // once and is not delivered again when onStart registers next time.
        if (me.type != 0) return;
        EventBus.getDefault().removeStickyEvent(me);
        // The banner is checked again because the reward may have changed the wallet flags.
        if (Wallet.current == null || ((Wallet.current.flags >> 4) & 1) != 0) {
            findViewById(R.id.layout_first_recharge).setVisibility(View.GONE);
        }

        if (me.value != null) {
            try {
                // value is cast from Object; a non-Integer value throws, and the catch only logs
                // it.
                final int score = (Integer) me.value;
                // When animation is off or the score is not positive, the score overwrites
                // pendingReward, and showPendingReward plays it only if it is above 0.
                if (me.animate & score > 0) {
                    CoinAnimator.show(this, score, totalLayout);
                    FrameCaptureHelper.playSound(R.raw.score_me, this);
                } else {
                    GameDominoMainActivity.pendingReward = score;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigationUtils.navigateUp(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        isForeground = true;
        // A reward that arrived while the shop was not resumed is shown now.
        showPendingReward(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registering in onStart means sticky events posted while the activity was stopped are
        // delivered when it returns.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected final void onUserLeaveHint()
    {
        isForeground = false;
        super.onUserLeaveHint();
        // Music is paused when the user leaves, for example by pressing home.
        FrameCaptureHelper.pauseMusic(true);

    }

    /**
     * The six rows are fixed: position indexes prices, BillingHelper.productIds and the coin
     * drawables, and also serves as the stable id.
     */
    public static final class ShopAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private final LayoutInflater inflater;
        private final String[] prices;
        private final GameBuyCoinsActivity activity;

        ShopAdapter(GameBuyCoinsActivity act) {
            this.activity = act;
            inflater = act.getLayoutInflater();
            // Display labels, in the same order as the product ids.
            prices = new String[]{"35.0K", "120K", "777.7K", "2.7M", "7.7M", "27.7M"};
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            return 6;
        }


        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ShopItemHolder vh = (ShopItemHolder) holder;

            ((ViewGroup) vh.itemView).setTag(position);
            vh.titleView.setText(prices[position]);
            final String id = com.velbetro.sayhi.points.BillingHelper.productIds[position];
            // The shown price comes from BillingHelper for that product id.
            vh.priceView.setText(com.velbetro.sayhi.points.BillingHelper.getPrice(id));
            // Position 2 gets the "Popular" badge, position 5 gets "BEST", and the others get
            // none.
            if (position == 2) {
                bindItemView(vh, "Popular", position);
            } else if (position == 5) {
                bindItemView(vh, "BEST", position);
            } else {
                bindItemView(vh, "", position);
            }

        }

        private void bindItemView(final ShopItemHolder vh, String flag, int position) {
            // Indexed by position; getItemCount keeps position within 0 to 5.
            vh.coinView.setImageResource(new int[]{R.drawable.coin1, R.drawable.coin2, R.drawable.coin3, R.drawable.coin4, R.drawable.coin5, R.drawable.coin6}[position]);
            vh.iconView.setImageDrawable(null);
            if (TextUtils.isEmpty(flag)) {
                vh.flagView.setVisibility(View.GONE);
                vh.typeView.setVisibility(View.GONE);
            } else {
                vh.flagView.setText(flag);
                // The badge background is chosen by the label text just set.
                if (vh.flagView.getText().equals("Popular")) {
                    vh.typeView.setBackground(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.label_popular));
                } else if (vh.flagView.getText().equals("BEST")) {
                    vh.typeView.setBackground(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.label_best));
                }
                vh.flagView.setVisibility(View.VISIBLE);
                vh.typeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Relies on the tag written in onBindViewHolder; a row is bound before it can be
            // tapped.
            int position = (int) v.getTag();
            String id = com.velbetro.sayhi.points.BillingHelper.productIds[position];
            activity.pointsManager.purchase(activity, id);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.item_shop, parent, false);
            ShopItemHolder vh = new ShopItemHolder(v);
            vh.titleView = v.findViewById(R.id.tv_title);
            vh.flagView = v.findViewById(R.id.tv_flag);
            vh.priceView = v.findViewById(R.id.price);
            vh.iconView = v.findViewById(R.id.iv);
            vh.typeView = v.findViewById(R.id.tv_type);
            vh.coinView = v.findViewById(R.id.iv_coin);

            // One adapter listener serves all rows, and each row is identified by its tag.
            v.setOnClickListener(this);
            return vh;
        }


        /**
         * The fields are filled in onCreateViewHolder, not in this constructor.
         */
        static final class ShopItemHolder extends RecyclerView.ViewHolder {

            TextView  titleView;
            TextView flagView ;
            TextView priceView;
            ImageView  iconView;
            CustomTextView typeView;
            ImageView coinView;

            public ShopItemHolder(View v){
                super(v);
            }
        }

    }
}
