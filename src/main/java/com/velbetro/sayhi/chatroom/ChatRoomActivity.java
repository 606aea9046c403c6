/*
 * Runs a chat room screen where each member is a figure on a stage, positioned in percent of the
 * stage size. Speech bubbles appear over figures, and a message list sits in a sliding drawer;
 * text, voice, gifts and animations can be sent. Broadcasts handled by ChatRoomActivity$12 feed
 * addFigure, moveFigure and showMessage, while taps move the own figure and report its position.
 * Presence is announced in onStart until the member list arrives, and withdrawn in onDestroy. A
 * proximity sensor switches playback to the earpiece and turns the screen off while near.
 */
package com.velbetro.sayhi.chatroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.melrabex.chatroulette.listeners.ContentListener;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.ChatRoomMsg;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.renlevik.adapter.ChatRoomMsgAdapter;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ResultCallback;
import com.velbetro.sayhi.ServiceBridge;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ui.InputPanel;

import common.utils.AppUtils;
import common.utils.ErrorLog;
import common.utils.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressLint("FloatMath")
public class ChatRoomActivity extends Activity
        implements SensorEventListener, View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener, ContentListener {
    /**
     * The room, read from the chrl.dt extra. Its id keys every server call and filters incoming
     * room events, and its gender picks the background and figure icon variant.
     */
    Buddy roomBuddy;

    /**
     * Which icon sendButton shows, true for send and false for voice; only ChatRoomActivity$10
     * flips it.
     */
    boolean sendIconShown = false;
    ImageButton sendButton;
    /**
     * Recording overlay, created by ChatRoomActivity$13 on the first press and afterwards only
     * hidden and shown.
     */
    View recordingView;
    private ListView messageList;
    EditText inputText;
    ChatRoomMsgAdapter adapter;
    int densityDpi;
    /**
     * True once the member list has arrived. onStart then stops re-announcing presence, and
     * onDestroy withdraws presence only while it is set.
     */
    boolean userListReceived = false;
    /**
     * Static, so it outlives the activity: the duplicate check in onClick also refuses the last
     * text sent before the room was reopened.
     */
    private static String lastSentText = "";
    /**
     * Set from the room's gender and taken modulo 7 for both backgroundNames and the figure icon
     * arrays; for example, 9 picks entry 2 of each.
     */
    int backgroundIndex;
    /**
     * Three reusable bubbles; each bubble's tag holds the id of the member it shows, or null when
     * free.
     */
    private TextView[] bubbleViews;
    /**
     * Per-member queue of move targets, whose head is the running move while non-empty. moveFigure
     * fills it and ChatRoomActivity$6 drains it; a non-empty own queue makes onTouch ignore taps.
     */
    final HashMap<String, ArrayList<Integer[]>> pendingMoves = new HashMap<String, ArrayList<Integer[]>>();
    /**
     * Top-left margins of the own figure, the start point of its next animation.
     */
    float selfX = 0f;
    float selfY = 0f;
    /**
     * Own member id, which is also the tag of the own figure.
     */
    String selfId = "";
    /**
     * Last top-left position of each figure, seeded by addFigure and updated at each move end;
     * moveFigure starts other members' animations from here.
     */
    final HashMap<String, int[]> lastPositions = new HashMap<String, int[]>();
    /**
     * Gift messages whose file has not arrived yet; the chrl.gba broadcast shows the first one
     * matching an arrived file name.
     */
    final ArrayList<ChatRoomMsg> pendingMsgs = new ArrayList<ChatRoomMsg>();
    /**
     * Next bubble slot to take when no bubble is tagged for the sender; wraps around the three
     * slots.
     */
    int bubbleIndex = 0;
    /**
     * True from an accepted press on the send button until its release.
     */
    boolean talkStarted = false;
    ViewGroup rootLayout;
    ViewGroup footerLayer;
    /**
     * True while the finger is outside the cancel area; ChatRoomActivity$9 sends the recording
     * only when it is true.
     */
    boolean recordInRange;
    InputPanel inputPanel;
    PermissionHelper permissionHelper;
    /**
     * Drawable on which ChatRoomActivity$9$1 shows the volume level; null while the cancel image
     * shows.
     */
    Drawable savedMicDrawable;
    private final ResultCallback updateListener = new ChatRoomActivity$1(this);
    /**
     * Limits playback to one clip at a time. It is set before play and cleared by
     * ChatRoomActivity$18, and requests made while it is true are dropped.
     */
    boolean playing = false;
    RelativeLayout stage;
    private int screenWidth;
    private int screenHeight;
    /**
     * Tags of figures with a move under way; ChatRoomActivity$6 acts only for tags still in this
     * set.
     */
    final HashSet<String> movingTags = new HashSet<String>();
    private String lastRequestedId = "";

    SlidingDrawer drawer;
    Bitmap backgroundBitmap;
    /**
     * Receives delayed messages: bubble slot indexes from showMessage, 12389 for animations and
     * 332 during recording.
     */
    Handler m_handler;
    private SensorManager sensorManager;
    /**
     * Created on first need by obtainProximityLock and released in onPause.
     */
    private PowerManager.WakeLock proximityLock;
    /**
     * Points asked for by the receiver's event 122, shown in dialog 1300 and sent by its yes
     * button.
     */
    int entryPoints;
    /**
     * Created once by initRecorder, records and plays clips, and is released in onDestroy.
     */
    VoiceManager recorder;

    FlyAnimator flyAnimator;

    /**
     * Static buddy last chosen from a figure or a list row; ChatRoomActivity$3 sends room actions
     * to it.
     */
    static Buddy selectedBuddy;

    /**
     * Registered in onStart with filter and unregistered in onStop.
     */
    private final BroadcastReceiver receiver = new ChatRoomActivity$12(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_handler = new ChatRoomHandler(this, stage, bubbleViews);
        DisplayMetrics aDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
        // showMessage uses this density to offset bubbles, and FlyAnimator receives it too.
        densityDpi = aDisplayMetrics.densityDpi;
        flyAnimator = new FlyAnimator(this, densityDpi);
        selfId = IMWrap.getInstance().getMyHiNo();
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("chrl.dt")) {
                roomBuddy = intent.getParcelableExtra("chrl.dt");
                // The room's gender selects the background; for example, 1 gives zchatroombkg1.
                backgroundIndex = roomBuddy.getGender();
            }
        }
        updateScreenSize();

        rootLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.chatroom,
                null);
        setContentView(rootLayout);

        sendButton = findViewById(android.R.id.message);
        ThemeUtils.applyViewTint(sendButton);
        sendButton.setOnClickListener(this);

        // The send button has both a click listener, which sends text, and this touch listener,
        // which records voice while the text is empty.
        sendButton.setOnTouchListener(new ChatRoomActivity$13(this, this, this));
        footerLayer = findViewById(R.id.tmp5);
        inputText = findViewById(android.R.id.edit);
        ThemeUtils.applyViewTint(inputText);
        inputText.addTextChangedListener(new ChatRoomActivity$10(this));

        inputText.setOnTouchListener(new ChatRoomActivity$11(this));
        final RelativeLayout ext = findViewById(android.R.id.extractArea);
        // Cache path for this room's background, such as cacheDir + "zchatroombkg1" for index 1;
        // ChatRoomActivity$14 downloads to the same name when the file is missing.
        final String fpath = AppConfig.cacheDir
                + backgroundNames[backgroundIndex % backgroundNames.length];

        final File f = new File(fpath);
        // A cached image is decoded here on the UI thread. Otherwise the layout keeps its default
        // until the download finishes and ChatRoomActivity$14$1 sets it.
        if (f.exists()) {
            backgroundBitmap = BitmapFactory.decodeFile(fpath);
            ext.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    backgroundBitmap));

        } else {
            // fetch the background image in the background and cache it
            (new Thread(new ChatRoomActivity$14(this, f, fpath, ext))).start();
        }
        // Taps on this background move the own figure through onTouch.
        ext.setOnTouchListener(this);
        stage = findViewById(android.R.id.icon);
        drawer = findViewById(android.R.id.button3);
        drawer.setOnDrawerCloseListener(new ChatRoomActivity$15(this, this));
        drawer.setOnDrawerOpenListener(new ChatRoomActivity$16(this));
        // The drawer and footer are raised above the stage, and addFigure raises them again after
        // each new figure so figures stay behind them.
        drawer.bringToFront();

        footerLayer.bringToFront();

        adapter = new ChatRoomMsgAdapter(this);
        // The list is the drawer's second child; ChatRoomActivity$15 and ChatRoomActivity$16
        // restyle the first child.
        messageList = (ListView) drawer.getChildAt(1);
        ThemeUtils.applyViewTint(messageList);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new ChatRoomActivity$17(this));

        final ImageView ii_plus = findViewById(android.R.id.custom);
        ii_plus.setOnClickListener(this);
        ThemeUtils.applyViewTint(ii_plus);

        // Three bubbles shared in turn by all members through obtainBubbleView.
        this.bubbleViews = new TextView[]{
                findViewById(android.R.id.button1),
                findViewById(android.R.id.text1),
                findViewById(android.R.id.text2),};

        // The proximity listener is registered in onResume, not here.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        inputPanel = new InputPanel(this, inputText, findViewById(R.id.tmp5), true);
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops proximity updates and releases a held screen-off lock, so the screen does not
            // stay off after leaving; failures are ignored.
            sensorManager.unregisterListener(this);
            if (proximityLock != null && proximityLock.isHeld()) {
                proximityLock.release();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Proximity updates arrive only between onResume and onPause.
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ignored) {
        }
    }

    public final void togglePanel() {
        inputPanel.toggle();
    }

    public final boolean isPanelShowing() {
        return inputPanel.isShowing();
    }

    /**
     * The item order must stay in step with the indexes that ChatRoomActivity$19 handles: 0
     * profile, 1 action, 2 gift, others report.
     */
    void showBuddyMenu(final Buddy buddy) {
        final String[] items = new String[]{
                getString(R.string.ctx_profile),
                getString(R.string.chatroom_action),
                getString(R.string.send_gift),
                getString(R.string.report_abuse)};

        final Dialog menuDialog = (new AlertDialog.Builder(this))
                .setTitle(buddy.getName()).setItems(items,
                        new ChatRoomActivity$19(this, buddy)).create();
        try {
            // If registering the show listener fails, the menu still shows with the builder's
            // title.
            menuDialog.setOnShowListener(new ChatRoomActivity$2(this, menuDialog, buddy));
        } catch (Exception e) {
        }
        menuDialog.show();
    }

    /**
     * Seven figure drawables per gender, picked by backgroundIndex % 7 in addFigure, so every
     * figure in a room uses the same variant. They must be frame animations, because moveFigure
     * casts the figure background to AnimationDrawable.
     */
    static final int[] maleFigureIcons = {
            R.drawable.zchnan0, R.drawable.zchnan1,
            R.drawable.zchnan2, R.drawable.zchnan3,
            R.drawable.zchnan4, R.drawable.zchnan5,
            R.drawable.zchnan6,
    };

    static final int[] femaleFigureIcons = {
            R.drawable.zchnv0, R.drawable.zchnv1,
            R.drawable.zchnv2, R.drawable.zchnv3,
            R.drawable.zchnv4, R.drawable.zchnv5,
            R.drawable.zchnv6,
    };

    /**
     * Builds the dialogs opened by showDialog. 1943 is the room-action list handled by
     * ChatRoomActivity$3, and 1300 is the entry-points question, whose text includes entryPoints.
     * Any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog aDialog = null;

        switch (id) {
            case 1943: {
                String[] items = new String[] {
                        getString(R.string.action_kiss),
                        getString(R.string.action_heart),
                        getString(R.string.action_hammer) };
                aDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.chatroom_action_title)
                        .setItems(items, new ChatRoomActivity$3(this)).create();
                break;
            }
            case 1300:

                // Not cancellable, so the user must choose yes, which announces presence with the
                // points, or no, which finishes the activity.
                aDialog = (new AlertDialog.Builder(ChatRoomActivity.this))
                        .setTitle(R.string.title_select_action)
                        .setMessage(
                                getString(R.string.text_need_entry_points,
                                        String.valueOf(entryPoints)))
                        .setPositiveButton(R.string.yes,
                                new ChatRoomActivity$5(this))
                        .setNegativeButton(R.string.no,
                                new ChatRoomActivity$4(this))
                        .setCancelable(false).create();
                break;
        }
        return aDialog;
    }

    @SuppressLint("NewApi")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Delegates with a null arguments bundle.
        return onCreateDialog(id, null);
    }


    /**
     * Actions handled by ChatRoomActivity$12; a new branch there needs its action added here too.
     */
    private final IntentFilter filter;

    {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("chrl.aem");
        filter.addAction("chrl.chrmevt");
        filter.addAction("chrl.chrmin");
        filter.addAction("bdy.s.up");
        filter.addAction("chrl.gba");
        filter.addAction("chrl.animadded");
        this.filter = filter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the receiver.
        androidx.core.content.ContextCompat.registerReceiver(this, receiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        // Until the member list has arrived, each start announces presence with 0 points.
        if (!userListReceived) {
            if (roomBuddy.getRoomInfo() != null) {
                ServiceBridge.getInstance()
                        .setChatRoomPresence(roomBuddy.getHiNo(),
                                roomBuddy.getRoomInfo().getKey(),
                                true,
                                0);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcasts sent while the activity is stopped are missed.
        this.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Presence is withdrawn only if the member list arrived, and the flag is then cleared.
        if (userListReceived) {
            if (roomBuddy.getRoomInfo() != null) {
                ServiceBridge.getInstance()
                        .setChatRoomPresence(roomBuddy.getHiNo(),
                                roomBuddy.getRoomInfo().getKey(),
                                false, 0);
            }
            userListReceived = false;
        }
        if (recorder != null) {
            recorder.release();
        }

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public void onClick(View widget) {
        new StringBuilder("clicked!! tag:").append(widget.getTag());
        // A click on the send button with text reaches this branch because ChatRoomActivity$13
        // leaves touches to the button while the field has text.
        switch (widget.getId()) {

        case android.R.id.message:

            String txt = inputText.getText().toString().trim();
            if (txt.length() > 0) {
                if (txt.length() > 300) {
                    AppUtils.toast(this,
                            R.string.error_msg_too_long);
                } else if (lastSentText.equals(txt)) {
                    AppUtils.toast(this,
                            R.string.warning_no_duplicate_words);
                } else if (txt.startsWith("W://")) {
                    AppUtils.toast(this, R.string.error_invalid);
                } else {
                    // send
                    ServiceBridge.getInstance().sendChatRoomText(this, txt, roomBuddy.getHiNo());
                    inputText.setText("");
                    // Only sent texts update lastSentText, so a refused text does not block the
                    // next attempt.
                    lastSentText = txt;
                    if (!drawer.isOpened()) {
                        // only hide keyboard when the drawer is closed
                        AppUtils.hideKeyboard(this, inputText);
                    }
                }
            }
            break;
        case android.R.id.custom:
            inputPanel.toggle();
            break;
        // Any other clickable view is a member figure tagged with the member id; the menu opens
        // only when ServiceBridge knows that member.
        default:
            // clicked buddy figure
            String figureUid = (String) widget.getTag();
            ServiceBridge.getInstance();
            Buddy buddy = ServiceBridge.findBuddy(this, figureUid);
            if (buddy != null) {
                selectedBuddy = buddy;
                showBuddyMenu(buddy);
            } else {
                Log.e("ChatRoomActivity",
                        "ERROR in chatroomActivity's getBuddyByHiNo!! can't find buddy");
            }
        }
    }

    @Override
    public boolean onLongClick(View widget) {
        // Same lookup as a figure click; returning true keeps a click from following the long
        // press.
        String hiNo = (String) widget.getTag();
        ServiceBridge.getInstance();
        Buddy buddy = ServiceBridge.findBuddy(this, hiNo);
        if (buddy != null) {
            selectedBuddy = buddy;
            showBuddyMenu(buddy);
        } else {
            Log.e("ChatRoomActivity",
                    "ERROR in chatroomActivity's getBuddyByHiNo!! can't find buddy");
        }
        return true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent arg1) {
        // Only the release moves the own figure to the point under the finger, and only when its
        // move queue is empty, so taps during a move are dropped. Returning true for every action,
        // including the press, keeps the release coming to this listener.
        switch (arg1.getAction()) {
        case MotionEvent.ACTION_UP:
            ArrayList<Integer[]> pendingList = this.pendingMoves
                    .get(selfId);
            final boolean stillInTransform = (pendingList != null && pendingList
                    .size() > 0);
            if (!stillInTransform) {
                ImageView figure = (ImageView) stage
                        .findViewWithTag(selfId);
                if (figure != null) {
                    final float xx = arg1.getX();
                    final float yy = arg1.getY();
                    new StringBuilder().append("onTouch x/y:").append(xx)
                            .append(",").append(yy);
                    moveFigure(figure, xx, yy, true);
                }
            }
            break;
        }
        return true;
    }

    /**
     * Animates a figure toward a point in stage pixels, centering the figure on it. With
     * isMovingSelf true and a move still queued for the tag, the point is only queued; otherwise
     * the animation starts and ChatRoomActivity$6 finishes it.
     */
    final void moveFigure(final View figure, final float xx, final float yy,
            final boolean isMovingSelf) {
        new StringBuilder("into move!!! xx/yy:").append(xx).append(" ")
                .append(yy);

        final String tag = (String) figure.getTag();
        final ArrayList<Integer[]> pendingList = this.pendingMoves.get(tag);
        if (isMovingSelf && pendingList != null && pendingList.size() > 0) {
            // a move is still running, queue this target
            pendingList.add(new Integer[]{
                    (int) xx, (int) yy
            });
        } else {
            // The target top-left is the point minus half the figure size, clamped to at least -25
            // on both axes; y is also at most the stage bottom minus the figure height, and x has
            // no upper bound. For example, a 50×60 figure, point (10, 500) and stage bottom 480
            // give x = max(-25, -15) = -15 and y = min(420, 470) = 420.
            final int widthSpan = figure.getWidth() >> 1;
            final int heightSpan = figure.getHeight() >> 1;
            final int leftMostPos = -25;
            final int positionWidth = Math.max(leftMostPos, (int) xx - widthSpan);
            final int bottomViewBottom = this.stage.getBottom();
            final int bottomViewHeight = heightSpan << 1;
            final int bottomMost = bottomViewBottom - bottomViewHeight;
            final int positionHeight = Math.max(leftMostPos, (int) yy
                    - heightSpan);
            final int resultHeight = Math.min(bottomMost, positionHeight);
            final int resultWidth = positionWidth;
            // The own figure starts from selfX and selfY, and any other from lastPositions, which
            // addFigure fills when it creates the figure.
            float fromX = selfX;
            float fromY = selfY;
            if (!tag.equals(selfId)) {
                final int[] lastPos = this.lastPositions.get(tag);
                fromX = lastPos[0];
                fromY = lastPos[1];
            }
            final AnimationSet animationSet = new AnimationSet(true);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) figure
                    .getLayoutParams();

            // The translation is relative to the current margins; for example, margin 100, start
            // 100 and target 300 animate from 0 to 200 pixels.
            final TranslateAnimation animate = new TranslateAnimation(
                    Animation.ABSOLUTE, fromX - lp.leftMargin,
                    Animation.ABSOLUTE, resultWidth - lp.leftMargin,
                    Animation.ABSOLUTE, fromY - lp.topMargin,
                    Animation.ABSOLUTE, resultHeight - lp.topMargin);
            animate.setInterpolator(new LinearInterpolator());

            // Lasts 9 ms per pixel of straight distance; for example, (0,0) to (300,400) is 500
            // pixels and lasts 4500 ms, and a move to the same spot lasts 0.
            final double distance = Math.sqrt((fromX - resultWidth)
                    * (fromX - resultWidth) + (fromY - resultHeight)
                    * (fromY - resultHeight));
            final int frames = (int) (distance * 9);
            animate.setDuration(frames);
            // Fill-after holds the figure at the target until ChatRoomActivity$6 moves its margins
            // there.
            animationSet.setFillEnabled(true);
            animationSet.setFillAfter(true);
            animationSet.addAnimation(animate);

            // Starts the background's frame animation, which ChatRoomActivity$6 stops once no move
            // is left.
            final AnimationDrawable frames2 = (AnimationDrawable) figure
                    .getBackground();
            frames2.start();
            animationSet.setAnimationListener(new ChatRoomActivity$6(this, tag,
                    resultWidth, resultHeight, frames2, figure));

            // A self move's target becomes the queue head, marking the running move, and
            // ChatRoomActivity$6 removes it at the end. Chained moves, passed with false, are
            // already the head and are not added again.
            movingTags.add(tag);
            if (isMovingSelf) {
                // remember the target so later moves can be queued behind it
                if (pendingList == null) {
                    ArrayList<Integer[]> ps = new ArrayList<Integer[]>();

                    this.pendingMoves.put(tag, ps);
                    ps.add(new Integer[]{
                            resultWidth, resultHeight});
                } else {
                    pendingList.add(new Integer[]{
                            resultWidth, resultHeight});
                }
            }
            // Clicks stay off during the move and come back when the figure settles.
            figure.setClickable(false);
            figure.setLongClickable(false);

            figure.startAnimation(animationSet);
            // hide the bubble attached to the moved figure, if any
            TextView bubble;
            // The bubble tagged with this member, if any, is hidden and its slot freed, so it does
            // not stay at the old spot.
            for (int i = 0, count = bubbleViews.length; i < count; i++) {
                bubble = bubbleViews[i];
                if (bubble.getTag() != null) {
                    String fromT = (String) bubble.getTag();
                    new StringBuilder().append("fromT:").append(fromT)
                            .append(" from:").append(tag);
                    if (fromT.equals(tag)) {
                        bubble.setVisibility(View.GONE);
                        bubble.setTag(null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the bubble already tagged with the member's id. Otherwise it takes the slot at
     * bubbleIndex, retagging it even if it shows someone else, and advances bubbleIndex. For
     * example, with slots A, B, C and bubbleIndex 0, member D takes slot 0 and bubbleIndex becomes
     * 1.
     */
    private TextView obtainBubbleView(String displayTag) {
        int availableIndex = -1;
        for (int i = 0, count = this.bubbleViews.length; i < count; i++) {
            TextView bv = this.bubbleViews[i];

            if (bv.getTag() != null) {
                if (((String) bv.getTag()).equals(displayTag)) {
                    availableIndex = i;
                    break;
                }
            }
        }
        if (availableIndex >= 0) {
            bubbleViews[availableIndex].setVisibility(View.VISIBLE);
            return bubbleViews[availableIndex];
        }
        availableIndex = this.bubbleIndex;
        bubbleViews[availableIndex].setVisibility(View.VISIBLE);
        bubbleViews[availableIndex].setTag(displayTag);
        this.bubbleIndex = (this.bubbleIndex + 1) % bubbleViews.length;
        return bubbleViews[availableIndex];
    }

    /**
     * Shows a room event near the sender's figure: text and voice get a bubble, and gifts and
     * actions get a flight. Nothing is shown unless the sender is known and has a figure on the
     * stage.
     */
    void showMessage(ChatRoomMsg msg) {
        ServiceBridge.getInstance();
        Buddy buddy = ServiceBridge.findBuddy(this, msg.getFrom());
        if (buddy == null) {
            Log.e("ChatRoomActivity",
                    "ERROR in show text!! no buddy found!!!!!");
        } else {
            View figure = stage.findViewWithTag(msg.getFrom());
            if (figure != null) {
                String type = msg.getType();
                if (type.equals("n")) {

                    android.os.Message newMssg = android.os.Message.obtain();
                    // what and obj take the index of the slot obtainBubbleView returns. A later
                    // message for the same what restarts the delay below.
                    TextView bubbleName = obtainBubbleView(msg.getFrom());
                    final int slotIndex = Arrays.asList(bubbleViews).indexOf(bubbleName);
                    newMssg.what = slotIndex;
                    newMssg.obj = slotIndex;
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)
                            bubbleName
                                    .getLayoutParams();

                    // Places the bubble above and left of the figure by 0.3 and 0.25 of
                    // densityDpi, clamped at 0. For example, at 320 dpi a figure at (50, 200) gets
                    // a bubble at left 0 and top 104.
                    rp.topMargin = Math.max(0,
                            figure.getTop() - (int) (0.3 * densityDpi));
                    rp.leftMargin = Math.max(0,
                            figure.getLeft() - (int) (0.25 * densityDpi));
                    bubbleName.setLayoutParams(rp);
                    // Gender 1 gets the female bubble, and any other value the male one.
                    bubbleName
                            .setBackgroundDrawable(ThemeUtils
                                    .getThemedDrawable(
                                            this,
                                            (buddy.getGender() == 1)
                                                    ? R.drawable.zchbubble_female
                                                    : R.drawable.zchbubble_male));
                    final String text = msg.getContent();
                    switch (ProtocolParser.getMessageType(text)) {
                    case 12:
                        // is animation
                        bubbleName.setText(getString(R.string.plugin_animation));
                        android.os.Message aniMsg = Message.obtain();
                        aniMsg.what = 12389;
                        final Bundle data = new Bundle();
                        data.putString("chrl.dt", text);
                        aniMsg.setData(data);
                        // Dropping pending 12389 messages first means that of several animations
                        // within 500 ms, only the last is handed on.
                        m_handler.removeMessages(12389);
                        m_handler.sendMessageDelayed(aniMsg, 500);
                        break;
                    default:

                        bubbleName.setText(AppUtils.formatText(this,
                                text));
                        break;
                    }

                    // hide the bubble again after a while
                    m_handler.removeMessages(newMssg.what);
                    m_handler.sendMessageDelayed(
                            newMssg,
                            10000L);

                    stage.postInvalidate();
                } else if (type.equals("ng")) {

                    String[] targets = msg.getTargets();
                    ArrayList<View> toVs = new ArrayList<View>();

                    // Only targets with a figure on the stage take part in the flight.
                    for (String target : targets) {
                        View toV = stage.findViewWithTag(target);

                        if (toV != null) {
                            toVs.add(toV);
                        }
                    }
                    String giftName = msg.getContent();
                    FileInputStream fis = null;
                    try {
                        // The gift file is read from app files. When it is missing, the message
                        // waits in pendingMsgs and the gift is requested, and the chrl.gba
                        // broadcast later brings the message back here.
                        fis = openFileInput(giftName);
                        Drawable giftDrawable = Drawable.createFromStream(fis, "");
                        runOnUiThread(new ChatRoomActivity$7(this, toVs, giftDrawable, figure));
                    } catch (FileNotFoundException e) {
                        // show it once the gift file has arrived
                        pendingMsgs.add(msg);
                        ServiceBridge.getInstance().requestGift(giftName);

                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else if (type.equals("na")) {
                    final View fromV = figure;
                    final View toV = stage
                            .findViewWithTag(msg.getTo());

                    // An action toward a member without a figure is only logged.
                    if (toV != null) {
                        runOnUiThread(new ChatRoomActivity$8(this, msg, fromV, toV));
                    } else {
                        Log.e("ChatRoomActivity",
                                "either v or toV is null in action onReceive!");
                    }
                } else if (type.equals("nr")) {
                    android.os.Message newMssg = android.os.Message.obtain();
                    TextView bubbleName = obtainBubbleView(msg.getFrom());
                    final int slotIndex = Arrays.asList(bubbleViews).indexOf(bubbleName);
                    newMssg.what = slotIndex;
                    newMssg.obj = slotIndex;
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)
                            bubbleName
                                    .getLayoutParams();

                    // A voice bubble sits on the figure's own top-left corner, without the text
                    // bubble's offset.
                    rp.topMargin = figure.getTop();
                    rp.leftMargin = figure.getLeft();
                    bubbleName.setLayoutParams(rp);
                    bubbleName.setBackgroundDrawable(ThemeUtils
                            .getThemedDrawable(this,
                                    R.drawable.zchrecorder));
                    bubbleName.setText("");
                    m_handler.removeMessages(newMssg.what);
                    m_handler
                            .sendMessageDelayed(
                                    newMssg,
                                    10000L);

                    stage.postInvalidate();
                } else {
                    Log.e("ChatRoomActivity",
                            "unregonized ChatRoomMsg Type!!:" + type);
                }
            }
        }
    }

    /**
     * Seven background file names, indexed by backgroundIndex modulo their count in onCreate and
     * ChatRoomActivity$14.
     */
    static final String[] backgroundNames = new String[]{
            "zchatroombkg0",
            "zchatroombkg1",
            "zchatroombkg2",
            "zchatroombkg3",
            "zchatroombkg4",
            "zchatroombkg5",
            "zchatroombkg6",};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 153 returns a chosen item: with action 2, content of type 12 is sent to the
        // room, and anything else is inserted into the text field.
        if (requestCode == 153) {
            if (resultCode == RESULT_OK) {
                final Bundle extras = data.getExtras();

                switch (extras.getInt("com.melrabex.action", -1)) {
                case 2:
                    final String laname = extras.getString("chrl.dt");
                    switch (ProtocolParser.getMessageType(laname)) {
                    case 12:
                        onContentSelected(laname);
                        break;
                    default:
                        AppUtils.insertText(inputText, laname);
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
        } else if (requestCode == 994) {
            if (resultCode == RESULT_OK) {
                inputPanel.onPickResult(data);
            }
        } else if (requestCode == 1514) {
            if (resultCode == RESULT_OK) {
                String rtn = data.getStringExtra("chrl.dt");
                inputPanel.addItem(rtn);
            }
        } else if (permissionHelper == null || !permissionHelper.handleActivityResult(requestCode)) {
            if (resultCode == RESULT_OK) {
                final Buddy pickBuddy = data.getParcelableExtra("chrl.dt");
                final String value = data.getStringExtra("chrl.dt2");
                final ServiceBridge si = ServiceBridge.getInstance();
                si.shareToBuddy(this, roomBuddy.getHiNo(), pickBuddy.getHiNo(), value);
            }
        }

    }

    @Override
    public final void onContentSelected(String text) {
        // The result returns through updateListener, which ChatRoomActivity$1 forwards to the UI
        // thread.
        lastRequestedId = text;
        ServiceBridge.getInstance()
                .sendChatRoomContent(
                        roomBuddy.getHiNo(),
                        text,
                        1, false, false, updateListener
                );
    }

    final void setFigureImage(ImageView figure, Bitmap twobit) {
        // The avatar is scaled to a square 35 dp on each side, converted by AppUtils.dpToPx,
        // whatever its shape.
        final int bSize = AppUtils.dpToPx(this, 35);
        final Bitmap squareBitmap = Bitmap.createScaledBitmap(twobit, bSize, bSize, true);

        if (squareBitmap != null) {
            figure.setImageBitmap(squareBitmap);
        }

        new StringBuilder("!!!!!!!!!!!!!!!!width:")
                .append(squareBitmap.getWidth());
    }

    /**
     * One VoiceManager per activity, created on first use by recording or playback and released in
     * onDestroy.
     */
    public final void initRecorder() {
        if (recorder == null) {
            recorder = new VoiceManager(new ChatRoomActivity$9(this));
        }
    }

    /**
     * Plays a clip just fetched into recDir unless another clip started meanwhile. Posted to the UI
     * thread, where the clicks check and set playing too.
     */
    final void playFetchedClip(final String fileName, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!playing) {
                        initRecorder();
                        playing = true;
                        recorder.play(AppConfig.recDir + fileName, new ChatRoomActivity$18(ChatRoomActivity.this), position);
                    }
                } catch (Exception e) {
                    ErrorLog.log("ChatRoomActivity", "ERROR recv Chatroom_NEW_RECORDER", e);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        updateScreenSize();
    }

    private void updateScreenSize() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Volume keys are consumed and change the music stream, showing the system volume UI.
        case KeyEvent.KEYCODE_VOLUME_UP:
            ((AudioManager) getSystemService(AUDIO_SERVICE))
                    .adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            ((AudioManager) getSystemService(AUDIO_SERVICE))
                    .adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
            return true;
        case KeyEvent.KEYCODE_BACK:
            // Back first closes the input panel; an open drawer is closed on key release in
            // onKeyUp.
            if (inputPanel.isShowing()) {
                inputPanel.toggle();
                return true;
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
        if ((aEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Back on release closes an open drawer and consumes the key.
            if (drawer.isOpened()) {
                drawer.animateClose();
                return true;
            }
        }

        return super.onKeyUp(aKeyCode, aEvent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Creates the proximity screen-off wake lock once and returns the same lock afterwards.
     */
    private PowerManager.WakeLock obtainProximityLock() {
        if (proximityLock == null) {
            PowerManager pmLocal = (PowerManager) getSystemService(POWER_SERVICE);
            proximityLock = pmLocal.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "ChatRoomActivity");
        }
        return proximityLock;
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        try {
            if (se.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // A reading of exactly 0.0 counts as near, and anything else as far. Near switches
                // playback to the earpiece and, while a clip plays, restarts it and acquires the
                // lock. Far switches the earpiece off, restarts a playing clip and releases a held
                // lock.
                if (se.values[0] == 0.0) {
                    VoiceManager.useEarpiece = true;
                    if (recorder != null && recorder.isPlaying()) {
                        recorder.restartPlaying();
                        PowerManager.WakeLock wl = obtainProximityLock();
                        if (!wl.isHeld()) {
                            wl.acquire();
                        }
                    }
                } else {
                    VoiceManager.useEarpiece = false;
                    if (recorder != null && recorder.isPlaying()) {
                        recorder.restartPlaying();
                    }

                    PowerManager.WakeLock wl = obtainProximityLock();
                    if (wl.isHeld()) {
                        wl.release();
                    }
                }
            }
        } catch (Exception e) {
            // Sensor failures are only logged.
            ErrorLog.log("ChatRoomActivity", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissionHelper sees the result first; results it does not claim go to the default
        // handling.
        if (permissionHelper == null || !permissionHelper.handlePermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Places a member's figure from a percent position, or moves the existing figure there. The
     * top-left is the scaled point shifted back by 50 and 60 pixels, at least -25, and at most the
     * stage size minus 100 and 120. For example, a 1000×800 stage and [50, 50] give (500, 400), so
     * left 450 and top 340. On a stage of size 0 the upper bounds win, giving (-100, -120).
     */
    void addFigure(final Buddy buddy, final int[] xy) throws Exception {
        new StringBuilder("into _addFigure!! xy:")
                .append(xy[0]).append("/")
                .append(xy[1]);
        int stageWidth = stage.getWidth();
        int stageHeight = stage.getHeight();

        // xy holds the position in percent of the stage size
        final int outX = xy[0] * stageWidth / 100 ;
        final int outY = xy[1] * stageHeight / 100 ;

        final int leftMostPos = Math.min(stageWidth - 100, Math.max(-25, outX - 50));
        final int topMostPos = Math.min(stageHeight - 120, Math.max(-25, outY - 60));
        final View buddyViewM = stage.findViewWithTag(buddy
                .getHiNo());
        if (buddyViewM != null) {
            // Passed as a center point because moveFigure subtracts half the size again.
            moveFigure(buddyViewM, leftMostPos + (buddyViewM.getWidth() >> 1),
                    topMostPos + (buddyViewM.getHeight() >> 1), true);

        } else {

            final ImageView newFigureView = (ImageView) this
                    .getLayoutInflater()
                    .inflate(R.layout.zch_subfigure, null);

            // Seeds the start point for this member's later moves.
            lastPositions.put(buddy.getHiNo(), new int[]{
                    leftMostPos, topMostPos});
            int[] sexdrawableIds;
            if (buddy.getGender() == 1) {
                sexdrawableIds = buddy.isVip() ? femaleFigureIcons : femaleFigureIcons;
            } else {
                sexdrawableIds = buddy.isVip() ? maleFigureIcons : maleFigureIcons;
            }
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rparams.leftMargin = leftMostPos;
            rparams.topMargin = topMostPos;
            newFigureView.setLayoutParams(rparams);
            newFigureView.setAdjustViewBounds(false);

            // Gender 1 uses the female icons and any other value the male ones.
            final Drawable circle = ThemeUtils.getThemedDrawable(
                    this,
                    sexdrawableIds[backgroundIndex % 7]);
            newFigureView.setBackgroundDrawable(circle);

            // A cached avatar is set now. Otherwise loadAvatar is asked for it when the buddy has
            // an avatar URL, and a later bdy.s.up broadcast can set it from the cache.
            final Bitmap twobit = com.velbetro.sayhi.ServiceStub.getCachedBitmap(buddy.getHiNo());
            if (twobit != null) {
                setFigureImage(newFigureView, twobit);
            } else {
                final String avatar = buddy.getAvatarUrl();
                if (avatar != null && avatar.length() > 0) {
                    ServiceBridge.getInstance();
                    ServiceBridge.loadAvatar(this, buddy.getHiNo(), buddy.getAvatarUrl());
                }
            }
            // This tag, the member id, is how every stage lookup finds the figure.
            newFigureView.setTag(buddy.getHiNo());

            newFigureView.setOnClickListener(this);
            newFigureView.setOnLongClickListener(this);
            stage.addView(newFigureView);

            drawer.bringToFront();
            footerLayer.bringToFront();

            // Seeds the start point of the own figure's moves.
            if (buddy.getHiNo().equals(selfId)) {
                this.selfX = rparams.leftMargin;
                this.selfY = rparams.topMargin;
            }
        }
    }
}
