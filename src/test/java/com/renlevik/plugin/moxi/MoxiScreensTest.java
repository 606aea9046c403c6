package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The plug-in's entry screens, its profile screen and the VIP features it opens. */
public class MoxiScreensTest extends ServerTestCase {

    @Test
    public void profileVipButtonOpensTheVipListOfFiveFeatures() {
        MoxiMyProfileActivity p = Robolectric.buildActivity(MoxiMyProfileActivity.class).setup().get();
        assertEquals(p.getString(R.string.vip), ((Button) p.findViewById(R.id.bt_vip)).getText().toString());
        p.findViewById(R.id.bt_vip).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MoxiVipActivity.class.getName(), next.getComponent().getClassName());

        MoxiVipActivity vip = Robolectric.buildActivity(MoxiVipActivity.class, next).setup().get();
        RecyclerView list = vip.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(vip.getString(R.string.become_vip), ((Button) vip.findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void launcherStartsTheCallServiceAndTheMatchMenuOpensTheAlohaMatch() {
        Application app = RuntimeEnvironment.getApplication();
        MyLauncherActivity l = Robolectric.buildActivity(MyLauncherActivity.class,
                new Intent("com.renlevik.plugin.moxi.startservice")).create().get();
        assertEquals(RTCService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(l.isFinishing());

        Intent i = new Intent("com.renlevik.plugin.moxi.history").putExtra("chrl.dt9", "{}").putExtra("chrl.dt10", "77");
        MoxiMainActivity m = Robolectric.buildActivity(MoxiMainActivity.class, i).setup().get();
        assertTrue(!m.isFinishing());
        // both games' buttons show, each with its word
        for (int[] bt : new int[][] {{R.id.bt_start_aha, R.string.moxi_start_aha}, {R.id.bt_start_aloha, R.string.moxi_start_aloha}}) {
            Button b = m.findViewById(bt[0]);
            assertTrue(b.getWidth() > 0 && b.getHeight() > 0);
            assertEquals(m.getString(bt[1]), b.getText().toString());
        }
        m.findViewById(R.id.bt_start_aloha).performClick();
        assertEquals("live.alohanow.MatchFlipActivity", shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }
}
