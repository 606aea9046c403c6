/*
 * Models a chat group that is parsed from server JSON, passed between Android components through a
 * Parcel, and drawn as an avatar icon. Instances come from list-level JSON through the private
 * constructor, from an id alone through ofId or fromId, or from a Parcel. Detailed JSON is then
 * applied in place by updateFromJson, and a fresher copy is folded in by mergeFrom, which reports
 * whether anything changed. Images are looked up in ServiceStub's shared bitmap cache by file
 * name, then in a file under AppConfig.cacheDir, and otherwise fetched in the background while a
 * default picture shows. Many later methods only delegate to these core ones.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.melrabex.chatroulette.callback.UpdateListener;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import common.customview.AvatarView;
import common.customview.TransitionLayerDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality compares groupId alone, so list lookups such as contains or indexOf find a group by id
 * even when its other fields differ.
 */
public class Group implements android.os.Parcelable, Serializable {

    /**
     * The keys "_id", "h", "n", "st", "ta", "tc", "c", "lc", "li" and "ln" are required, and any
     * one missing throws JSONException. Members, admins and owner stay empty until updateFromJson
     * runs.
     */
    public static Group fromJson(JSONObject oGroup) throws JSONException {
        return new Group(oGroup);
    }

    /**
     * The identity of the group: equals, the guard in mergeFrom and the lookups in fromId and
     * isMuted all compare this field.
     */
    private final String groupId;
    /**
     * Kept apart from members.size(). At list level it comes from "gnum" while no member ids are
     * loaded yet, and updateFromJson later resets it to the length of "mem".
     */
    private int memberCount;
    private MyLocation location;
    private String handle;
    /**
     * These start as empty strings, which mergeFrom relies on when it calls equals on them.
     */
    private String update = "";
    private String description = "";
    private String imageName = "";
    /**
     * Filled from the "plk" array of the detail JSON.
     */
    private ArrayList<String> pendingMembers = new ArrayList<String>();
    private String name = "";
    private ArrayList<String> members = new ArrayList<String>();
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> admins = new ArrayList<String>();
    /**
     * Tracked locally only. No JSON path sets it, and mergeFrom leaves it unchanged, so a merge
     * keeps the local tally.
     */
    private int unreadCount = 0;
    private long lastActiveTime;
    /**
     * The raw "st" value. Its low three bits give the capacity level and bit 0x10 marks a secret
     * group.
     */
    private long flags;
    private long createdTime;
    /**
     * Zero means no status time. hasStatusTime tests for a value above zero, and mergeFrom copies
     * only non-zero values.
     */
    private long statusTime = 0L;

    /**
     * Stays null until updateFromJson reads "go" or setOwner or setOwnerId sets it. hasDetails and
     * isOwner depend on it.
     */
    private Buddy owner;
    /**
     * Read from "k". getPhotoUrl returns an empty string while this is empty.
     */
    private String photoKey = "";
    public void setOwner(final Buddy owner) {
        this.owner = owner;
    }

    public Buddy getOwner() {
        return owner;
    }

    /**
     * Copies the entries into this group's own list, so later changes to the caller's list do not
     * reach the group.
     */
    public void setAdmins(final List<String> admins){
        this.admins.clear();
        this.admins.addAll(admins);
    }

    /**
     * Mutates the given group and returns that same object. "mem" and "go" are required. Because
     * "go" is read last, a missing owner throws only after members, pending members, admins,
     * update and images have already been replaced.
     */
    public static Group updateFromJson(final Group group, final JSONObject oGroup) throws JSONException {

        final JSONArray members = oGroup.getJSONArray("mem");
        final int mCount = members.length();
        group.members.clear();
        int k = 0;
        for (; k < mCount; k++) {
            group.members.add(members.getString(k));
        }
        // The count is reset to the exact length of "mem", overriding any earlier "gnum" value.
        group.memberCount = mCount;

        // When "plk" is absent, the previous pending list is kept as it is.
        if (oGroup.has("plk")) {
            final JSONArray pendings = oGroup.getJSONArray("plk");
            int pc = pendings.length();
            group.pendingMembers.clear();
            for (k = 0; k < pc; k++) {
                group.pendingMembers.add(pendings.getString(k));
            }
        }

        if (oGroup.has("adm")) {
            final JSONArray administrators = oGroup.getJSONArray("adm");
            int ac = administrators.length();
            group.admins.clear();
            for (k = 0; k < ac; k++) {
                group.admins.add(administrators.getString(k));
            }
        } else {
            // Unlike the pending list, a missing "adm" key clears the admins.
            group.admins.clear();
        }

        // Inside "d", the "des" text goes into update, not into description. "des" is required
        // once "d" is present, while "sts" is optional.
        if (oGroup.has("d")) {
            final JSONObject details = oGroup.getJSONObject("d");
            group.update = details.getString("des");
            if ( details.has("sts")) {
                group.statusTime = details.getLong("sts");
            }
        }
        // the profile reply's "img" is its photo list; in the group's own fields "img" is its image
        final JSONArray imagesArray = oGroup.optJSONArray("img");
        // When "img" is missing or is not an array, the current image list stays unchanged.
        if (imagesArray != null) {
            int imagesCount = imagesArray.length();
            group.images.clear();
            for (k=0; k < imagesCount; ++k) {
                group.images.add(imagesArray.getString(k));
            }
        }

        // Replaces any owner set earlier, including a placeholder made by setOwnerId.
        group.owner = Buddy.fromJson(oGroup.getJSONObject("go"));

        return group;

    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Parses list-level group JSON. The two entries of "lc" are passed to MyLocation in reverse
     * order, index 1 first and index 0 second.
     */
    private Group(JSONObject oo) throws JSONException {
        groupId = oo.getString("_id");
        handle = oo.getString("h");
        name = oo.getString("n");
        flags = oo.getLong("st");
        lastActiveTime = oo.getLong("ta");
        createdTime = oo.getLong("tc");
        final String loc = oo.getString("c");
        JSONArray lc = oo.getJSONArray("lc");
        location = new MyLocation(lc.getDouble(1), lc.getDouble(0), loc, oo.getString("li"), oo.getString("ln"));

        // Optional keys that are absent leave the field defaults in place: empty strings and zero
        // values.
        if (oo.has("des")) {
            description = oo.getString("des");
        }

        if (oo.has("gnum")) {
            // Without "gnum" the count stays 0 until updateFromJson runs.
            memberCount = oo.getInt("gnum");
        }


        if (oo.has("img")) {
            imageName = oo.getString("img");
        }

        if (oo.has("sts")) {
            statusTime = oo.getLong("sts");
        }

        if (oo.has("k")) {
            photoKey = oo.getString("k");
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must go into the other at the same position, or every later read is misaligned.
     */
    private Group(Parcel p) {
        groupId = p.readString();
        update = p.readString();
        description = p.readString();
        handle = p.readString();
        imageName = p.readString();
        location = p.readParcelable(MyLocation.class.getClassLoader());
        pendingMembers = p.readArrayList(String.class.getClassLoader());
        name = p.readString();
        members = p.readArrayList(String.class.getClassLoader());
        admins = p.readArrayList(String.class.getClassLoader());
        flags = p.readLong();
        lastActiveTime = p.readLong();
        createdTime = p.readLong();
        unreadCount = p.readInt();
        images = p.readArrayList(String.class.getClassLoader());
        memberCount = p.readInt();
        statusTime = p.readLong();
        photoKey = p.readString();
        // A marker int comes before the owner: 1 means a Buddy follows and is read inline from the
        // same parcel, and 0 means no owner.
        if (p.readInt() == 1) owner = new Buddy(p);
    }

    /**
     * 群 id 不变, 其他字段从 srcGroup 合并; id 不同时返回 false.
     */
    public boolean mergeFrom(final Group srcGroup) {
        if (!groupId.equals(srcGroup.groupId)) {
            return false;
        }
        // Each field is compared with the source and copied when it differs, and any difference
        // sets changed.
        boolean changed = false;

        if (!update.equals(srcGroup.update)) {
            changed = true;
            update = srcGroup.update;
        }
        if (!description.equals(srcGroup.description)) {
            changed = true;
            description = srcGroup.description;
        }
        if (!imageName.equals(srcGroup.imageName)) {
            changed = true;
            imageName = srcGroup.imageName;
        }

        if (!location.equals(srcGroup.location)) {
            changed = true;
            location = srcGroup.location;
        }

        int k = 0;

        // The lists are compared in order, element by element. After the loop, k is below the size
        // only if break ran on a mismatch. For example, [a,b] against [b,a] stops at k=0, so the
        // list is replaced and counted as a change.
        final int plSize = pendingMembers.size();
        if (srcGroup.pendingMembers.size() == plSize) {
            for (k = 0; k < plSize; ++k) {
                if (!pendingMembers.get(k).equals(srcGroup.pendingMembers.get(k))) {
                    changed = true;
                    break;
                }
            }
            if (k < plSize) {
                pendingMembers.clear();
                pendingMembers.addAll(srcGroup.pendingMembers);
            }
        } else {
            changed = true;
            pendingMembers.clear();
            pendingMembers.addAll(srcGroup.pendingMembers);
        }

        if (!name.equals(srcGroup.name)) {
            changed = true;
            name = srcGroup.name;
        }

        int srcSize = this.members.size();
        if (srcGroup.members.size() == srcSize) {
            for (k = 0; k < srcSize; ++k) {
                if (!this.members.get(k).equals(srcGroup.members.get(k))) {
                    changed = true;
                    break;
                }
            }
            if (k < srcSize) {
                this.members.clear();
                this.members.addAll(srcGroup.members);
            }
        } else {
            changed = true;
            this.members.clear();
            this.members.addAll(srcGroup.members);
            // memberCount follows only a size change. With 0 members loaded, a count of 30 from
            // "gnum", and a source that also has 0 members, the count stays 30.
            memberCount = this.members.size();
        }

        final int size = admins.size();
        if (srcGroup.admins.size() == size) {
            for (k = 0; k < size; ++k) {
                if (!admins.get(k).equals(srcGroup.admins.get(k))) {
                    changed = true;
                    break;
                }
            }
            if (k < size) {
                admins.clear();
                admins.addAll(srcGroup.admins);
            }
        } else {
            changed = true;
            admins.clear();
            admins.addAll(srcGroup.admins);
        }

        if (this.flags != srcGroup.flags) {
            this.flags = srcGroup.flags;
            changed = true;
        }

        if (this.lastActiveTime != srcGroup.lastActiveTime) {
            this.lastActiveTime = srcGroup.lastActiveTime;
            changed = true;
        }

        if (this.createdTime != srcGroup.createdTime) {
            this.createdTime = srcGroup.createdTime;
            changed = true;
        }

        // ArrayList.equals is also order-sensitive, so the same images in a new order count as a
        // change.
        if (!this.images.equals(srcGroup.images)) {
            changed = true;
            this.images.clear();
            this.images.addAll(srcGroup.images);
        }
        // A null owner here always counts as a change, even when the source owner is null too. In
        // that case the owner stays null and changed is still true.
        if ( owner == null||!owner.equals(srcGroup.owner)){
            owner = srcGroup.owner;
            changed=true;
        }

        if (!srcGroup.handle.equals(handle)) {
            handle = srcGroup.handle;
            changed=true;
        }

        // Any non-zero source status time is copied and reported as a change, even when it equals
        // the current value.
        if (srcGroup.statusTime!=0L) {
            statusTime = srcGroup.statusTime;
            changed=true;
        }

        // A null or equal key in the source leaves the current photoKey unchanged.
        if ( srcGroup.photoKey != null && !srcGroup.photoKey.equals(photoKey)) {
            photoKey = srcGroup.photoKey;
            changed = true;
        }
        // unreadCount is never touched here, and memberCount changes only when the member list
        // size differs.
        return changed;
    }

    /**
     * Resets only name, description, imageName and the pending list. Members, admins, owner,
     * update and flags are kept.
     */
    public void clearDetails() {
        name = "";
        description = "";
        imageName = "";
        pendingMembers.clear();
    }

    public String getGroupId() {
        return groupId;
    }

    // bit 0x10 of the flags marks a secret group
    public int isSecret() {
        // Returns an int, not a boolean. For example, flags 0x12 masks to 0x10, which is non-zero,
        // so the result is 1, while flags 0x02 gives 0.
        return ((int) (flags & 0x10L)) != 0 ? 1 : 0;
    }

    public MyLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "GroupId:" + groupId + " name:" + name;
    }

    public String getLocationInfo() {
        // Unlike getLocationAddress, this expects location to be non-null.
        return location.info;
    }

    public String getLocationAddress() {
        return location == null ? "" : location.address;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public int getNumMembers() {
        return memberCount;
    }

    /**
     * Before the name changes, the old name's bitmap is removed from the shared cache. A null
     * argument clears the name to "". An unchanged name leaves both the field and the cache
     * untouched.
     */
    public void setImageName(String photoIcon) {
        if (photoIcon == null) {
            ServiceStub.removeCachedBitmap(imageName);
            imageName = "";
        } else if (!imageName.equals(photoIcon)) {
            ServiceStub.removeCachedBitmap(imageName);
            imageName = photoIcon;
        }
    }

    /**
     * The transparent first layer cross-fades into the avatar over 100 ms.
     */
    private void setBitmapWithFade(final ImageView iconImageView, final Bitmap bmp, final int backRes) {
        TransitionDrawable transition = new TransitionLayerDrawable(
                new Drawable[]{new ColorDrawable(Color.TRANSPARENT), new AvatarView(iconImageView.getContext(), bmp, false, backRes)});
        iconImageView.setImageDrawable(transition);
        transition.startTransition(100);
    }

    private void setBitmap(final ImageView iconImageView, final Bitmap bmp, final int backRes) {
        // Callers pass R.drawable.zgroup_mute as backRes when the group is muted, and -1
        // otherwise.
        iconImageView.setImageDrawable(new AvatarView(iconImageView.getContext(), bmp, false, backRes));
    }

    private boolean isMuted(Activity activity) {
        // Only a group found in ServiceStub.groupList can be muted, and even then only when its
        // notifications are disabled. Any other group, or a null list, reports false.
        List<Group> list = ServiceStub.groupList;
        if (list == null) {
            return false;
        }

        for (Group g : list) {
            if (g.groupId.equals(groupId)) {
                return !IMWrap.isGroupNotifyEnabled(activity, groupId);
            }
        }
        return false;
    }

    /**
     * Shows the group image stored under the given name, downloading it first if the file is missing.
     */
    public static void loadGroupImage(final Activity activity, final ImageView iconImageView, final String imageName) {
        // Works from a file name alone, without a Group instance. It skips the memory cache and
        // does not store what it decodes. A null or empty name goes straight to the default image.
        if (imageName != null && imageName.length() > 0) {
            File f = new File(AppConfig.cacheDir, imageName);
            if (f.exists()) {
                BufferedInputStream bI0 = null;
                try {
                    bI0 = new BufferedInputStream(new FileInputStream(f));
                    Bitmap bmp = BitmapFactory.decodeStream(bI0);
                    // Any decode or stream failure is ignored, leaving whatever drawable the view
                    // already had.
                    iconImageView.setImageDrawable(new AvatarView(activity, bmp, false, -1));
                } catch (Exception ignored) {
                } finally {
                    try {
                        if (bI0 != null) {
                            bI0.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // The default picture is shown at once, and the real image replaces it only after
                // a successful fetch.
                iconImageView.setImageDrawable(
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zgroup_img_default));
                IMWrap.getInstance().fetchImageByIconName("gp-phs", imageName, imageName,
                        new ITaskCallback.Stub() {
                            @Override
                            public void notifyTask(int result, String data) {
                                // Any non-zero result leaves the default picture in place. The
                                // callback may arrive off the UI thread, which is why the view is
                                // touched only inside runOnUiThread.
                                if (result == 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                File downloaded = new File(AppConfig.cacheDir, imageName);
                                                // The file is checked again because a success result
                                                // alone is not taken as proof that the file was
                                                // written.
                                                if (downloaded.exists()) {
                                                    BufferedInputStream in = null;
                                                    try {
                                                        in = new BufferedInputStream(new FileInputStream(downloaded));
                                                        Bitmap bmp = BitmapFactory.decodeStream(in);
                                                        iconImageView.setImageDrawable(
                                                                new AvatarView(activity, bmp, false, -1));
                                                    } finally {
                                                        try {
                                                            if (in != null) {
                                                                in.close();
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        } else {
            iconImageView.setImageDrawable(
                    ThemeUtils.getDrawableOrNull(iconImageView.getContext(), R.drawable.zgroup_img_default));
        }
    }

    /**
     * Uses the same lookup as showImage, but a bitmap newly decoded from disk, or the default
     * shown while a fetch starts, fades in. Memory cache hits and an empty name are set without a
     * fade. After starting a fetch, this method does not redraw the view, so cb must refresh it.
     */
    public void showImageFaded(final Activity activity, ImageView iconImageView,
            ITaskCallback.Stub cb) {
        final boolean muted = isMuted(activity);
        Bitmap bmp;
        final int backRes = R.drawable.zgroup_mute;
        if (imageName == null || imageName.length() == 0) {
            // The default bitmap is decoded once and stored in the shared cache under a fixed key,
            // then reused for every group without an image.
            bmp = ServiceStub.getCachedBitmap("2131231348");
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.zgroup_img_default);
                ServiceStub.cacheBitmap("2131231348", bmp);
            }
            setBitmap(iconImageView, bmp, muted ? backRes : -1);
            return;
        }


        bmp = ServiceStub.getCachedBitmap(imageName);
        if (bmp != null) {
            setBitmap(iconImageView, bmp, muted ? backRes : -1);
        } else {
            if (imageName != null && imageName.length() > 0) {
                File f = new File(AppConfig.cacheDir, imageName);
                if (f.exists()) {
                    bmp = null;
                    BufferedInputStream bI0 = null;
                    try {
                        bI0 = new BufferedInputStream(new FileInputStream(f));
                        bmp = BitmapFactory.decodeStream(bI0);
                        // The bitmap is cached before it is shown, so the next call for this image
                        // hits memory instead of disk.
                        ServiceStub.cacheBitmap(imageName, bmp);
                        setBitmapWithFade(iconImageView, bmp, muted ? backRes : -1);
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            if (bI0 != null) {
                                bI0.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else {

                    bmp = ServiceStub.getCachedBitmap("2131231348");
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.zgroup_img_default);
                        ServiceStub.cacheBitmap("2131231348", bmp);
                    }
                    setBitmapWithFade(iconImageView, bmp, muted ? backRes : -1);

                    // cb receives the fetch result. The view keeps the default picture until a
                    // caller shows the image again.
                    IMWrap.getInstance().fetchImageByIconName("gp-phs", imageName, imageName, cb);
                }
            } else {
                bmp = ServiceStub.getCachedBitmap("2131231348");
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.zgroup_img_default);
                    ServiceStub.cacheBitmap("2131231348", bmp);
                }
                setBitmap(iconImageView, bmp, muted ? backRes : -1);
            }

        }
    }

    /**
     * Lookup order is the memory cache by imageName, then the file in AppConfig.cacheDir, then the
     * default picture plus a background fetch reported to cb. Nothing here fades in.
     */
    public void showImage(final Activity activity, ImageView iconImageView, ITaskCallback.Stub cb) {

        final boolean muted = isMuted(activity);
        Bitmap bmp;
        final int backRes = R.drawable.zgroup_mute;
        if (imageName == null || imageName.length() == 0) {
            bmp = ServiceStub.getCachedBitmap("2131231348");
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.zgroup_img_default);
                ServiceStub.cacheBitmap("2131231348", bmp);
            }
            setBitmap(iconImageView, bmp, muted ? backRes : -1);
            return;
        }


        bmp = ServiceStub.getCachedBitmap(imageName);
        if (bmp != null) {
            setBitmap(iconImageView, bmp, muted ? backRes : -1);
        } else {
            if (imageName != null && imageName.length() > 0) {
                File f = new File(AppConfig.cacheDir, imageName);
                if (f.exists()) {
                    bmp = null;
                    BufferedInputStream bI0 = null;
                    try {
                        bI0 = new BufferedInputStream(new FileInputStream(f));
                        bmp = BitmapFactory.decodeStream(bI0);
                        ServiceStub.cacheBitmap(imageName, bmp);
                        // A bitmap decoded from disk is cached, so later calls skip the file read.
                        setBitmap(iconImageView, bmp, muted ? backRes : -1);
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            if (bI0 != null) {
                                bI0.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else {

                    bmp = ServiceStub.getCachedBitmap("2131231348");
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.zgroup_img_default);
                        ServiceStub.cacheBitmap("2131231348", bmp);
                    }
                    setBitmap(iconImageView, bmp, muted ? backRes : -1);

                    // After a download, the image appears only when this method is called again,
                    // which is cb's job.
                    IMWrap.getInstance().fetchImageByIconName("gp-phs", imageName, imageName, cb);
                }
            } else {
                bmp = ServiceStub.getCachedBitmap("2131231348");
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.zgroup_img_default);
                    ServiceStub.cacheBitmap("2131231348", bmp);
                }
                setBitmap(iconImageView, bmp, muted ? backRes : -1);
            }

        }
    }

    /**
     * memberCount is left unchanged, so getNumMembers can differ from the size of the new list.
     */
    public void setMembers(List<String> members) {
        this.members.clear();
        this.members.addAll(members);
    }

    public void setImages(List<String> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    public void setName(String groupName) {
        // A null name is stored as "", so the later equals and length calls on name do not throw.
        if (groupName == null) {
            this.name = "";
        } else {
            this.name = groupName;
        }
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getHandle() {
        return handle;
    }

    /**
     * Returns the live list, so a caller's changes alter this group directly. getMembers and
     * getAdmins behave the same way.
     */
    public List<String> getImages(){
        return images;
    }
    public List<String> getMembers() {
        return members;
    }

    public int getMemberCount() { return memberCount; }

    public String getName() {
        return name;
    }

    // the lowest three bits of the flags hold the capacity level
    public int getCapacity() {
        // For example, flags 0x11 masks to 1, giving 65. Levels 3 through 7 all fall to the
        // default of 100.
        final int flag = (int) (flags & 7L);
        switch (flag) {
            case 2:
                return 80;
            case 1:
                return 65;
            case 0:
                return 50;
            default:
                return 100;
        }

    }

    public boolean removeMember(String removeId) {
        // Removes only the first occurrence, and memberCount is not adjusted.
        int idx = members.indexOf(removeId);
        if (idx != -1) {
            members.remove(idx);
            return true;
        } else {
            return false;
        }
    }

    public List<String> getPendingMembers() {
        return pendingMembers;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int incrementUnreadCount() {
        // Returns the count after the increment.
        ++unreadCount;
        return unreadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Group(Parcel) constructor field for field.
        dest.writeString(groupId);
        dest.writeString(update);
        dest.writeString(description);
        dest.writeString(handle);
        dest.writeString(imageName);
        dest.writeParcelable(location, 0);
        dest.writeList(pendingMembers);
        dest.writeString(name);
        dest.writeList(members);
        dest.writeList(admins);
        // The parameter named flags shadows the field, so the group's own flags are written
        // through this.flags.
        dest.writeLong(this.flags);
        dest.writeLong(lastActiveTime);
        dest.writeLong(createdTime);
        dest.writeInt(unreadCount);
        dest.writeList(images);
        dest.writeInt(memberCount);
        dest.writeLong(statusTime);
        dest.writeString(photoKey);
        if (owner != null) {
            dest.writeInt(1);
            // The owner writes itself right after the marker, which the parcel constructor reads
            // back through Buddy(Parcel).
            owner.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

    }

    /**
     * Android uses this creator to rebuild a Group from a Parcel, or to allocate an array of them.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {

        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }

    };

    public Drawable getImageDrawable(Context context) {
        // Checks the memory cache only and never reads the disk. It returns null when the name is
        // empty or the bitmap has not been cached yet.
        if (imageName == null || imageName.length() <= 0) return null;

        Bitmap bmp = ServiceStub.getCachedBitmap(imageName);
        if (bmp != null) {
            return new BitmapDrawable(context.getResources(), bmp);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        Group l = (Group) o;
        return groupId.equals(l.groupId);
    }

    /**
     * @return the decoded group image, or null if it is not available
     */
    public Bitmap loadImageBitmap() {
        // Reads from disk only, without consulting or filling the memory cache. It returns null
        // for an empty name, a missing file, or a failed decode.
        if (imageName == null || imageName.length() == 0) {
            return null;
        }

        try {
            File f = new File(AppConfig.cacheDir, imageName);
            if (!f.exists()) {
                return null;
            }
            Bitmap bmp = null;
            BufferedInputStream bI0 = null;
            try {
                bI0 = new BufferedInputStream(new FileInputStream(f));
                bmp = BitmapFactory.decodeStream(bI0);

            } catch (Exception ignored) {
            } finally {
                try {
                    if (bI0 != null) {
                        bI0.close();
                    }
                } catch (Exception ignored) {
                }
            }
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public boolean hasMembers() {
        return members.size() > 0;
    }

    public String getRelativeCreatedTime() {
        // The current time is shifted by the server time offset before createdTime is compared
        // against it. The 60000 ms minimum resolution means the text counts at least in minutes.
        return DateUtils.getRelativeTimeSpanString(createdTime,
                System.currentTimeMillis()+ IMWrap.getInstance().getServerTimeOffset(), 60000L).toString();
    }

    public String getUpdateOrDefault(Activity activity) {
        if (update == null || update.length() == 0) {
            return activity.getString( R.string.group_no_update);
        } else {
            return update;
        }
    }

    public Drawable getLevelIcon(Activity context) {
        Drawable d;
        // Reads the same low three bits as getCapacity. Levels 0 to 2 have their own icons, and 3
        // to 7 share zgroup_level3.
        switch ((int) (flags & 7L)) {
            case 2:
                d = ThemeUtils.getDrawableOrNull(context, R.drawable.zgroup_level2);
                break;
            case 1:
                d = ThemeUtils.getDrawableOrNull(context, R.drawable.zgroup_level1);
                break;
            case 0:
                d = ThemeUtils.getDrawableOrNull(context, R.drawable.zgroup_level0);
                break;
            default:
                d = ThemeUtils.getDrawableOrNull(context, R.drawable.zgroup_level3);
                break;
        }
        return d;
    }

    public boolean isAdmin(String buddyId) {
        return admins.contains(buddyId);
    }

    public List<String> getAdmins() {
        return admins;
    }

    public boolean hasHandle(String handle) {
        // An exact, case-sensitive comparison of the handle.
        return this.handle.equals(handle);
    }

    public static Group ofId(String groupId) {
        // Builds a placeholder with an empty name and handle and a location of (-1, -1). Its flags
        // are 0, so getCapacity returns 50 and isSecret returns 0.
        return new Group(groupId, "", new MyLocation(-1, -1, "", "", ""),
                "", 0L, 0L, 0L);
    }

    public String getPhotoUrl() {
        // Appends photoKey to a fixed storage path and passes the result through AppConfig.server.
        // An empty key yields "".
        return photoKey.length() > 0 ? AppConfig.server("http://s3.cn-north-1.amazonaws.com.cn/gp-phl/" + photoKey) : "";
    }

    public Group(String groupId, String name, MyLocation location, String handle, long flags, long lastActiveTime,
            long createdTime) {
        // members, admins and images start empty and owner stays null, so hasDetails is false
        // until details arrive.
        this.groupId = groupId;
        this.location = location;
        this.handle = handle;
        this.name = name;
        this.flags = flags;
        this.lastActiveTime = lastActiveTime;
        this.createdTime = createdTime;
    }

    public boolean isFull() {
       // Compares the loaded member list, not memberCount. A group whose members are not loaded
       // counts as 0, so it is not full. At level 0, 50 loaded members against a capacity of 50
       // makes it full.
       return ( getMembers().size() >= getCapacity());
    }

    public boolean hasStatusTime() {
        return statusTime>0L;
    }

    // ---- The names other versions of the app give these members. ----

    /** The groups last listed for the user, reused by screens that pick a group. */
    public static List<Group> cachedGroups;

    /** The known group with this id (the user's group list first), else a placeholder. */
    public static Group fromId(String groupId) {
        // Returns the shared instance from ServiceStub.groupList, so changes made to it are seen
        // by every holder. A miss builds a new placeholder on each call and does not add it to the
        // list.
        final List<Group> list = ServiceStub.groupList;
        if (list != null) {
            for (Group g : list) {
                if (g.groupId.equals(groupId)) {
                    return g;
                }
            }
        }
        return ofId(groupId);
    }

    public String getId() {
        return groupId;
    }

    public String getTitle() {
        return name;
    }

    public String getDisplayName(Activity activity) {
        // Falls back to the group id when no name is set.
        return name.length() > 0 ? name : groupId;
    }

    /** The handle, shown under the title; never null. */
    public String getSubtitle() {
        // A null handle is returned as "".
        return handle == null ? "" : handle;
    }

    public String getNotice() {
        return update;
    }

    public String getCover() {
        return getPhotoUrl();
    }

    /** Group rows reuse the buddy rows: 0 (the first corner) for open groups, 1 for secret ones. */
    public int getGender() {
        return isSecret();
    }

    public boolean isOpen() {
        return isSecret() == 0;
    }

    public int getMaxMembers() {
        return getCapacity();
    }

    public int getMaxMemberCount() {
        return getCapacity();
    }

    public int getMemberLimit() {
        return getCapacity();
    }

    public void setMemberCount(int count) {
        this.memberCount = count;
    }

    public List<String> getMemberIds() {
        // Returns a copy, unlike getMembers, so changes to the result do not affect the group.
        return new ArrayList<>(members);
    }

    public boolean hasMemberList() {
        return hasMembers();
    }

    /** Details ("mem", "go") have been loaded once the owner is known. */
    public boolean hasDetails() {
        return owner != null;
    }

    public boolean isDetailLoaded() {
        return hasDetails();
    }

    public boolean isOwner(String buddyId) {
        return owner != null && owner.getId().equals(buddyId);
    }

    /** A placeholder owner with only the id, until the details bring the full one. */
    public void setOwnerId(String ownerId) {
        // After this call, hasDetails reports true even though only the owner's id is known.
        this.owner = new Buddy(ownerId, "", 0);
    }

    /** The group's state word: the flags the server sends as "st". */
    public int getStatus() {
        // The cast keeps the low 32 bits of flags. setStatus widens the value back with sign
        // extension, so a status of -1 sets every bit of flags, giving capacity level 7 and a
        // capacity of 100.
        return (int) flags;
    }

    public void setStatus(int status) {
        this.flags = status;
    }

    /** A group the user has left or that was dissolved has no members left. */
    public void markRemoved() {
        // Admins, owner and pending members are left unchanged.
        members.clear();
        memberCount = 0;
    }

    public boolean setImage(String imageName) {
        // The comparison runs before setImageName changes the field. A null argument always
        // reports true, even when the name is already empty, because "" is never equal to null.
        final boolean changed = !this.imageName.equals(imageName);
        setImageName(imageName);
        return changed;
    }

    public Bitmap loadIconBitmap() {
        return loadImageBitmap();
    }

    public void loadIcon(Activity activity, ImageView imageView, ITaskCallback.Stub callback) {
        showImage(activity, imageView, callback);
    }

    /** The icon of group groupId (code 0 with the Drawable) when its picture is cached; else code 1. */
    public static void loadIcon(Activity activity, String groupId, com.melrabex.chatroulette.base.ResultCallback callback) {
        // A null id gives code 1. An unknown id becomes a placeholder whose empty image name also
        // yields null and code 1. Only the disk file is read.
        final Bitmap b = groupId == null ? null : fromId(groupId).loadIconBitmap();
        callback.onResult(b != null ? 0 : 1, b != null ? new BitmapDrawable(activity.getResources(), b) : null);
    }

    /** The cache key of a photo icon: its file name, without any folder or query. */
    public static String getPhotoCacheKey(String url) {
        // For example, "photos/abc.jpg?v=2" loses the query and becomes "abc.jpg". A string
        // without '/' is kept whole, since lastIndexOf returns -1 and the cut starts at 0.
        if (url == null) {
            return "";
        }
        String key = url;
        final int q = key.indexOf('?');
        if (q >= 0) {
            key = key.substring(0, q);
        }
        return key.substring(key.lastIndexOf('/') + 1);
    }

    public boolean update(Group src) {
        return mergeFrom(src);
    }

    public boolean updateFrom(Group src) {
        return mergeFrom(src);
    }

    public static Group update(Group group, JSONObject json) throws JSONException {
        return updateFromJson(group, json);
    }

    /** The text of a group message push: its content, else the generic new-message text. */
    public static String parseMessage(Context context, JSONObject message) {
        // "c" is preferred, and "m" is used only when "c" is absent. An empty result, including an
        // empty "c", falls back to the generic text.
        final String text = message.optString("c", message.optString("m", ""));
        return text.length() > 0 ? text : context.getString(R.string.group_new_message);
    }

    /** The status line of the group's profile: its latest update, or the no-update text. */
    public String getStatusText(Activity activity) {
        return getUpdateOrDefault(activity);
    }

    /** The icon of the group's type, its capacity level. */
    public Drawable getTypeIcon(Activity activity) {
        return getLevelIcon(activity);
    }

    /**
     * Shows the group's image; when a missing image has been downloaded the listener hears the
     * download's result (0 is success). A null listener is not called.
     */
    public void loadImage(Activity activity, ImageView view, final UpdateListener listener) {
        // The listener hears from the stub only when showImage had to start a fetch because the
        // file was missing.
        showImage(activity, view, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int result, String data) {
                if (listener != null) {
                    listener.onUpdate(result, data);
                }
            }
        });
    }
}
