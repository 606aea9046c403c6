/*
 * Shows one message board post with its comments: the post fills a list header and the comments
 * fill the rows below it, with a "get more" button in the footer. The post comes either from the
 * launching intent's extras or from a background LoadMessageTask, and both paths end in
 * bindMessage. Comments load through LoadCommentsTask only once a message with replyCount above
 * zero is known, so a fetched message starts its own comment load when it arrives. The shared
 * message and comments fields are written on the main thread and read by the adapter, the menu
 * handlers and the tasks.
 */
package com.renlevik.messageboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.messageboard.R;

import ee.AvatarClickListener;
import ee.LocationHolder;
import ee.ExitHelper;
import ee.ValueChecker;
import ee.PathConfig;

import locale.LanguageHelper;
import db.DatabaseHelper;
import n5.MessageViewHelper;
import n5.PopupHelper;
import vd.ImageLoader;
import vd.MessageDetailRequest;
import vd.CommentListRequest2;
import wd.Comment;
import wd.Message2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Screen for a single post; the options menu toggles its favourite state, and results sent back to
 * the caller carry the caller's list position.
 */
public class MessageDetailActivity extends AppCompatActivity {

    /**
     * Read from the "mid" extra and also parsed as a long in onCreate, so it has to be numeric
     * text.
     */
    String messageId;
    ListView commentList;
    View headerView;
    /**
     * Position of this post in the calling list (default -1), returned through setResult after a
     * mode 2 comment load.
     */
    private int listPosition;

    ImageLoader imageLoader = new ImageLoader();

    private Button moreButton;
    private MenuItem favouriteOnItem;
    private MenuItem favouriteOffItem;

    /**
     * Replaced by an empty list in onCreate; LoadCommentsTask later appends, prepends or replaces
     * entries in this same list.
     */
    ArrayList<Comment> comments = null;

    /**
     * Stays null until the post is built from extras or fetched; the menu actions and the
     * adapter's reply check test for that.
     */
    Message2 message = null;
    public static final int FLAG_NONE = 0;

    /**
     * Fills the header view from msg: names, date, text, distance, avatar and picture, then sets
     * the screen title. It runs again whenever the post changes, so every branch sets both the
     * visible and the hidden state of each view.
     */
    private void bindMessage(Message2 msg, View holder) {
        ((TextView) holder.findViewById(R.id.usr_name)).setText(msg.userName);
        ((TextView) holder.findViewById(R.id.usr_tags)).setText(msg.title);
        ((TextView) holder.findViewById(R.id.message_time)).setText(DateUtils.formatDateTime(this, msg.getTime(),
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        TextView tv = (TextView)holder.findViewById(R.id.message_content);
        tv.setMaxLines(10);
        tv.setText(msg.content);

        // Distance is measured from LocationHolder.myLocation, which must already be set or
        // ml.latitude throws.
        TextView distanceText = holder.findViewById(R.id.location);
        float[] rs = new float[3];
        MyLocation ml = LocationHolder.myLocation;
        // the message location holds longitude first, latitude second
        Location.distanceBetween(ml.latitude, ml.longitude,
                msg.location[1], msg.location[0], rs);
        // rs[0] is in metres; dividing by 1000 gives kilometres, and anything under 0.1 km is
        // shown as 0.1, e.g. 40 m gives 0.04, raised to 0.1.
        float distance = rs[0] / 1000;

        if (distance < 0.1) {
            distance = 0.1f;
        }
        distanceText.setText(new DecimalFormat("0.1")
                .format(distance) + " km");

        ImageView ava = (ImageView) holder.findViewById(R.id.usr_avatar);
        String url = msg.avatar;
        if (ValueChecker.isValidAvatar(url)) {
            // The avatar value is split at its first underscore and the part before it is dropped,
            // e.g. "abc_123" gives alias "abc" and key "123", which is loaded from the avatar
            // host.
            String alias = url.split("_")[0];
            String key = url.replace(alias + "_", "");
            imageLoader.load(key, ava, "http://avatars.example/");
        } else {
            ava.setImageResource(R.drawable.avatar_unknown);
        }
        ava.setOnClickListener(new AvatarClickListener(this, msg));

        // Pictures are loaded from the picture host by the raw value; an invalid value hides the
        // image view instead of leaving an old picture in it.
        String diPath=msg.picture;
        ImageView message_img = (ImageView) holder.findViewById(R.id.message_img);

        if (ValueChecker.isValidPicture(diPath)) {
            message_img.setVisibility(View.VISIBLE);
            imageLoader.load(diPath, message_img, "http://pictures.example/");
        } else {
            message_img.setVisibility(View.GONE);
        }
        // The tag is set even when the image is hidden, so the click handler always reads the
        // current message's picture path.
        message_img.setTag(diPath);
        message_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("pb", "bbsl");
                intent.putExtra("pn", (String) view.getTag());
                // The viewer gets the picture name in "pn" and the path of its cached file under
                // PathConfig.cacheDir in "prv".
                intent.putExtra("prv", PathConfig.cacheDir + "/" + (String) view.getTag());
                intent.setClass(MessageDetailActivity.this, PicViewActivity.class);
                startActivity(intent);
            }
        });
        setTitle(msg.title);
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The language setting is applied after the base context is attached, so resources loaded
        // later use it.
        LanguageHelper.apply(this);
    }


    @Override
    protected final void onActivityResult(int r, int result, Intent extra) {
        super.onActivityResult(r, result, extra);
        if (r == 1) {
            if(result == Activity.RESULT_OK){
               String brief =  extra.getStringExtra("chrl.dt");
               String title =  extra.getStringExtra("chrl.dt2");
               String pic =  extra.getStringExtra("chrl.dt3");
               Message2 changed = message;
               // An edit result that arrives before the message is known has nothing to apply to
               // and is dropped.
               if (changed == null) {
                   return;
               }
               if (brief != null) {
                   changed.title = brief;
               }
                if (title != null) {
                    changed.content = title;
                }
                if (pic != null) {
                    changed.picture = pic;
                }
                bindMessage(changed, headerView);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The default back handling runs first, then ExitHelper.exit does the same exit work as
        // the up button.
        super.onBackPressed();
        ExitHelper.exit(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details);
        comments = new ArrayList<>();
        Intent intent = getIntent();
        listPosition = intent.getIntExtra("chrl.dt", -1);
        // "nfmm" defaults to true, so a caller that passes no post fields gets the post fetched by
        // id.
        boolean needFetchMessage = intent.getBooleanExtra("nfmm", true);
        messageId = intent.getStringExtra("mid");

        commentList = findViewById(R.id.comment_list);
        View header = LayoutInflater.from(this).inflate(R.layout.message_item, null);
        header.setOnClickListener(new MessageClickListener(this));
        headerView = header;
        // The header is added before setAdapter, which older ListView versions require.
        commentList.addHeaderView(headerView);
        if (needFetchMessage) {
            new LoadMessageTask().execute(new String[]{messageId});
        } else {
            String avt = intent.getStringExtra("avt");
            String nick = intent.getStringExtra("name");
            String userId = intent.getStringExtra("hn");
            int gender = intent.getIntExtra("gen", 0);
            long birthday = intent.getLongExtra("db", 0L);
            long posted = intent.getLongExtra("dp", 0L);
            int replyCount = intent.getIntExtra("rly", 0);
            // The "de" extra is read but its value is not used.
            intent.getLongExtra("de", 0L);
            int type = intent.getIntExtra("type", 0);
            long lastReply = intent.getLongExtra("lry", 0L);
            String loc = intent.getStringExtra("ttl");
            String title = intent.getStringExtra("ctt");
            String pic = intent.getStringExtra("pic");

            float[] lctn = intent.getFloatArrayExtra("lc");
            // Arguments go by position: "ttl" is passed in the slot after birthday and "ctt" in
            // the one after it, and the last two are fixed as false and an empty string.
            message = new Message2(userId,
                    nick,
                    avt,
                    gender,
                    birthday,
                    loc,
                    title,
                    pic,
                    messageId,
                    replyCount,
                    posted,
                    lastReply,
                    lctn,
                    type,
                    false,
                    "");
            bindMessage(message, header);
        }
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // The message id picks one of the colours for the up arrow: its low six bits are taken and
        // capped at 6, e.g. id 130 gives 130 & 63 = 2, and id 63 gives 63, capped to 6.
        int index = (int) Math.min(6, Long.valueOf(messageId) & 63);
        int colorId = MessageViewHelper.colorIds[index];
        ab.setHomeAsUpIndicator(colorId);
        ((Button) findViewById(R.id.btn_quick_comment)).setVisibility(View.GONE);
        findViewById(R.id.input_quick_comment).setVisibility(View.GONE);
        // The "get more" button starts hidden and is shown only after a load returns a full page
        // of 15 comments.
        moreButton = new Button(this);
        moreButton.setVisibility(View.GONE);
        moreButton.setText(R.string.get_more);
        moreButton.setOnClickListener(new GetMoreClickListener(this));
        // a gone footer still takes a row in the list; in a frame it takes none
        final FrameLayout footer = new FrameLayout(this);
        footer.addView(moreButton);
        commentList.addFooterView(footer);
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(new CommentItemClickListener(this));
        // Only a post built from extras can start comment loading here; a fetched post starts it
        // in LoadMessageTask.onPostExecute.
        if (message != null && message.replyCount > 0) {
            new LoadCommentsTask().execute(new Integer[]{1});
        }

        String id = messageId;
        // The local database row for this message id has its "myself" column set to 0 whenever the
        // screen opens.
        ContentValues cv = new ContentValues();
        cv.put("myself", 0);
        DatabaseHelper.getInstance(this).update(cv,
                "_id=" + id);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_detail, menu);
        MenuItem fonItem;
        MenuItem foffItem;
        fonItem = menu.findItem(R.id.menu_favourite_on);
        foffItem = menu.findItem(R.id.menu_favourite_off);
        favouriteOnItem = fonItem;
        favouriteOffItem = foffItem;

        if (ExitHelper.isFavourite(this, messageId)) {
            fonItem.setVisible(true);
            fonItem.setEnabled(true);
            foffItem.setVisible(false);
            foffItem.setEnabled(false);
        } else {
            fonItem.setVisible(false);
            fonItem.setEnabled(false);
            foffItem.setVisible(true);
            foffItem.setEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ExitHelper.exit(this);
            return true;
        }
        if (id == R.id.menu_favourite_on) {
            if (message == null) {
                return true;
            }
            ExitHelper.removeFavourite(this, messageId);
            item.setVisible(false);
            item.setEnabled(false);
            favouriteOffItem.setVisible(true);
            favouriteOffItem.setEnabled(true);
            Toast.makeText(this, com.velbetro.sayhi.R.string.action_succeed, Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.menu_favourite_off) {
            Message2 message = MessageDetailActivity.this.message;
            if (message == null) {
                return true;
            }
            String key = messageId;
            // The favourite is stored under the message id together with its time and title, so it
            // needs a loaded message.
            ExitHelper.addFavourite(this, key,
                    message.getTime(), message.title);

            item.setVisible(false);
            item.setEnabled(false);
            favouriteOnItem.setVisible(true);
            favouriteOnItem.setEnabled(true);
            Toast.makeText(this, com.velbetro.sayhi.R.string.action_succeed, Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.menu_more) {
            // The popup gets the current message through the view's tag, so it opens only after
            // the message is loaded.
            if (message != null) {
                View btn = findViewById(R.id.menu_more);
                btn.setTag(message);
                PopupHelper.show(MessageDetailActivity.this, btn);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the row's child views so recycled rows skip the findViewById lookups.
     */
    private static final class CommentViewHolder {
        ImageView avatarView;
        TextView reviewerView;
        TextView timeView;
        TextView contentView;
        TextView replyView;
    }

    /**
     * Shows the comments list; the header and footer rows are handled by the ListView itself.
     */
    BaseAdapter commentAdapter = new BaseAdapter() {
        private LayoutInflater inflater = null;

        @Override
        public final int getCount() {
            // Reports 0 while the list is null, so the ListView can ask before onCreate has
            // created it.
            return comments == null ? 0 : comments.size();
        }

        @Override
        public final Object getItem(int position) {
            return comments == null ? null : comments.get(position);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int index, View view, ViewGroup parent) {
            CommentViewHolder holder;
            MessageDetailActivity activity = MessageDetailActivity.this;
            // A new row is inflated and its views cached in a holder tag only when no recycled
            // view is passed in.
            if (view == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(activity);
                }
                view = inflater.inflate(R.layout.message_details_comment_item, null);
                holder = new CommentViewHolder();
                holder.avatarView = view.findViewById(R.id.avatar);
                holder.reviewerView = view.findViewById(R.id.reviewer);
                holder.timeView = view.findViewById(R.id.comment_time);
                holder.contentView = view.findViewById(R.id.comment_ctt);
                holder.replyView = view.findViewById(R.id.recomment_ctt);
                view.setTag(holder);
            } else {
                holder = (CommentViewHolder) view.getTag();
            }

            holder.reviewerView.setText(comments.get(index).reviewerName);
            holder.contentView.setText(comments.get(index).content);
            // The time is shown relative to now, to a resolution of one minute.
            holder.timeView.setText(DateUtils.getRelativeTimeSpanString(
                    comments.get(index).getTime(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

            Comment comment = comments.get(index);
            Message2 message = activity.message;

            // The "reply to" line is hidden when the comment answers the post's author; while the
            // message is still unknown it is always shown.
            if (message != null && comment.replyToId.equals(message.authorId)) {
                holder.replyView.setVisibility(View.GONE);
            } else {
                holder.replyView.setVisibility(View.VISIBLE);
                holder.replyView.setText(view.getContext().getString(R.string.comment_reply_to, comment.replyToName));
            }
            String url = comments.get(index).avatar;
            // Same avatar key rule as in bindMessage, e.g. "abc_123" loads key "123".
            if (ValueChecker.isValidAvatar(url)) {
                String alias = url.split("_")[0];
                String key = url.replace(alias + "_", "");
                imageLoader.load(key, holder.avatarView, "http://avatars.example/");
            } else {
                holder.avatarView.setImageResource(R.drawable.avatar_unknown);
            }
            return view;
        }
    };


    /**
     * Fetches one page of comments off the main thread and merges it into comments. The Integer
     * parameter picks the mode: 1 reload, 2 newer, 3 older.
     */
    final class LoadCommentsTask extends AsyncTask {

        /**
         * Stays -1 if no request was made, for example an unknown mode with comments already
         * loaded; the error toast then shows -1.
         */
        private int errorCode = -1;
        private int loadMode;

        /**
         * Returns the page only when the request result is 0; otherwise it returns null and keeps
         * the code in errorCode for the error toast.
         */
        private ArrayList<Comment> fetchComments(long since) {
            JsonRequest<Comment> req = new CommentListRequest2(MessageDetailActivity.this.messageId,
                    since);
            if ((errorCode = req.getJSONResult()) == 0) {
                return req.getList();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] p1) {
            loadMode = ((Integer[])p1)[0];
            ArrayList<Comment> result = null;
            // With no comments yet, every mode starts from 0, since there is no first or last
            // comment to anchor on.
            if (comments != null && comments.size() != 0) {
                // 1 reloads from the start, 2 fetches newer comments, 3 fetches older ones
                switch (loadMode) {
                    case 3:
                        // The last comment's sort key anchors the older page; mode 2 passes the
                        // first comment's key negated, so the request gets a negative value.
                        result = fetchComments(comments.get(comments.size() - 1).getSortKey());
                        break;
                    case 2:
                        result = fetchComments(-comments.get(0).getSortKey());
                        break;
                    case 1:
                        result = fetchComments(0L);
                    break;
                }
            } else {
                result = fetchComments(0L);
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Null means the request failed or the mode was unknown; the list stays as it was and
            // a toast shows the code.
            if (result == null) {
                Toast.makeText(MessageDetailActivity.this,
                        getString(R.string.get_comment_error,
                                errorCode), Toast.LENGTH_SHORT).show();
            } else {
                // A successful mode 2 load sends OK with the list position back to the caller,
                // even when no new comments arrived.
                if (loadMode == 2) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("chrl.dt", listPosition);
                    MessageDetailActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                }
                // An empty page changes neither the list nor the button visibility.
                if (((ArrayList)result).size() != 0) {
                    if (comments.size() == 0) {
                        comments.addAll((Collection<? extends Comment>) result);
                        // A page of fewer than 15 comments is taken as the last one and hides the
                        // "get more" button; 15 or more shows it. Every branch below applies the
                        // same test.
                        if (((ArrayList)result).size() < 15) {
                            moreButton.setVisibility(View.GONE);
                        } else{
                            moreButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        switch(loadMode) {
                            case 3:
                                // Older comments go at the end, newer ones at the front, and a
                                // reload replaces the whole list.
                                comments.addAll((Collection<? extends Comment>) result);
                                if (((ArrayList)result).size() < 15) {
                                    moreButton.setVisibility(View.GONE);
                                } else{
                                    moreButton.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 2:
                                comments.addAll(0,(Collection<? extends Comment>) result);
                                if (((ArrayList)result).size() < 15) {
                                    moreButton.setVisibility(View.GONE);
                                } else{
                                    moreButton.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 1:
                                comments.clear();
                                comments.addAll((Collection<? extends Comment>) result);
                                if (((ArrayList)result).size() < 15) {
                                    moreButton.setVisibility(View.GONE);
                                } else{
                                    moreButton.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Fetches the post by the id passed to execute and, on success, makes it the screen's message
     * and starts the comment load.
     */
    final class LoadMessageTask extends AsyncTask {
        private int resultCode;

        @Override
        protected final Object doInBackground(Object[] p1) {
            ApiRequest req = new MessageDetailRequest(((String[]) p1)[0]);
            Message2 m = null;
            if ((resultCode = req.getJSONResult()) == 0) {
                try {
                    // The post is parsed from the "d" object only when the result code is 0; a
                    // parse failure is logged and leaves m null, which is then reported as an
                    // error.
                    m = Message2.fromJson(req.response.getJSONObject("d"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return m;
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected final void onPostExecute(Object message) {
            super.onPostExecute(message);
            try {
                // The task can finish after the activity is gone; the check stops toasts and view
                // updates from reaching a destroyed screen.
                if (!isDestroyed()) {
                    Message2 m = (Message2) message;
                    if (message == null) {
                        // Code 1006 gets the "message not found" text, and any other failure shows
                        // its code in the generic error.
                        if (resultCode == 1006) {
                            Toast.makeText(MessageDetailActivity.this, R.string.not_find_message_err,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageDetailActivity.this,
                                    getString(R.string.get_message_error,
                                            resultCode), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        MessageDetailActivity.this.message = m;
                        bindMessage(m, headerView);
                        // Comments are loaded only when the fetched post reports replies, like the
                        // extras path in onCreate.
                        if (MessageDetailActivity.this.message.replyCount > 0) {
                            new LoadCommentsTask().execute(new Integer[]{1});
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
