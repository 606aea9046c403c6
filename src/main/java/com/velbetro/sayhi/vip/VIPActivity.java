package com.velbetro.sayhi.vip;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyProfile;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.points.BuyPointsActivity;

import common.customview.PagerIndicatorWaterView;
import common.utils.Navigator;

/**
 * The VIP page that ActivityHelper.openVip opens: the privileges one page each with its hint, my
 * VIP state, and the purchase through the payment chooser.
 */
public class VIPActivity extends AppCompatActivity {

    /** The product the VIP purchase asks the payment chooser for. */
    static final String VIP_PRODUCT = "vip.1m";

    static final int[] iconIds = {
            R.drawable.vip_icon_area, R.drawable.vip_icon_flip_camera, R.drawable.vip_icon_gender,
            R.drawable.vip_icon_sign, R.drawable.vip_icon_supervip
    };

    /** One hint for each page, by page position. */
    static final int[] hintStringIds = {
            R.string.vip_hint_area, R.string.vip_hint_camera, R.string.vip_hint_gender,
            R.string.vip_hint_sign, R.string.vip_hint_super
    };

    View contentView;
    TextSwitcher tutorSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.vip, null, false);
        setContentView(contentView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.vip);
        }
        tutorSwitcher = (TextSwitcher) contentView.findViewById(R.id.tv_hint);
        tutorSwitcher.addView(new TextView(this));
        tutorSwitcher.addView(new TextView(this));
        tutorSwitcher.setText(getString(hintStringIds[0]));

        final PagerIndicatorWaterView indicator = (PagerIndicatorWaterView) contentView.findViewById(R.id.indicator);
        indicator.setPageCount(iconIds.length);
        final ViewPager pager = (ViewPager) contentView.findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return iconIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ImageView iv = new ImageView(VIPActivity.this);
                iv.setImageResource(iconIds[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new VipPageChangeListener(this, indicator));

        contentView.findViewById(R.id.bt_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPointsActivity.showPaymentChooser(VIPActivity.this, VIP_PRODUCT);
            }
        });
        updateVipViews(this, contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateVipViews(this, contentView);
    }

    /** Shows my VIP state: the VIP level text while VIP, else the offer to become one. */
    static void updateVipViews(VIPActivity activity, View view) {
        final TextView state = (TextView) view.findViewById(R.id.tv_vip);
        final IMWrap im = IMWrap.getInstance();
        final MyProfile my = ServiceStub.myProfile;
        if (im.isVip() && my != null) {
            state.setText(Buddy.getVipText(im.getMyUserType(), my.serialNumber));
        } else {
            state.setText(R.string.become_vip);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
