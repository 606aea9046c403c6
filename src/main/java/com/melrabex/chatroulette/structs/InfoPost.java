/*
 * Holds one post and moves it between three forms: a Parse "Post" object, an Android Parcel, and
 * this in-memory record. fromParseObject records each reply file pair in CategoryStore.entries
 * under the name of the reply key file. toParseObject looks those pairs up again by that name, so
 * a post whose pairs are not in that map is saved without the "s" and "i" lists. writeToParcel and
 * the Parcel constructor must keep the same field order. Equality and hashing go by objectId.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseACL;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.chatroom.CategoryStore;

import common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoPost implements Parcelable {
  /**
   * Android uses this to rebuild posts passed in a Parcel; it delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<InfoPost> CREATOR = new Parcelable.Creator<InfoPost>() {
    public final InfoPost[] newArray(int i) {
      return createArray(i);
    }
    public final InfoPost createFromParcel(Parcel parcel) {
      return create(parcel);
    }
    private synchronized InfoPost create(Parcel parcel) {
      return new InfoPost(parcel);
    }
    private synchronized InfoPost[] createArray(int i) {
      return new InfoPost[i];
    }
  };
  public int category;
  public long createdTime;
  public String detail;
  public long price;
  public long quantity;
  public MyLocation location;
  public final String locationName;
  public String objectId = "";
  public int replyCount;
  public String replyIds;
  public List<String> replyKeys;
  public String tag;
  public String title;
  public String userId;
  /**
   * 0 means public and 1 means not public; isPublic and setPublic use only this encoding, and it
   * is stored under "o" on the server.
   */
  private int visibility;

  public final boolean isPublic() {
    return visibility == 0;
  }

  public final void setPublic(boolean b) {
    visibility = b ? 0 : 1;
  }


  /**
   * Used only by fromParseObject, which then overwrites objectId, createdTime, replyCount and
   * visibility. visibility is left at 0 here, and locationName comes from the caller rather than
   * from the device location.
   */
  private InfoPost(int category, String tittle, String detail, String tag, String repliIds,
      long price, long quantity, MyLocation location,
      String userId, List<String> replyKeys, String locationName) {
    this.category = category;
    this.title = tittle;
    this.detail = detail;
    this.price = price;
    this.quantity = quantity;
    this.location = location;
    this.tag = tag;
    this.replyIds = repliIds;
    this.replyKeys = replyKeys;
    this.userId = userId;
    this.locationName = locationName;
    this.createdTime = System.currentTimeMillis();
  }

  public InfoPost(int category, String tittle, String detail, String tag, String replyIds,
      long price, long quantity, MyLocation location,
      String userId, List<String> replyKeys, boolean isPublic) {
    this.category = category;
    this.title = tittle;
    this.detail = detail;
    this.price = price;
    this.quantity = quantity;
    this.location = location;
    this.tag = tag;
    this.replyIds = replyIds;
    this.replyKeys = replyKeys;
    this.userId = userId;
    // The stored locationName comes from the current location known to IMWrap, not from the
    // location argument; with no location or no name it becomes an empty string.
    MyLocation myLoc = IMWrap.getInstance().getMyLocation();
    if (myLoc != null && myLoc.name != null) {
      locationName = myLoc.name;
    } else {
      locationName = "";
    }
    this.createdTime = System.currentTimeMillis();
    if (isPublic) {
      visibility = 0;
    } else {
      visibility = 1;
    }
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, so any change to one must be made
   * to the other. The location is rebuilt from latitude, longitude and its name, with its other
   * two parts empty.
   */
  public InfoPost(Parcel parcel) {
    title = parcel.readString();
    detail = parcel.readString();
    category = parcel.readInt();
    price = parcel.readLong();
    quantity = parcel.readLong();
    tag = parcel.readString();
    replyIds = parcel.readString();
    double latitude = parcel.readDouble();
    double longitude = parcel.readDouble();
    String locationName = parcel.readString();
    location = new MyLocation(latitude, longitude, locationName, "", "");
    userId = parcel.readString();
    replyCount = parcel.readInt();
    objectId = parcel.readString();
    this.locationName = parcel.readString();
    createdTime = parcel.readLong();
    visibility = parcel.readInt();
    //reply keys
    if (parcel.readInt() == 0) {
      // The 0 marker read just above means a string list follows; with the -1 marker written for
      // an absent or empty list, replyKeys stays null.
      replyKeys = new ArrayList<String>();
      parcel.readStringList(replyKeys);
    }
  }

  public static InfoPost fromParseObject(ParseObject obj) {
    final ParseGeoPoint location = obj.getParseGeoPoint("l");
    List<ParseFile> replyKeys = null;
    List<ParseFile> replyInfos = null;
    // The "i" list holds reply key files and the "s" list the matching info files, paired by
    // index.
    if (obj.has("i")) {
      replyKeys = obj.getList("i");
    }
    if (obj.has("s")) {
      replyInfos = obj.getList("s");
    }
    List<String> keys = null;
    if (replyKeys != null && replyKeys.size() != 0) {
      final int replyKeyLen = replyKeys.size();
      keys = new ArrayList<String>();
      String replyid;
      ParseFile replyKey;
      ParseFile replyInfo;
      // If any pair cannot be read, the loop stops, the exception is logged and the ids gathered
      // before it are kept.
      try {
        for (int i = 0; i < replyKeyLen; i++) {
          replyKey = replyKeys.get(i);
          replyInfo = replyInfos.get(i);
          replyid = replyKey.getName();
          // cached as {info, key} so the pair can be written back in toParseObject
          CategoryStore.entries.put(replyid, new ParseFile[]{replyInfo, replyKey});
          keys.add(replyid);
        }
      } catch (final Exception e) {
        LogUtils.logException("infopost", e);
      }
    }

    // A missing "r" or "y" becomes an empty string; the other fields are read unconditionally.
    InfoPost info = new InfoPost(obj.getInt("q"), obj.getString("t"),
        obj.getString("d"), obj.getString("c"), obj.has("r") ? obj.getString("r") : "", obj.getLong("b"),
        obj.getLong("n"), new MyLocation(location.getLatitude(), location.getLongitude(),
        obj.getString("ln"), "", ""), obj.getString("h"), keys, obj.has("y") ? obj.getString("y") : "");
    if (obj.has("rc")) {
      info.replyCount = obj.getInt("rc");
    }

    info.objectId = obj.getObjectId();
    info.createdTime = obj.getCreatedAt().getTime();
    // Posts saved without "o" count as public.
    info.visibility = obj.has("o") ? obj.getInt("o") : 0;

    return info;
  }

  public final ParseObject toParseObject() {
    ParseObject post = new ParseObject("Post");

    post.put("t", this.title);
    post.put("d", this.detail);
    post.put("q", this.category);
    post.put("b", this.price);
    post.put("n", this.quantity);
    post.put("c", this.tag);
    if (replyIds != null && replyIds.length() > 0) {
      post.put("r", replyIds);
    }
    post.put("l", new ParseGeoPoint(this.location.latitude, this.location.longitude));
    post.put("ln", this.location.name);
    post.put("h", userId);
    post.put("y", locationName);
    post.put("o", visibility);
    // Stores the hash of the current device location under "a", or 0 when none is known.
    MyLocation myLoc = IMWrap.getInstance().getMyLocation();
    if (myLoc != null) {
      post.put("a", myLoc.hashCode());
    } else {
      post.put("a", 0);
    }
    if (this.replyKeys != null && this.replyKeys.size() > 0) {
      final List<ParseFile> infoList = new ArrayList<ParseFile>();
      final List<ParseFile> keysList = new ArrayList<ParseFile>();
      // Reply ids with no cached file pair are skipped. Both lists are written only if at least
      // one pair was found, so "s" and "i" stay aligned by index.
      for (final String replyKey : replyKeys) {
        final ParseFile[] infoAndKey = CategoryStore.entries.get(replyKey);
        if (infoAndKey != null) {
          infoList.add(infoAndKey[0]);
          keysList.add(infoAndKey[1]);
        }
      }
      if (infoList.size() > 0) {
        post.put("s", infoList);
        post.put("i", keysList);
      }
    }
    // A set objectId makes saving update the existing server object instead of creating a new one.
    if (objectId != null && objectId.length() > 0) {
      post.setObjectId(this.objectId);
    }
    // Everyone may read the post; only its author may change it.
    ParseACL parseACL = new ParseACL();
    parseACL.setPublicReadAccess(true);
    parseACL.setPublicWriteAccess(false);
    parseACL.setWriteAccess(ParseUser.getCurrentUser(), true);
    post.put("ACL", parseACL);

    return post;

  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.detail);
    dest.writeInt(this.category);
    dest.writeLong(this.price);
    dest.writeLong(this.quantity);
    dest.writeString(this.tag);
    dest.writeString(this.replyIds);
    dest.writeDouble(this.location.latitude);
    dest.writeDouble(this.location.longitude);
    dest.writeString(this.location.name);
    dest.writeString(this.userId);
    dest.writeInt(this.replyCount);
    dest.writeString(this.objectId);
    dest.writeString(this.locationName);
    dest.writeLong(createdTime);
    dest.writeInt(visibility);
    // 0 marks a following list and -1 marks none. A null list and an empty list both write -1, so
    // an empty list comes back as null.
    if (this.replyKeys != null && this.replyKeys.size() > 0) {
      dest.writeInt(0);
      dest.writeStringList(replyKeys);
    } else {
      dest.writeInt(-1);
    }
  }

  /**
   * Identity depends only on objectId; a post without an objectId is equal only to itself.
   */
  public int hashCode() {
    return objectId.hashCode();
  }

  public boolean equals(Object obj) {
    try {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof InfoPost)) {
        return false;
      }
      return objectId != null && objectId.length() > 0 && objectId.equals(((InfoPost) obj).objectId);
    } catch (final Exception e) {
      return false;
    }
  }

  public String toString() {
    return "title:" + title + " detail:" + detail + " OBJECT_ID:"
        + objectId + " name:" + location.name;
  }

  final public boolean isFree() {
    return this.price == 0;
  }

  /**
   * Compares with the id IMWrap reports for the current user; userId must not be null.
   */
  final public boolean isOwner() {
    return this.userId.equals(IMWrap.getInstance().getMyId());
  }

  /**
   * Keeps replyIds as a comma-separated list: with null or empty replyIds, adding "a" gives "a",
   * and then adding "b" gives "a,b". Duplicates are not checked.
   */
  final public void addReplyId(final String replyId) {
    if (replyIds == null || replyIds.length() == 0) {
      replyIds = replyId;
    } else {
      replyIds += ("," + replyId);
    }
  }

}
