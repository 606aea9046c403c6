package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Smiley package settings: the list is shown newest first, edited, and returned in the received order. */
public class SmileySettingsActivityTest extends ServerTestCase {

    @Test
    public void removingAndReorderingComesBackInTheReceivedOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmileySettingsActivity.class)
                .putExtra("chrl.dt", "[\"p.one\",\"p.two\",\"p.three\"]");
        SmileySettingsActivity settings = Robolectric.buildActivity(SmileySettingsActivity.class, intent).setup().get();
        RecyclerView list = settings.findViewById(R.id.smiley_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        SmileySettingsActivity.SmileyAdapter adapter = (SmileySettingsActivity.SmileyAdapter) list.getAdapter();
        // shown newest first: p.three, p.two, p.one
        assertEquals("p.three", adapter.getItems().get(0));

        // remove the shown first row with its button, then swap the two left
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smiley_item_btn).performClick();
        adapter.moveItem(0, 1);

        settings.onBackPressed();
        ShadowActivity shadow = shadowOf(settings);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("[\"p.two\",\"p.one\"]", shadow.getResultIntent().getStringExtra("chrl.dt"));
    }

    @Test
    public void aDragOverTwoRowsMovesTheRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmileySettingsActivity.class)
                .putExtra("chrl.dt", "[\"p.one\",\"p.two\",\"p.three\"]");
        SmileySettingsActivity settings = Robolectric.buildActivity(SmileySettingsActivity.class, intent).setup().get();
        RecyclerView list = settings.findViewById(R.id.smiley_list);
        // shown p.three, p.two, p.one; the first row dragged to the bottom
        ((SmileySettingsActivity.SmileyAdapter) list.getAdapter()).moveItem(0, 2);
        settings.onBackPressed();
        assertEquals("[\"p.three\",\"p.one\",\"p.two\"]", shadowOf(settings).getResultIntent().getStringExtra("chrl.dt"));
    }
}
