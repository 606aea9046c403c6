/*
 * Shows a match screen where two circle-cropped images slide in from the left and right, after
 * which the match_like view appears and shakes. The intent supplies the buddy id ("chrl.dt3") and
 * the two image URLs ("chrl.dt" and "chrl.dt2"). Only when IMWrap finds a buddy for that id are
 * the send button and the input's image-content callback wired to it; sendMessage then forwards
 * the typed text and closes the screen.
 */
package com.velbetro.sayhi.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import common.customview.MyEditText;
import common.utils.ActivityUtils;
import common.utils.ForwardUtils;
import common.utils.NavigationUtils;

import gf.ScreenButtonClickListener;

import handlers.ImageContentHandler;

public class MatchActivity extends AppCompatActivity {

    public static final int NONE = 0;

    private ImageView leftImage;
    private ImageView rightImage;
    private MyEditText editText;

    /**
     * Replaced in onCreate by the "chrl.dt3" extra, which is null when the intent lacks it.
     */
    private String buddyId = "";

    /**
     * Gives other classes in the package access to the private input field.
     */
    static MyEditText getInputField(MatchActivity activity) {
        return activity.editText;
    }

    /**
     * Trims the input first, so whitespace-only text counts as empty: nothing is sent and the
     * activity stays open. Otherwise the text goes to the buddy through ForwardUtils and the
     * activity finishes.
     */
    public static void sendMessage(final MatchActivity activity, final Buddy buddy) {
        final String m = activity.editText.getText().toString().trim();
        if(m.length()==0) {
            return;
        }
        ForwardUtils.sendMessage(activity, buddy, m);
        NavigationUtils.finishActivity(activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macth);
        editText = (MyEditText)findViewById(R.id.et);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        rightImage = (ImageView) findViewById(R.id.iv_right);

        final Animation fromLeft = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_left_400);
        // Only the left slide has a listener, so the match_like view is shown and shaken when that
        // animation ends.
        fromLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final View v = findViewById(R.id.match_like);
                v.setVisibility(View.VISIBLE);
                final Animation sh = AnimationUtils.loadAnimation(
                        MatchActivity.this, R.anim.shake);
                v.startAnimation(sh);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        leftImage.startAnimation(fromLeft);
        rightImage.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right_400));

        final Intent i = getIntent();
        buddyId = i.getStringExtra("chrl.dt3");
        final String leftImageUrl = i.getStringExtra("chrl.dt");
        final String rightImageUrl = i.getStringExtra("chrl.dt2");

        com.bumptech.glide.Glide.with(this).load(leftImageUrl)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(leftImage);
        com.bumptech.glide.Glide.with(this).load(rightImageUrl)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(rightImage);

        findViewById(R.id.bt_close).setOnClickListener(new ScreenButtonClickListener(this,3));
        final Buddy buddy = IMWrap.getBuddy(this, buddyId);
        // With no buddy for the id, the send button gets no listener and the input gets no image
        // callback.
        if(buddy!=null) {
            findViewById(R.id.bt_send).setOnClickListener(new MatchSendClickListener(2, this, buddy));
            final Buddy buddy2 = buddy;
            final gf.MatchPictureCallback sendAction = new gf.MatchPictureCallback(this, buddy2);
            editText.setCallback(new ImageContentHandler(this, sendAction));
        }
        final MatchActivity matchActivity = this;
        ActivityUtils.setUp(matchActivity, new gf.MatchInputFocusTask(matchActivity,2));
    }
}
