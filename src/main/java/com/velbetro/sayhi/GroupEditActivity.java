/*
 * Lets a user edit a group's name, description, avatar, background and list of up to eight
 * pictures, then sends the edits as one background task. The group arrives as a parcelable intent
 * extra. Its picture list seeds imageUrls, and refreshViews redraws the avatar, picture slots and
 * background from that list and from the avatarUrl and backgroundUrl fields. Pickers started from
 * onClick return through onActivityResult, which uploads the chosen file, stores the returned name
 * in those fields and calls refreshViews again. Saving compares each field with the group, or with
 * a name or description held in the static pending maps, and sends only what differs; edits that
 * wait for approval go into those maps, so a later screen for the same group shows them.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.UrlBuilder;
import app.util.Logger;
import app.dialog.DialogFactory;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Group;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupEditActivity extends SwipeActionBarActivity implements View.OnClickListener{

    /**
     * Shared by every instance in the process and keyed by group id. A name stored here after a
     * save that waits for approval replaces the group's own name, both when onCreate fills in the
     * field and when nameIfChanged decides whether the name differs.
     */
    static final HashMap<String, String> pendingNames = new HashMap<String, String>();
    /**
     * Same role as pendingNames, for descriptions.
     */
    static final HashMap<String, String> pendingDescriptions = new HashMap<String, String>();

    private ImageView avatarView;

    Group group;
    /**
     * Name the server returned for a newly uploaded avatar. It stays null until an upload
     * succeeds, and null means the avatar is unchanged when saving.
     */
    String avatarUrl = null;
    /**
     * Name returned for an uploaded background. Null keeps the group's photo URL in refreshViews
     * and means no background change on save.
     */
    String backgroundUrl = null;
    private ImageView backgroundView;

    /**
     * Upload helper. Each upload result arrives in a callback whose message string carries the
     * uploaded name when the error code is 0.
     */
    private IMWrap uploader;
    /**
     * Working copy of the group's pictures. Adds and removals change it, and saving compares it
     * with the group's list.
     */
    private ArrayList<String> imageUrls =new ArrayList<String>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in =getIntent();
        // Every later method reads group, so the screen depends on this extra.
        group = in.getParcelableExtra("chrl.dt");

        // The entries are copied into imageUrls, a separate list, so adds and removals there leave
        // the group's list as it was for the comparison in changedImages.
        final List<String> pending = group.getPendingMembers();
        if(pending != null) {
            imageUrls.addAll(pending);
        }

        uploader = IMWrap.getInstance();

        final View editPanel= ThemeUtils.inflateThemedLayout(this, R.layout.group_edit);
        // The location row's second child is the text view that shows the location.
        final ViewGroup locationPanel =(ViewGroup)editPanel.findViewById(android.R.id.button1);
        backgroundView = findViewById(R.id.iv_bkg);
        backgroundView.setOnClickListener(this);

        TextView tv =(TextView)locationPanel.getChildAt(1);
        tv.setText(group.getLocationInfo());
        avatarView =editPanel.findViewById(android.R.id.icon);
        EditText name =editPanel.findViewById(android.R.id.text1);
        ThemeUtils.applyEditTextTint(name);
        // A name still waiting for approval wins over the group's stored name, so reopening the
        // screen shows the last submitted edit.
        name.setText(
                pendingNames.containsKey(group.getGroupId()) ? 
                        pendingNames.get(group.getGroupId()) : group.getName());
        EditText description =editPanel.findViewById(android.R.id.text2);
        ThemeUtils.applyEditTextTint(description);
        description.setText(
                pendingDescriptions.containsKey(group.getGroupId()) ? 
                        pendingDescriptions.get(group.getGroupId()) : group.getDescription());
        refreshViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_edit, menu);
        ThemeUtils.tintMenuIcons(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Up navigation leaves at once when nothing differs; otherwise it asks before discarding
        // the edits.
        if(id ==android.R.id.home) {
            if(nothingChanged()) {
                Navigator.finishWithTransition(this, false);
                return true;
            }
            DialogFactory.showAlertDialog(this, 
                    R.string.title_select_action, R.string.quit_without_saving, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any button other than the positive one keeps the screen open.
                            if(which != DialogInterface.BUTTON_POSITIVE) {
                                return;
                            }
                            finish();
                        }
                    });
            return true;
        }
        if(id ==R.id.action_group_edit_save) {
            // Both fields must be non-empty. An empty one shows a toast and keeps the screen open
            // without sending anything.
            final String newName = UrlBuilder.textOf((EditText)findViewById(android.R.id.text1));
            if(newName.length() == 0) {
                AppUtils.showShortToast(this, R.string.group_error_should_not_be_empty);
                return true;
            }
            final String newDesc = UrlBuilder.textOf((EditText)findViewById(android.R.id.text2));
            if(newDesc.length() == 0) {
                AppUtils.showShortToast(this, R.string.group_error_should_not_be_empty);
                return true;
            }
            boolean savedWithoutApproval=false;
            final List<String> imgs =group.getPendingMembers();
            // changed is null when imageUrls matches the group's list element by element.
            // Otherwise it is a copy of the whole of imageUrls, not just the differences.
            final String [] changed =changedImages(imageUrls,  imgs);
            final String nameChanged = nameIfChanged(newName);
            final String descChanged = descIfChanged(newDesc);
            if(changed != null) {
                // true only if every image is already one of the group's images
                savedWithoutApproval=true;
                // For group pictures [a, b]: removing b gives changed = [a], and a is known, so
                // the flag stays true. Removing both gives an empty array, and the loop leaves the
                // flag true. Adding c gives [a, b, c], and c sets it false.
                loop:
                    for(String s : changed) {
                        if(imgs == null || imgs.indexOf(s)==-1) {
                            savedWithoutApproval=false;
                            break loop;
                        }
                    }
            }else {
                // With equal lists, only this size test can set the flag. When the flag stays
                // false and no other field differs, nothing is sent and the screen stays open.
                savedWithoutApproval = imgs != null && imgs.size() >0 && imageUrls.size() == 0;
                if(!savedWithoutApproval && nameChanged == null && descChanged == null 
                        && avatarUrl == null && backgroundUrl == null) {
                    // do nothing
                    return true;
                }
            }
            // Copied into a final local so the anonymous callback can read it.
            final boolean changedFlag = savedWithoutApproval;
            final ITaskCallback callback =new ITaskCallback.Stub() {

                @Override
                public void notifyTask(final int errorCode, String errorMessage) {
                    // All UI work in the result handler is posted to the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if(errorCode == 0) {
                                    // When the flag is set and no other field differs, a success
                                    // message shows and the activity finishes with RESULT_OK. Any
                                    // other success shows a dialog asking the user to wait for
                                    // approval.
                                    if(changedFlag && nameChanged == null && descChanged == null   && avatarUrl == null && backgroundUrl == null) {
                                        AppUtils.showLongMessage(GroupEditActivity.this, getString(R.string.profile_saved));
                                        setResult(RESULT_OK);
                                        finish();
                                        return;
                                    }
                                    // save to pending
                                    final androidx.appcompat.app.AlertDialog.Builder ab = //
                                            new androidx.appcompat.app.AlertDialog.Builder(GroupEditActivity.this);
                                    ab.setTitle(R.string.action_succeed);
                                    ab.setMessage(R.string.group_update_wait_for_approval);

                                    // Pending values are recorded only when the user presses OK.
                                    // Closing the dialog any other way leaves the maps unchanged.
                                    ab.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(nameChanged != null) {
                                                pendingNames.put(group.getGroupId(), nameChanged);
                                            }
                                            if(descChanged != null) {
                                                pendingDescriptions.put(group.getGroupId(), descChanged);

                                            }
                                            finish();
                                        }
                                    });
                                    ab.create().show();
                                } else if(errorCode == 1013){
                                    AppUtils.showToast(GroupEditActivity.this, R.string.error_size_exceed);

                                } else {
                                    AppUtils.showLongMessage(GroupEditActivity.this, "ERROR:"+errorCode);
                                }
                            }catch(Exception e) {}
                        }
                    });
                }
            };
            final IMWrap buddy =IMWrap.getInstance();
            final String groupId =group.getGroupId();
            // The avatar and background names are captured now, so uploads that finish later do
            // not alter this request.
            final String avatarUrl1= avatarUrl;
            final String bkgName = this.backgroundUrl;
            // Without a login or network the task never starts. The callback is handed to
            // ServiceStub.sendErrorCallback instead.
            if(!ServiceStub.isLoggedIn() || !AppUtils.isNetworkAvailable(this)) {
                ServiceStub.sendErrorCallback(this, callback);
                return true;
            }
            // Name, description and the picture array are passed as null when they are unchanged,
            // together with the flag computed above.
            ServiceStub.executor.
            execute(new GroupEditTask(buddy, null, groupId, nameChanged, 
                    descChanged,  avatarUrl1, changed,changedFlag, bkgName, this,callback));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when newDesc equals the pending description for this group, or the group's own
     * description when none is pending; otherwise it returns newDesc. Example: stored "x", pending
     * "y", typed "x" returns "x", because the pending value is the one compared.
     */
    private String descIfChanged(final String newDesc) {
        if(pendingDescriptions.containsKey(group.getGroupId())) {
            if(newDesc.equals(pendingDescriptions.get(group.getGroupId()))){
                return null;
            }
        }else {
            if(newDesc.equals(group.getDescription())){
                return null;
            }
        }
        return newDesc;
    }

    /**
     * Same rule as descIfChanged, applied to names.
     */
    private String nameIfChanged(final String newName) {
        if(pendingNames.containsKey(group.getGroupId())) {
            if(newName.equals(pendingNames.get(group.getGroupId()))){
                return null;
            }
        }else {
            if(newName.equals(group.getName())) {
                return null;
            }
        }
        return newName;
    }

    /**
     * Returns null only when list is non-null and both lists hold equal strings in the same order;
     * otherwise it returns a copy of images, which can be empty. Example: list [a, b] with images
     * [b, a] differs at index 0, so [b, a] comes back. A null list with empty images returns null.
     */
    private static String[] changedImages(final ArrayList<String> images, final List<String> list){
        String[] strs = null;
        if(list == null) {
            if(images != null && images.size() > 0) {
                strs = new String[images.size()];
                int i=0;
                for(String s : images) {
                    strs[i]=s;
                    i++;
                }
            }
            return strs;
        }
        // Different sizes count as a change even if one list contains the other, so removing
        // everything yields an empty array.
        if(list.size()!= images.size()) {
            strs = new String[images.size()];
            int i=0;
            for(String s : images) {
                strs[i]=s;
                i++;
            }
            return strs;
        }
        final int size =images.size();
        // Order matters: the same strings in another order count as changed.
        for(int i =0; i< size; ++i) {
            final String s = images.get(i);
            if(!s.equals(
                    list.get(i))) {
                strs=new String[images.size()];
                int j=0;
                for(String ss : images) {
                    strs[j]=ss;
                    j++;
                }
                return strs;
            }
        }

        return null;
    }

    private void refreshViews() {

        final ImageView imageView =avatarView;
        imageView.setOnClickListener(this);
        if(avatarUrl != null) {
            // The uploaded avatar name is written into group so showImageFaded draws the new
            // picture.
            group.setImageName(avatarUrl);
        }
        // A successful callback draws the image once more on the main thread, passing no callback
        // so it does not repeat.
        group.showImageFaded(this, imageView, new ITaskCallback.Stub(){

            @Override
            public void notifyTask(final int errorCode, final String errorMessage) {
                if(errorCode == 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            group.showImageFaded(GroupEditActivity.this, imageView, null);

                        }
                    });
                }			
            }
        });

        // The avatar's parent holds the add button and the picture slots at child indexes 1
        // through 8.
        final ViewGroup panel = (ViewGroup) imageView.getParent();

        final View addImage =panel.findViewById(R.id.add_image);
        ThemeUtils.styleButton(this, addImage);
        addImage.setOnClickListener(this);

        // The add button hides once eight pictures are present.
        if(imageUrls.size() < 8) {
            addImage.setVisibility(View.VISIBLE);
        }else {
            addImage.setVisibility(View.GONE);
        }

        // at most 8 image slots follow the avatar in the panel
        final int size = imageUrls.size();
        final int max = Math.min(8, size);
        int i=0;
        for(; i < max; ++i) {
            // Slot i+1 is used because child 0 is the avatar. Example: with 3 pictures, children 1
            // to 3 are shown and the loop below hides 4 to 8.
            final ImageView image =(ImageView)panel.getChildAt(i+1);
            final String imageUrl = imageUrls.get(i);
            Group.loadGroupImage(this, image, imageUrl);
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    try {
                        // The position is looked up at click time because imageUrls can change
                        // after this listener is set. With duplicate names the first match opens,
                        // and a name no longer in the list does nothing.
                        final int index = imageUrls.indexOf(imageUrl);
                        if(index > -1) {
                            Navigator.openPhotoView(GroupEditActivity.this, index, imageUrls, true, "gp-phl", true, null);
                        }
                    }catch(Exception e) {
                        Logger.logError(GroupEditActivity.this.getClass(), "ERROR in showLargeImage!!", e);
                    }

                }
            });
        }
        // Hides the slots not filled above, so removed pictures disappear.
        while(i < 8) {
            final View v =panel.getChildAt(i+1);
            v.setVisibility(View.GONE);
            ++i;
        }

        // An uploaded background name is joined to a fixed storage base URL; otherwise the group's
        // own photo URL is used.
        ActivityHelper.loadProfileBackground(this,
                backgroundUrl!= null ? UrlBuilder.builderOf("http://s3.cn-north-1.amazonaws.com.cn/gp-phl/").append(backgroundUrl).toString() : group.getPhotoUrl(),
                group.getLocation(), backgroundView);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        final Activity act=this;
        // Request codes 991 and 992 both pass a successful result on to uploadAndCrop.
        if(requestCode == 991) {
            if(resultCode== Activity.RESULT_OK) {
                ActivityHelper.uploadAndCrop(act, data);
            }
        }else if (requestCode == 992){
            if(resultCode == Activity.RESULT_OK) {
                ActivityHelper.uploadAndCrop(act, data);
            }
        }else if(requestCode == 993) {

            // On success the chosen avatar is read to bytes and uploaded. The name returned in the
            // message becomes avatarUrl, and the views are redrawn on the main thread.
            if(resultCode== Activity.RESULT_OK) {
                final byte[] bytes = AppUtils.loadAvatarBytes(this, data);
                uploader.uploadGiftData(bytes, new ITaskCallback.Stub() {
                    @Override
                    public void notifyTask(int errorCode, String errorMessage) {
                        if(errorCode == 0) {
                            // Set on the callback's thread before the redraw is posted, so
                            // refreshViews sees the new name.
                            avatarUrl = errorMessage;
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        refreshViews();
                                    }catch(Exception e) {}
                                }
                            });
                        }else {
                            AppUtils.showLongMessage(act, errorMessage);
                        }
                    }
                });
            } else {
                // A result of 19522 still goes to uploadAndCrop. Any other non-OK result frees the
                // helper's cached avatar bitmap and clears the reference.
                if(resultCode==19522) {
                    ActivityHelper.uploadAndCrop(act, data);
                }else if (ActivityHelper.avatarBitmap != null) {
                    try {
                        ActivityHelper.avatarBitmap.recycle();
                        ActivityHelper.avatarBitmap=null;
                    }catch(Exception e) {}
                }
            }

        }else if (requestCode == 1231) {

            if(resultCode== Activity.RESULT_OK) {

                // Saving and reading the picked image run on a new thread, off the main thread.
                new Thread(new Runnable(){

                    @Override
                    public void run() {
                        final String name = AppUtils.saveSelectedImage(act, data, false);
                        // A null name means nothing was saved, and the branch ends silently.
                        if(name == null) {
                            return;
                        }
                        try {
                            final byte[] imageBytes = AppUtils.readFileFully(new File(AppConfig.picDir+name));
                            uploader.uploadGiftData(imageBytes, new ITaskCallback.Stub() {
                                public void notifyTask(int errorCode, final String errorMessage) {
                                    if(errorCode == 0) {
                                        act.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The name is appended on the main thread, then the
                                                // slots are redrawn; the add button hides if this
                                                // makes eight.
                                                imageUrls.add(errorMessage);
                                                try {
                                                    refreshViews();
                                                }catch(Exception e) {
                                                    Logger.logError(this.getClass(), "Error in update view", e);
                                                }
                                            }
                                        });


                                        AppUtils.showShortToast(act, R.string.action_succeed);
                                    }else {
                                        AppUtils.showLongMessage(act, errorMessage);
                                    }
                                }
                            });

                            // Shown right after the upload starts, before its result arrives.
                            act.runOnUiThread(new Runnable() {

                                @Override
                                public void run(){
                                    AppUtils.showLongMessage(act, act.getString(R.string.please_wait));
                                }
                            });
                        }catch(Exception e) {
                            Logger.logError(this.getClass(), "ERROR in actRet:", e);
                        }
                    }
                }).start();
            }

        }else if (requestCode== 1242){
            if(resultCode== Activity.RESULT_OK) {
                // The extra names a picture to drop. ArrayList.remove takes out only its first
                // occurrence, and an unknown name leaves the list as it was.
                final String img =data.getStringExtra("chrl.dt");
                imageUrls.remove(img);
                refreshViews();
            }
        }else if (requestCode== 1515){
            if(resultCode== Activity.RESULT_OK) {
                // A successful pick goes to cropping at 800 by 480, and the crop result returns as
                // request 1516.
                ActivityHelper.cropAvatar(act, data, 800, 480, 1516);
            }
        }else if (requestCode== 1516 && resultCode== Activity.RESULT_OK){
            // The extra holds the cropped file's path.
            final File file =new File(data.getStringExtra("chrl.dt"));
            // The cropped file is deleted when it can't be uploaded for lack of network or login.
            if(!AppUtils.isNetworkAvailable(act)) {
                AppUtils.showToast(act, R.string.error_network_not_available);
                file.delete();
                return;
            }
            if(!ServiceStub.isLoggedIn()) {
                AppUtils.showToast(act, R.string.error_not_connected);
                file.delete();
                return;
            }
            // Reading and uploading run on the shared executor.
            ServiceStub.executor.
            execute(new Runnable(){
                @Override
                public void run() {
                    try {
                        final boolean exists = file.exists();
                        if(!exists) {
                            Log.e("GroupEditAct", "error file not exist!!! ERROR");
                        } else {
                            final byte[] bytes = AppUtils.readFileFully(file);

                            uploader.uploadGiftData(bytes, new ITaskCallback.Stub() {
                                @Override
                                public void notifyTask(int errorCode, String errorMessage) {
                                    if(errorCode == 0) {
                                        // As with avatarUrl, this is set before the redraw is
                                        // posted, and refreshViews then builds the background URL
                                        // from it.
                                        backgroundUrl = errorMessage;
                                        act.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    refreshViews();
                                                }catch(Exception e) {
                                                    Logger.logError(this.getClass(), "Error in update view", e);
                                                }
                                            }
                                        });
                                        AppUtils.showShortToast(act, 
                                                R.string.action_succeed);
                                    }else {
                                        AppUtils.showLongMessage(act, errorMessage);
                                    }
                                }
                            });

                            act.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    AppUtils.showLongMessage(act, act.getString(R.string.please_wait));

                                }

                            });
                        }
                    }catch(Exception e) {
                        Logger.logException("GroupEditAct", e);
                    }
                }

            });
        }

    }

    @Override
    public void onClick(final View v) {
        final int id=v.getId();
        // Tapping the avatar opens the media picker directly.
        if(id == android.R.id.icon) {
            ActivityHelper.showMediaPicker(this);
            return;
        }
        if(id ==R.id.add_image || id==R.id.iv_bkg) {
            final ArrayList<String> choices = new ArrayList<String>();
            choices.add(getString(R.string.group_choose_image));
            final List<String> list = group.getPendingMembers();
            // The upload option is offered only when the group's own list, not imageUrls, has
            // fewer than eight entries.
            if(list ==null || list.size() < 8 ) {
                choices.add(getString(R.string.group_upload_photo));
            }
            choices.add(getString(R.string.profile_set_background));
            final CharSequence[] items = new CharSequence[choices.size()];
            final int size = choices.size();
            for(int i=0; i < size; ++i) {
                items[i] =choices.get(i);
            }

            final Activity host =this;
            final androidx.appcompat.app.AlertDialog.Builder  ab = new CustomAlertBuilder(this, 0, true);

            ab.setItems(items, new android.content.DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is matched by its label rather than its position, because the
                    // upload entry may be absent from the list.
                    final String val = choices.get(which);

                    if(val.equals(getString(R.string.group_choose_image))) {
                        ActivityHelper.showMediaPicker(host);
                    }else if (val.equals(getString(R.string.group_upload_photo))) {
                        final androidx.appcompat.app.AlertDialog.Builder ab = new CustomAlertBuilder(GroupEditActivity.this,0, true)
                                .setTitle(R.string.hint_upload_real_avatar);
                        ab.setItems(R.array.select_media, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Entry 0 of the select_media array picks a file; any other entry
                                // uses the path-based picker.
                                if(which == 0) {
                                    ActivityHelper.pickAvatarFile(GroupEditActivity.this);
                                }else {
                                    ActivityHelper.pickImageForPath(GroupEditActivity.this);
                                }
                            }
                        });
                        ab.show();

                    }else {
                        // The remaining label is the background option.
                        ActivityHelper.pickBackground(host);
                    }
                }
            });
            ab.show();
        }
    }

    /** No picture, name, description, avatar or background differs from the group's own. */
    private boolean nothingChanged() {
        // Reads the fields the same way the save action does, so the exit prompt and the save
        // agree on what counts as a change.
        final String newName = UrlBuilder.textOf((EditText)findViewById(android.R.id.text1));
        final String newDesc = UrlBuilder.textOf((EditText)findViewById(android.R.id.text2));
        return changedImages(imageUrls, group.getPendingMembers()) == null
                && nameIfChanged(newName) == null && descIfChanged(newDesc) == null //
                && avatarUrl == null && backgroundUrl == null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back follows the same rule as Up. Returning true consumes the key, so the activity stays
        // open until the user confirms.
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            if(nothingChanged()) {
                return super.onKeyDown(keyCode, event);
            }
            DialogFactory.showAlertDialog(this, R.string.title_select_action, R.string.quit_without_saving, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, 
            final String permissions[], 
            final int[] grantResults) {
        // Permission results are handed to PermissionUtils together with this activity.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
