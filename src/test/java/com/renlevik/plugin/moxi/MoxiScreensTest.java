package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The plug-in's profile screen and the VIP features it opens. */
public class MoxiScreensTest extends ServerTestCase {

    @Test
    public void profileVipButtonOpensTheVipListOfFiveFeatures() {
        MoxiMyProfileActivity p = Robolectric.buildActivity(MoxiMyProfileActivity.class).setup().get();
        p.findViewById(R.id.bt_vip).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MoxiVipActivity.class.getName(), next.getComponent().getClassName());

        MoxiVipActivity vip = Robolectric.buildActivity(MoxiVipActivity.class, next).setup().get();
        RecyclerView list = vip.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
