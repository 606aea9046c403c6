package live.alohanow;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.moxi_app.R;

import java.util.ArrayList;
import java.util.List;

import model.ShareContent;
import model.UserProfile;

/**
 * One run of the flip screen: the channel and partner of the current match, whether this side waited for it
 * (the host), when the video started, the gifts shown in the comments list, and the points button (opens the
 * points shop).
 */
public class MatchSession implements View.OnClickListener {

    /** How long the screen waits after a flip before it looks for the next partner. */
    static final long NEXT_DELAY_MS = 1500L;

    /** The wait before the next search; a back press cancels it. */
    public final class Countdown implements Runnable {
        private boolean running;

        void start() {
            running = true;
            handler.postDelayed(this, NEXT_DELAY_MS);
        }

        public boolean isRunning() {
            return running;
        }

        public void cancel() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            running = false;
            if (gameState != null && !activity.isFinishing()) {
                gameState.join();
            }
        }
    }

    /** The gifts shown over the video, newest last. */
    public static final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ShareContent> comments = new ArrayList<>();

        public void addComment(ShareContent c) {
            comments.add(c);
            notifyItemInserted(comments.size() - 1);
        }

        public void clear() {
            comments.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(comments.get(position).text);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }

    private final MatchFlipActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    GameState gameState;
    private String channelId;
    public boolean isHost;
    public UserProfile currentProfile;
    /** When the video of the current match started (0: not yet, or reported already). */
    public long pausedAt;
    public int reason;
    public Countdown countdown;
    private long partnerPoints = -1;
    private boolean free;

    public MatchSession(MatchFlipActivity activity) {
        this.activity = activity;
    }

    void setChannel(String channelId, boolean isHost) {
        this.channelId = channelId;
        this.isHost = isHost;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setProfile(UserProfile up) {
        currentProfile = up;
    }

    /** A newer profile of the partner already in the call. */
    public void updateProfile(UserProfile up) {
        if (currentProfile == null || up.userId.equals(currentProfile.userId)) {
            currentProfile = up;
        }
    }

    public void setMatchInfo(long points, boolean isFree) {
        partnerPoints = points;
        free = isFree;
    }

    /** A flip is offered only with a partner on a channel. */
    public boolean canFlip() {
        return channelId != null && currentProfile != null;
    }

    /** The current match ends: reported (unless a skip reported it already), and its channel left. */
    public void stopPlayback() {
        if (pausedAt > 0) {
            activity.reportMatch(false);
        }
        if (countdown != null) {
            countdown.cancel();
        }
        if (gameState != null) {
            gameState.leave();
        }
        channelId = null;
        currentProfile = null;
        isHost = false;
        pausedAt = 0;
        reason = 0;
    }

    /** The next search starts after a short wait. */
    public void startPlayback() {
        countdown = new Countdown();
        countdown.start();
    }

    /** The comments list over the video, put into the screen's comments container. */
    public RecyclerView createCommentsRecycler() {
        final RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new CommentAdapter());
        final FrameLayout container = activity.findViewById(R.id.comments_container);
        container.addView(rv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rv;
    }

    /** The points button: the points shop (request 736); the screen may be left meanwhile without ending the call. */
    @Override
    public void onClick(View v) {
        activity.finishOnLeave = false;
        activity.startActivityForResult(new android.content.Intent(activity, BuyPointsActivity.class), 736);
    }
}
