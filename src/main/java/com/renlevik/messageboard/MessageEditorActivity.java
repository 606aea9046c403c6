/*
 * Runs the screen for writing a new board post or editing an existing one, with at most one
 * attached picture. onCreate reads the board type and, for edits, the message id, title, content
 * and picture id from the launching intent. The options menu then either starts a picture pick or
 * publishes. Every server call goes through PublishTask, whose taskType selects upload (1), delete
 * (2) or publish (3); its results update the shared picPath and uploading fields. A new pick first
 * deletes any attached picture and then uploads the new one, so that picPath ends up naming the
 * picture the next publish sends.
 */
package com.renlevik.messageboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import board.DeletePicReq;
import board.NewMessageReq;
import board.UploadPicReq;
import com.rentarex.bbs.EditMessageReq;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.messageboard.R;

import common.PictureSourceListener;
import common.PermissionResultCallback;
import ee.ExitHelper;
import ee.LocationHolder;
import locale.LanguageHelper;
import model.Message3;
import n5.MessageViewHelper;
import vd.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessageEditorActivity extends AppCompatActivity {
    /**
     * Read from the "type" extra and used as an index into MessageViewHelper.boardTypes and the
     * bbs_title array, so the launching intent must supply a valid index.
     */
    private int boardType;
    /**
     * Chooses between NewMessageReq and EditMessageReq, and decides the screen title and whether
     * the points dialog and points update apply.
     */
    private boolean isNewPost = true;
    private String messageId = null;
    /**
     * Kept because pressing OK publishes without closing the dialog; a successful publish
     * dismisses it through this field.
     */
    private Dialog pointsDialog;
    public static final int DEFAULT_FLAG;
    private ImageLoader imageLoader = new ImageLoader();
    /**
     * Id of the attached picture. It is loaded from the pic extra when editing, replaced by a
     * successful upload, cleared by a matching delete, and sent with the publish.
     */
    String picPath = null;
    ActivityResultLauncher<String> permissionLauncher;

    // which: 0 takes a photo with the camera, 1 picks an image from the gallery
    public static void selectPicture(MessageEditorActivity activity, int which) {
        // Any other value of which starts nothing; request codes 1 and 2 are the ones
        // onActivityResult branches on.
        if (which == 0) {
            // Without the permission, it is requested instead of starting the camera.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                activity.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 1);
            } else {
                activity.permissionLauncher.launch("android.permission.CAMERA");
            }
        } else if (which == 1) {
            activity.startActivityForResult(new Intent("android.intent.action.PICK",
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LanguageHelper.apply(this);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here before any deletion starts, so the current picture stays
        // attached.
        if (resultCode != RESULT_OK) return;
        // AsyncTask.execute runs tasks one at a time in start order, so this deletion's background
        // work finishes before the upload started below begins.
        if (picPath != null) {
            PublishTask pt = new PublishTask(2);
            pt.setPictureId(picPath);
            pt.execute();
        }
        ImageView pic = (ImageView) findViewById(R.id.pic_view);
        if (requestCode == 1) {
            // The camera intent has no output Uri, so the image arrives as a Bitmap in the data
            // extra.
            Bitmap m = (Bitmap) data.getExtras().get("data");
            // Scales so the longer side becomes 1024 and the aspect ratio is kept, using integer
            // division: 2000x1500 becomes 1024x768, and 1500x2000 becomes 768x1024.
            if (m.getWidth() > 1024 || m.getHeight() > 1024) {
                int w;
                int h;
                if (m.getWidth() > m.getHeight()) {
                    w = 1024;
                    h = 1024 * m.getHeight() / m.getWidth();
                } else {
                    w = 1024 * m.getWidth() / m.getHeight();
                    h = 1024;
                }
                m = Bitmap.createScaledBitmap(m, w, h, true);
            }
            PublishTask pt = new PublishTask(1);
            pt.setBitmap(m);
            pt.execute();

            // set thumbnail
            pic.setImageBitmap(m);
        } else if (requestCode == 2) {
            Uri uri = data.getData();
            InputStream in = null;
            try {
                ContentResolver cr = getContentResolver();
                in = cr.openInputStream(uri);
                // The first pass only reads the size into outWidth and outHeight without decoding
                // pixels.
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, o);
                in.close();
                in = cr.openInputStream(uri);
                Bitmap m;
                if (o.outWidth <= 1024 && o.outHeight <= 1024) {
                    o.inJustDecodeBounds = false;
                    m = BitmapFactory.decodeStream(in, null, o);
                } else {
                    o.inJustDecodeBounds = false;
                    // The sample factor is the shorter side divided by 1024, rounded: 3000x2000
                    // gives round(1.95) = 2, decoding at about 1500x1000, while 1100x900 gives
                    // round(0.88) = 1, full size.
                    o.inSampleSize = o.outHeight <= 1024 && o.outWidth <= 1024 ? 1 : o.outWidth > o.outHeight ? Math.round((float) o.outHeight / 1024) : Math.round((float) o.outWidth / 1024);
                    m = BitmapFactory.decodeStream(in, null, o);
                }
                PublishTask pt = new PublishTask(1);
                pt.setBitmap(m);
                pt.execute();
                pic.setImageBitmap(m);
                in.close();
            } catch (Exception e) {
                // A failure opening or decoding the Uri is only logged and no upload starts, but a
                // deletion started above still runs.
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The activity is finished by super first; ExitHelper.exit then runs, as it does for the
        // home button.
        ExitHelper.exit(this);
    }

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Read and written only from main-thread callbacks: the menu handler, setBitmap, and the
     * upload's onPostExecute.
     */
    boolean uploading = false;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.message_editor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission contract = new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
        // registerForActivityResult must be called before the activity is started, so the launcher
        // is created here for selectPicture to use later.
        permissionLauncher = registerForActivityResult(contract, new PermissionResultCallback(this));

        Intent intent = getIntent();
        boardType = intent.getIntExtra("type", -1);
        getSupportActionBar().setHomeAsUpIndicator(MessageViewHelper.boardTypes[boardType]);

        // A do/while(false) block: each break skips the remaining edit setup and goes straight to
        // attaching the picture click listener.
        do {
            this.isNewPost = intent.getBooleanExtra("isWriteNew", true);
            if (this.isNewPost) {
                setTitle(R.string.new_post);
                break;
            }
            setTitle(this.getResources().getStringArray(R.array.bbs_title)[this.boardType]);
            this.messageId = intent.getStringExtra("mid");
            String title = intent.getStringExtra("edit_title");
            String content = intent.getStringExtra("edit_ctt");
            picPath = intent.getStringExtra("pic");
            ((EditText) (this.findViewById(R.id.ctt_view))).setText((CharSequence) content);
            ((EditText) (this.findViewById(R.id.title_view))).setText((CharSequence) title);
            ImageView pic = (ImageView) this.findViewById(R.id.pic_view);
            // An id with no underscore is dropped at once, and the editor starts with no picture
            // attached.
            if (!picPath.contains("_")) {
                picPath = null;
                break;
            }
            // Every part must be all digits: "12_345" is kept, while "12_ab" is dropped.
            // String.split drops trailing empty parts, so "12_" passes, but "_12" has an empty
            // first part and fails.
            String[] sArray = picPath.split("_");
            int n = sArray.length;
            int n2 = 0;
            while (n2 < n) {
                if (sArray[n2].matches("[0-9]+")) {
                    ++n2;
                    continue;
                }
                picPath = null;
                break;
            }
            // only picture ids made of numeric parts are loaded
            if (picPath == null) {
                break;
            }
            this.imageLoader.load(this.picPath, pic, "http://cdn.example/");
        } while (false);
        ((ImageView) findViewById(R.id.pic_view)).setOnClickListener(new PicViewClickListener(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home exits, commit validates and publishes, and upload offers picture sources; other items
     * go to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ExitHelper.exit(this);
            return true;
        }
        if (id == R.id.menu_commit) {
            String title = ((EditText) findViewById(R.id.title_view)).getText().toString();
            String content = ((EditText) findViewById(R.id.ctt_view)).getText().toString();
            // Commit is refused during an upload, so a publish does not send picPath before the
            // upload has replaced it.
            if (uploading) {
                Toast.makeText(this, R.string.upload_hint, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (title.trim().isEmpty()) {
                Toast.makeText(this, com.velbetro.sayhi.R.string.error_empty_title, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (content.trim().isEmpty()) {
                Toast.makeText(this, com.velbetro.sayhi.R.string.error_empty_detail, Toast.LENGTH_SHORT).show();
                return true;
            }
            // The points dialog appears only when all four hold: ACTIVE_TOTAL_SECONDS is 0, the
            // npt preference is still true, the post is new, and the user is not premium.
            if (LocationHolder.ACTIVE_TOTAL_SECONDS == 0 && this.getSharedPreferences("abc", AppCompatActivity.MODE_PRIVATE).getBoolean("npt", true)
                    && isNewPost && !IMWrap.isPremium(this)) {
                // The dialog keeps the title and content captured now, so later edits to the
                // fields are not what it publishes.
                pointsDialog = new PointsDialog(this, title, content);
                pointsDialog.show();
            } else {
                publish(title, content);
            }
            return true;
        }
        if (id == R.id.menu_upload) {
            if (uploading) {
                Toast.makeText(this, R.string.upload_hint, Toast.LENGTH_SHORT).show();
                return true;
            }
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setItems(R.array.pic_select_array, new PictureSourceListener(this));
            dlg.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void publish(String title, String content) {
        // If either text matches containsKeyword, only a long toast is shown and no request is
        // made.
        if (TrackingInstant.containsKeyword(title) || TrackingInstant.containsKeyword(content)) {
            Toast.makeText(this, R.string.sensitive_words, Toast.LENGTH_LONG).show();
        } else {
            // doInBackground reads isNewPost, messageId and picPath when it runs, not at this
            // call.
            PublishTask pt = new PublishTask(3);
            pt.setTitleAndContent(title, content);
            pt.execute();
        }
    }


    /**
     * OK publishes, cancel dismisses, and a ticked checkbox stops the dialog from appearing for
     * later posts.
     */
    final class PointsDialog extends Dialog implements View.OnClickListener {

        private final String title;
        private final String content;

        public PointsDialog(Activity ctx, String t, String c) {
            super(ctx, R.style.dialog);
            title = t;
            content = c;
        }

        @Override
        public void onClick(View v) {
            // The checkbox is saved whichever button is pressed, and commit writes synchronously.
            if (((CheckBox) this.findViewById(R.id.cb)).isChecked()) {
                getSharedPreferences("abc", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("npt", false).commit();
            }
            if (v.getId() == R.id.ok) {
                publish(title, content);
            } else {
                dismiss();
            }
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.dialog_need_points);
            findViewById(R.id.ok).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
        }
    }

    /**
     * Makes one server call per instance, chosen by taskType; the setter matching that type must
     * be called before execute. A result of 0 means success.
     */
    final class PublishTask extends AsyncTask<String, Void, Integer> {
        /**
         * Set only by the publish branch for new posts, which is why onPostExecute reads its
         * response only when isNewPost.
         */
        private NewMessageReq request;
        private final int taskType;
        private Bitmap bitmap;

        private String title;
        private String content;
        private String pictureId;

        public PublishTask(int type) {
            taskType = type;
        }

        /**
         * Must be called on the main thread before execute, because it touches the progress bar.
         */
        public final void setBitmap(Bitmap bm) {
            bitmap = bm;

            // Setting a bitmap marks an upload in progress. This blocks commit and a second upload
            // until the upload's result, success or failure, clears the flag.
            uploading = true;
            ((ProgressBar) findViewById(R.id.load_progress)).setVisibility(View.VISIBLE);
        }

        public final void setTitleAndContent(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public final void setPictureId(String pid) {
            pictureId = pid;
        }

        @Override
        protected final Integer doInBackground(String... params) {
            Integer result = null;
            switch (taskType) {
                case 1: {
                    // 取得相片上传
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    UploadPicReq request;
                    // A null bitmap, such as one from a failed gallery decode, yields code 159
                    // without sending anything.
                    if (bitmap == null) {
                        result = 159;
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        request = new UploadPicReq(baos.toByteArray());
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // On code 0 the server's id replaces picPath; on failure picPath keeps its
                        // previous value.
                        if ((result = request.send()) == 0) {
                            picPath = request.getPicId();
                        }
                    }
                }
                break;
                // Deletes the id given by setPictureId, whatever picPath holds by now.
                case 2: {
                    DeletePicReq request = new DeletePicReq(pictureId);
                    result = request.getJSONResult();
                }
                break;
                // New posts send boardType and LocationHolder.myLocation; edits send messageId
                // instead.
                case 3: {
                    // publish
                    if (isNewPost) {
                        request = new NewMessageReq(boardType, title, content, picPath, LocationHolder.myLocation);
                        result = request.getJSONResult();
                    } else {
                        result = new EditMessageReq(
                                messageId,
                                title,
                                content,
                                picPath
                        ).getJSONResult();
                    }
                }
                break;
            }
            return result;
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // an upload's result, success or failure, ends the upload
            if (taskType == 1) {
                uploading = false;
                ((ProgressBar) findViewById(R.id.load_progress)).setVisibility(View.GONE);
            }
            if (result == 0) {
                // Only a successful publish records the post and finishes; successful uploads and
                // deletions show a toast and stay on screen.
                if (taskType == 3) {
                    String mid;
                    if (isNewPost) {
                        mid = NewMessageReq.lastMessageId();
                    } else {
                        mid = messageId;
                    }
                    // Timestamped with the device clock when the result arrives.
                    Message3 message = new Message3(mid, title, System.currentTimeMillis());
                    ExitHelper.recordPost(MessageEditorActivity.this, message);
                    if (isNewPost) {
                        // -1 means no points value: a missing pts key or any read failure leaves
                        // it, and no update happens.
                        int pts = -1;
                        try {
                            pts = request.response.getInt("pts");
                        } catch (Exception ignored) {
                        }
                        if (pts > -1) {
                            try {
                                IMWrap.getInstance();
                                ConnectionState.updatePoints(MessageEditorActivity.this, pts, TrackingInstant.now());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // The caller gets the title, the content field's current text and the final
                    // picture id under these keys.
                    Intent intent = new Intent();
                    intent.putExtra("chrl.dt", message.title);
                    intent.putExtra("chrl.dt2", ((EditText) findViewById(R.id.ctt_view)).getText().toString());
                    intent.putExtra("chrl.dt3", picPath);
                    if (pointsDialog != null) {
                        try {
                            pointsDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        pointsDialog = null;
                    }
                    MessageEditorActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    String message = "";
                    // Indexed by task: 0 for deletion, 1 for upload, 2 for publish.
                    String[] msgs = getResources().getStringArray(R.array.task_complete_hint);
                    if (taskType == 1) {
                        message = msgs[1];
                        // set thumbnail
                        ((ImageView) findViewById(R.id.pic_view)).setImageBitmap(bitmap);
                    } else if (taskType == 2) {
                        message = msgs[0];
                        // Clearing the id means the next publish carries no picture; a picture
                        // uploaded since the deletion began (a replacement) stays.
                        if (pictureId.equals(picPath)) {
                            picPath = null;

                            // set thumbnail
                            ((ImageView) findViewById(R.id.pic_view)).setImageResource(R.drawable.ic_publish_photo_normal);
                        }
                    } else if (taskType == 3) {
                        message = msgs[2];
                    }
                    Toast.makeText(MessageEditorActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            } else {
                // Code 120 also closes the editor, 1003 and 1015 keep it open, and any other code
                // is formatted into task_error, for example 159.
                if (result == 120) {
                    Toast.makeText(MessageEditorActivity.this, R.string.title_not_enough_points, Toast.LENGTH_LONG).show();
                    finish();
                } else if (result == 1003) {
                    Toast.makeText(MessageEditorActivity.this, R.string.reach_max_publish_limits, Toast.LENGTH_LONG).show();
                } else if (result == 1015) {
                    new AlertDialog.Builder(MessageEditorActivity.this)
                            .setTitle(R.string.app_name_messageboard)
                            .setMessage(R.string.not_allow_publish)
                            .setPositiveButton(com.velbetro.sayhi.R.string.ok, new PublishDeniedClickListener(this)).create().show();
                } else {
                    Toast.makeText(MessageEditorActivity.this,
                            MessageEditorActivity.this.getString(R.string.task_error, result), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
