package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chat with a support account: report an issue opens the input row, help opens the help screen. */
public class ChatOfficialActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportOpensTheInputAndHelpOpensTheHelpScreen() {
        Intent intent = new Intent(app, ChatOfficialActivity.class)
                .putExtra("chrl.dt2", "10001").putExtra("chrl.dt3", "Support");
        ChatOfficialActivity chat = Robolectric.buildActivity(ChatOfficialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View choices = chat.findViewById(android.R.id.primary);
        View input = chat.findViewById(android.R.id.progress);
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(View.GONE, input.getVisibility());

        chat.findViewById(android.R.id.button1).performClick();
        assertEquals(View.GONE, choices.getVisibility());
        assertEquals(View.VISIBLE, input.getVisibility());

        chat.findViewById(android.R.id.button2).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
