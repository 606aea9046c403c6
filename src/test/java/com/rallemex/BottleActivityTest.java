package com.rallemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.request.TestAccounts;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.bottle.R;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The drift bottles between accounts: one throws a bottle (empty text is refused), another picks it
 * up and answers, and the first finds the answer in its bottle chats; the gender filter decides
 * whose bottle is picked up.
 */
public class BottleActivityTest extends ServerTestCase {
    private ActivityController<BottleActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TestAccounts.Account signIn(String name, int gender) throws Exception {
        return use(TestAccounts.signUp(name, gender, "Germany", 52.5, 13.4));
    }

    private static TestAccounts.Account use(TestAccounts.Account a) {
        a.use();
        ServiceStub.hiNo = a.hi;
        AppPrefs.saveAccount(a.hi, RuntimeEnvironment.getApplication(), "+49301" + a.hi, "pw", null);
        return a;
    }

    /** The screen as the explore entry opens it, its slots ready. */
    private BottleActivity open() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(BottleActivity.class, new Intent("com.renlevik.buildin.bottle")).setup();
        final BottleActivity screen = controller.get();
        waitFor(() -> BottleActivity.readSlot2(screen)[0] != -1 && page(screen) instanceof BottleHomeFragment);
        return screen;
    }

    private static Fragment page(BottleActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static void throwBottle(BottleActivity screen, String text) throws Exception {
        screen.findViewById(R.id.btn_throw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.edit_text)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(() -> page(screen) instanceof BottleHomeFragment);
    }

    /** Picks up the bottle of a slot whose time has come; the page of the bottle picked up. */
    private static BottleChatFragment pick(BottleActivity screen, int slot) throws Exception {
        BottleActivity.writeSlot1(screen, 10, 0);
        BottleActivity.writeSlot2(screen, 20, 0);
        screen.findViewById(slot == 1 ? R.id.slot_1 : R.id.slot_2).performClick();
        waitFor(() -> page(screen) instanceof BottleChatFragment);
        return (BottleChatFragment) page(screen);
    }

    @Test
    public void aBottleIsPickedUpAnsweredAndTheAnswerReachesItsThrower() throws Exception {
        final TestAccounts.Account anna = signIn("Anna", 1);
        final BottleActivity screen = open();
        // the exit button shows its mark
        assertNotNull(((FloatingActionButton) screen.findViewById(R.id.float_action_exit)).getDrawable());
        screen.findViewById(R.id.btn_throw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.bottle_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(page(screen) instanceof BottleEditFragment);
        screen.getOnBackPressedDispatcher().onBackPressed();
        throwBottle(screen, "Hello from the sea");
        assertEquals(screen.getString(R.string.bottle_thrown), ShadowToast.getTextOfLatestToast());

        signIn("Ben", 0);
        final BottleActivity ben = open();
        final BottleChatFragment bottle = pick(ben, 1);
        assertEquals("Anna", ((TextView) bottle.requireView().findViewById(android.R.id.title)).getText().toString());
        assertEquals("Hello from the sea", ((TextView) ben.findViewById(android.R.id.text1)).getText().toString());
        ((EditText) ben.findViewById(R.id.edit_text)).setText("Hello Anna");
        ben.findViewById(R.id.btn_send).performClick();
        waitFor(() -> ((android.view.ViewGroup) ben.findViewById(R.id.list_messages)).getChildCount() == 1);

        use(anna);
        final BottleActivity mine = open();
        // the sea fetches the chats: the answered bottle is unread (the list button's badge)
        waitFor(() -> storage.BottleStore.getInstance(mine).countUnread() == 1);
        assertEquals(1, storage.BottleStore.getInstance(mine).countUnread());
        mine.findViewById(R.id.float_action_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = mine.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        final android.view.View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(android.R.id.text1)).getText().toString().endsWith("Ben"));
        assertEquals("Hello Anna", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void theGenderFilterDecidesWhoseBottleIsPickedUp() throws Exception {
        signIn("Dan", 0);
        assertEquals(0, new BottleData.BottleRequest("throw", "t", "Dan's bottle").getJSONResult());
        signIn("Carla", 1);
        assertEquals(0, new BottleData.BottleRequest("throw", "t", "Carla's bottle").getJSONResult());

        signIn("Eve", 1);
        final BottleActivity screen = open();
        final android.view.View gender = screen.findViewById(R.id.float_action_gender);
        gender.performClick(); // men's
        gender.performClick(); // women's
        assertEquals(BottleData.GENDER_FEMALE, BottleData.getGender());
        assertEquals("Carla's bottle", ((TextView) pick(screen, 1).requireView().findViewById(android.R.id.text1))
                .getText().toString());
        screen.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        gender.performClick(); // either
        gender.performClick(); // men's
        assertEquals("Dan's bottle", ((TextView) pick(screen, 2).requireView().findViewById(android.R.id.text1))
                .getText().toString());
        screen.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // a tap answered once the throw page has replaced the sea leaves the sea's taps working
        BottleActivity.writeSlot1(screen, 10, 0);
        final android.view.View slot = screen.findViewById(R.id.slot_1);
        screen.findViewById(R.id.btn_throw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slot.performClick();
        waitFor(() -> ((ThreadPoolExecutor) AppConfig.executor).getActiveCount() == 0);
        screen.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        BottleActivity.writeSlot1(screen, 10, 0);
        screen.findViewById(R.id.slot_1).performClick();
        waitFor(() -> screen.getString(R.string.bottle_none).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.bottle_none), ShadowToast.getTextOfLatestToast());
    }
}
