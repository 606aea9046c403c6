package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.be;
import com.parse.cq;
import com.parse.cw;
import com.parse.dj;
import com.parse.fm;
import com.velbetro.sayhi.AppManager;
import com.velbetro.sayhi.chatroom.CategoryStore;

import common.utils.LocationInfo;
import common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Post record that passes between screens as a Parcelable and converts to and from a remote
 * object. writeToParcel and InfoPost(Parcel) must keep exactly the same field order.
 */
public class InfoPost implements Parcelable {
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
  public LocationInfo location;
  public final String locationName;
  public String objectId = "";
  public int replyCount;
  public String replyIds;
  public List<String> replyKeys;
  public String tag;
  public String title;
  public String userId;
  private int visibility;

  /**
   * visibility 0 means public; any other value counts as non-public.
   */
  public final boolean isPublic() {
    return visibility == 0;
  }

  public final void setPublic(boolean b) {
    visibility = b ? 0 : 1;
  }


  /**
   * Used by fromParseObject, which passes the stored location name instead of reading the current
   * location. visibility stays 0 (public) until the caller sets it.
   */
  private InfoPost(int category, String tittle, String detail, String tag, String repliIds,
      long price, long quantity, LocationInfo location,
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

  /**
   * locationName comes from the current location at construction time and falls back to "". This
   * constructor never leaves it null.
   */
  public InfoPost(int category, String tittle, String detail, String tag, String replyIds,
      long price, long quantity, LocationInfo location,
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
    AppManager.getInstance();
    MyLocation myLoc = AppManager.getMyLocation();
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
   * Reads in the same order writeToParcel writes. The first name goes into the LocationInfo and
   * the second into locationName. replyKeys stays null unless the marker int is 0.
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
    location = new LocationInfo(latitude, longitude, locationName, "");
    userId = parcel.readString();
    replyCount = parcel.readInt();
    objectId = parcel.readString();
    this.locationName = parcel.readString();
    createdTime = parcel.readLong();
    visibility = parcel.readInt();
    //reply keys
    if (parcel.readInt() == 0) {
      replyKeys = new ArrayList<String>();
      parcel.readStringList(replyKeys);
    }
  }

  /**
   * "i" and "s" are read as parallel lists: element n of one pairs with element n of the other. If
   * the loop throws, keys keeps the pairs added before the failure.
   */
  public static InfoPost fromParseObject(dj obj) {
    final cw location = obj.q("l");
    List<cq> replyKeys = null;
    List<cq> replyInfos = null;
    if (obj.i("i")) {
      replyKeys = obj.k("i");
    }
    if (obj.i("s")) {
      replyInfos = obj.k("s");
    }
    List<String> keys = null;
    if (replyKeys != null && replyKeys.size() != 0) {
      final int replyKeyLen = replyKeys.size();
      keys = new ArrayList<String>();
      String replyid;
      cq replyKey;
      cq replyInfo;
      try {
        for (int i = 0; i < replyKeyLen; i++) {
          replyKey = replyKeys.get(i);
          replyInfo = replyInfos.get(i);
          replyid = replyKey.a();
          // cached as {info, key} so the pair can be written back in toParseObject
          CategoryStore.entries.put(replyid, new cq[]{replyInfo, replyKey});
          keys.add(replyid);
        }
      } catch (final Exception e) {
        LogUtils.logException("infopost", e);
      }
    }

    // "r" and "y" fall back to "" when absent, so replyIds and locationName are never null here.
    InfoPost info = new InfoPost(obj.n("q"), obj.j("t"),
        obj.j("d"), obj.j("c"), obj.i("r") ? obj.j("r") : "", obj.o("b"),
        obj.o("n"), new LocationInfo(location.a(), location.b(),
        obj.j("ln"), ""), obj.j("h"), keys, obj.i("y") ? obj.j("y") : "");
    if (obj.i("rc")) {
      info.replyCount = obj.n("rc");
    }

    // These overwrite the current time the constructor stamped. A missing "o" is read as public.
    info.objectId = obj.o();
    info.createdTime = obj.i().getTime();
    info.visibility = obj.i("o") ? obj.n("o") : 0;

    return info;
  }

  public final dj toParseObject() {
    dj post = new dj("Post");

    post.b("t", this.title);
    post.b("d", this.detail);
    post.b("q", this.category);
    post.b("b", this.price);
    post.b("n", this.quantity);
    post.b("c", this.tag);
    if (replyIds != null && replyIds.length() > 0) {
      post.b("r", replyIds);
    }
    post.b("l", new cw(this.location.latitude, this.location.longitude));
    post.b("ln", this.location.name);
    post.b("h", userId);
    post.b("y", locationName);
    post.b("o", visibility);
    AppManager.getInstance();
    MyLocation myLoc = AppManager.getMyLocation();
    if (myLoc != null) {
      post.b("a", myLoc.hashCode());
    } else {
      post.b("a", 0);
    }
    // Only keys with a cached pair in CategoryStore.entries are written. Both lists grow together,
    // so "s" and "i" always have equal length and matching order, or are both omitted.
    if (this.replyKeys != null && this.replyKeys.size() > 0) {
      final List<cq> infoList = new ArrayList<cq>();
      final List<cq> keysList = new ArrayList<cq>();
      for (final String replyKey : replyKeys) {
        final cq[] infoAndKey = CategoryStore.entries.get(replyKey);
        if (infoAndKey != null) {
          infoList.add(infoAndKey[0]);
          keysList.add(infoAndKey[1]);
        }
      }
      if (infoList.size() > 0) {
        post.b("s", infoList);
        post.b("i", keysList);
      }
    }
    // An empty objectId is never passed on.
    if (objectId != null && objectId.length() > 0) {
      post.e(this.objectId);
    }
    be parseACL = new be();
    parseACL.f();
    parseACL.g();
    parseACL.c(fm.J());
    post.b("ACL", parseACL);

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
    // Marker 0 followed by the list, or -1 with no list. A null list and an empty list are both
    // written as -1, so both read back as null.
    if (this.replyKeys != null && this.replyKeys.size() > 0) {
      dest.writeInt(0);
      dest.writeStringList(replyKeys);
    } else {
      dest.writeInt(-1);
    }
  }

  /**
   * Identity depends only on objectId.
   */
  public int hashCode() {
    return objectId.hashCode();
  }

  public boolean equals(Object obj) {
    try {
      return this.hashCode() == obj.hashCode();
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

  final public boolean isOwner() {
    return this.userId.equals(AppManager.getInstance().getMyId());
  }

  /**
   * replyIds is a comma-separated list: "a" followed by addReplyId("b") gives "a,b".
   */
  final public void addReplyId(final String replyId) {
    if (replyIds == null || replyIds.length() == 0) {
      replyIds = replyId;
    } else {
      replyIds += ("," + replyId);
    }
  }

}
