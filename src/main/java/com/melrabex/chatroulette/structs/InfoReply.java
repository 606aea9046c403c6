/*
 * Represents a reply, converts it to and from Parse "Reply" objects and Parcels, and binds replies
 * and posts into list rows. bindReply and bindPost first look in InfoCache. On a miss they start
 * one load per id, tracked in pendingIds. When the result arrives on the UI thread, they cache it
 * and reset the DataAdapter data so the next bind finds it cached. bindReplyView fetches the first
 * referenced reply the same way, caching a placeholder when that load fails.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.melrabex.chatroulette.base.BuddyCallback;
import com.melrabex.chatroulette.base.InfoViewHolder;
import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.data.remote.InfoLoader;
import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.renlevik.adapter.DataAdapter;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.BuddyCache;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.adapter.InfoCache;

import common.utils.LogUtils;
import common.utils.AppUtils;
import common.utils.UiUtils;

import java.util.HashSet;

public class InfoReply implements Parcelable {

  // ids whose loading has already been requested
  private static HashSet<String> pendingIds = new HashSet<String>();

  /**
   * Builds a reply addressed to the post: postId and id both take the post's objectId, and the
   * sender is the current user. content is empty, the type is the post's category, and a null
   * replyIds becomes an empty string.
   */
  public static InfoReply fromPost(final InfoPost post) {
    final InfoReply reply = new InfoReply(post.objectId, IMWrap.getInstance().getMyId(), "", "", post.category);
    reply.id = post.objectId;
    reply.referenceIds = post.replyIds == null ? "" : post.replyIds;
    return reply;
  }

  /**
   * Builds an empty reply carrying only the given id and type. bindReplyView caches one when
   * loading a referenced reply fails, so that reference then shows empty text instead of being
   * fetched again.
   */
  public static InfoReply createPlaceholder(String replyId, int type) {
    final InfoReply reply = new InfoReply("", IMWrap.getInstance().getMyId(), "", "", type);
    reply.id = replyId;
    reply.referenceIds = "";
    return reply;
  }

  public static final Parcelable.Creator<InfoReply> CREATOR = new Parcelable.Creator<InfoReply>() {
    public final InfoReply[] newArray(final int i) {
      return createArray(i);
    }

    public final InfoReply createFromParcel(final Parcel parcel) {
      return create(parcel);
    }

    private synchronized InfoReply create(final Parcel parcel) {
      return new InfoReply(parcel);
    }

    private synchronized InfoReply[] createArray(final int i) {
      return new InfoReply[i];
    }
  };

  public final String userId;
  /** The sender under the name the older chat rows use. */
  public final String senderId;
  public final String postId;
  public final String content;
  /**
   * Comma-separated ids of replies this reply refers to; referencesId and bindReplyView split it
   * on commas.
   */
  public String referenceIds;
  public String id = "";
  public boolean highlighted = false;
  public long time;
  /**
   * Filled from "rc" when read from the server and carried through Parcels; toParseObject does not
   * write it.
   */
  private int count;
  public final int type;

  /**
   * Reads fields in the same order writeToParcel writes them; senderId is not written separately
   * and is set from userId.
   */
  public InfoReply(final Parcel parcel) {
    this.postId = parcel.readString();
    this.userId = parcel.readString();
    this.senderId = userId;
    this.referenceIds = parcel.readString();
    this.content = parcel.readString();
    this.id = parcel.readString();
    this.time = parcel.readLong();
    this.count = parcel.readInt();
    this.type = parcel.readInt();
  }

  public final int getCount() {
    return count;
  }

  public final void incrementCount() {
    count += 1;
  }

  public InfoReply(final String eventId, final String userId, final String referenceInfoIds,
                   final String content, final int type) {
    this.postId = eventId;
    this.userId = userId;
    this.senderId = userId;
    this.referenceIds = referenceInfoIds;
    this.content = content;
    this.type = type;
  }

  /**
   * Reads the pointer "p" for the post id, so "p" must be present. A missing "r" becomes an empty
   * string and a missing "q" becomes type 0.
   */
  private InfoReply(ParseObject object) {
    this(object.getParseObject("p").getObjectId(), object.getString("h"),
        object.has("r") ? object.getString("r") : "", object.getString("d"), object.has("q") ? object.getInt("q") : 0);
    this.id = object.getObjectId();
    this.time = object.getCreatedAt().getTime();
    if (object.has("rc")) {
      count = object.getInt("rc");
    }
  }

  public static InfoReply fromParseObject(ParseObject object) {
    return new InfoReply(object);
  }

  public final ParseObject toParseObject() {
    ParseObject reply = new ParseObject("Reply");
    reply.put("d", content);
    reply.put("h", userId);
    if (referenceIds != null && referenceIds.length() > 0) {
      reply.put("r", referenceIds);
    }
    // Stores the post as a pointer built from postId alone, without fetching it.
    reply.put("p", ParseObject.createWithoutData("Post", postId));
    // A non-empty id makes saving update that existing reply.
    if (id != null && id.length() > 0) {
      reply.setObjectId(id);
    }
    reply.put("q", type);
    // Everyone may read the reply; only its author may change it.
    ParseACL parseACL = new ParseACL();
    parseACL.setPublicReadAccess(true);
    parseACL.setPublicWriteAccess(false);
    parseACL.setWriteAccess(ParseUser.getCurrentUser(), true);
    reply.put("ACL", parseACL);
    return reply;
  }

  /**
   * The indexOf check only skips the split when replyId is absent; the match itself is exact per
   * comma-separated part. For example, with "ab,cd" and "b", indexOf finds "b" but neither part
   * equals it, so the result is false.
   */
  public final boolean referencesId(final String replyId) {
    if (referenceIds != null && referenceIds.length() > 0) {
      if (referenceIds.indexOf(replyId) < 0) {
        return false;
      }
      final String[] parts = referenceIds.split(",");
      for (final String part : parts) {
        if (part.equals(replyId)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int arg1) {
    dest.writeString(postId);
    dest.writeString(userId);
    dest.writeString(referenceIds);
    dest.writeString(content);
    dest.writeString(id);
    dest.writeLong(time);
    dest.writeInt(count);
    dest.writeInt(type);
  }

  @Override
  public boolean equals(Object o) {
    return id.equals(((InfoReply) o).id);
  }

  /**
   * Matches equals, which compares only id.
   */
  @Override
  public int hashCode() {
    return id.hashCode();
  }

  /**
   * Fills a row for reply replyId. When it is cached, the row is bound at once and the avatar
   * comes from BuddyCache. If the buddy is not cached, the avatar is cleared and fetched, and the
   * adapter data is then set again so the row redraws. When the reply is uncached, the row's texts
   * and avatar are cleared first.
   */
  public static void bindReply(final Activity activity, final int type, final InfoViewHolder holder,
                        final String replyId, long time,
                        final DataAdapter listener,
                        final ImageView iconView) {
    if (InfoCache.replies.containsKey(replyId)) {
      final InfoReply reply = InfoCache.replies.get(replyId);
      bindReplyView(activity, holder, reply, null, listener);
      final Buddy buddy = BuddyCache.getBuddy(activity, reply.userId);
      if (buddy != null) {
        buddy.showAvatar(activity, iconView);
      } else {
        holder.avatarView.setImageDrawable(null);
        BuddyCache.loadBuddy(activity, reply.userId, new BuddyCallback() {
          @Override
          public void onBuddy(Buddy buddy) {
            if (buddy != null) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  listener.setData(listener.getData());
                }
              });
            }
          }
        });
      }
    } else {
      holder.contentView.setText("");
      holder.labelView.setText("");
      holder.avatarView.setImageDrawable(null);
      // Only the first bind of an uncached id starts a load. No code here removes ids from
      // pendingIds, so later binds of that id leave the row empty and start no new load. extraView
      // stays hidden until bindReplyView sets it by type.
      if (!pendingIds.contains(replyId)) {
        pendingIds.add(replyId);
        holder.extraView.setVisibility(View.INVISIBLE);
        final InfoLoader loader = new InfoLoader(activity);
        loader.loadReply(replyId, new ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  // On success the reply is cached even if the row has moved on. On failure the
                  // adapter is only refreshed, and because the id stays pending, later binds make
                  // no retry.
                  if (resultCode == 0 && result != null) {
                    InfoReply reply = (InfoReply) result;
                    InfoCache.replies.put(replyId, reply);
                    // the holder may have been rebound while loading
                    if (type == holder.itemType) {
                      // The loader is handed on so that a referenced reply is fetched with the
                      // same InfoLoader.
                      bindReplyView(activity, holder, reply, loader, listener);
                      final Buddy buddy = BuddyCache.getBuddy(activity, reply.userId);
                      if (buddy != null) {
                        buddy.showAvatar(activity, iconView);
                      } else {
                        BuddyCache.loadBuddy(activity, reply.userId, new BuddyCallback() {
                          @Override
                          public void onBuddy(Buddy buddy) {
                            if (buddy != null) {
                              activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                  try {
                                    listener.setData(listener.getData());
                                  } catch (Exception ignore) {
                                  }
                                }
                              });
                            }
                          }
                        });
                      }
                      // Setting the adapter data again redraws the list, which rebinds rows from
                      // the now-filled cache.
                      listener.setData(listener.getData());
                    }
                  } else {
                    listener.setData(listener.getData());
                  }
                } catch (Exception e) {
                  LogUtils.logException("InfoReply", e);
                }
              }
            });
          }

        }

        );
      }
    }
  }

  /**
   * Follows the same cache-then-load flow as bindReply for a post id, without an avatar. A cached
   * post is bound directly, and a loaded post is bound only if the holder still has the requested
   * itemType.
   */
  public static void bindPost(final Activity activity, final int type, final InfoViewHolder holder,
                       final String objectId, long time,
                       final DataAdapter listener) {
    if (InfoCache.posts.containsKey(objectId)) {
      final InfoPost post = InfoCache.posts.get(objectId);
      bindPostView(activity, holder, post);
    } else if (!pendingIds.contains(objectId)) {
      pendingIds.add(objectId);
      new InfoLoader(activity).loadPost(objectId, new ResultCallback() {
        @Override
        public void onResult(int resultCode, Object result) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              try {
                if (resultCode == 0 && result != null) {
                  InfoPost post = (InfoPost) result;
                  new StringBuilder("into bind event item 5! post content:").append(post.detail);
                  InfoCache.posts.put(objectId, post);
                  if (type == holder.itemType) {
                    bindPostView(activity, holder, post);
                    listener.setData(listener.getData());
                  }
                } else {
                  listener.setData(listener.getData());
                }
              } catch (Exception e) {
                LogUtils.logException("InfoReply", e);
              }
            }
          });
        }
      });
    }
  }

  /**
   * Binds a reply that is already loaded: icon and extraView by type, label and formatted content,
   * and a line for the first referenced reply. A null loader makes it create its own when the
   * reference must be fetched.
   */
  static void bindReplyView(final Activity activity, final InfoViewHolder holder,
                            final InfoReply reply, final InfoLoader loader,
                            final DataAdapter listener) {
    // Types 0, 1 and 4 show extraView and types 2 and 3 hide it, each with its own icon; any other
    // type leaves both the icon and extraView as they were.
    int resid = -1;
    switch (reply.type) {
      case 0:
        resid = R.drawable.info_goods_sell;
        holder.extraView.setVisibility(View.VISIBLE);
        break;
      case 1:
        resid = R.drawable.info_goods_buy;
        holder.extraView.setVisibility(View.VISIBLE);
        break;
      case 2:
        resid = R.drawable.info_event_personal;
        holder.extraView.setVisibility(View.INVISIBLE);
        break;
      case 3:
        resid = R.drawable.group_activity;
        holder.extraView.setVisibility(View.INVISIBLE);
        break;
      case 4:
        resid = R.drawable.info_topic;
        holder.extraView.setVisibility(View.VISIBLE);
        break;
    }
    if (resid != -1) {
      UiUtils.setImage(holder.typeIcon, resid, 0);
    }
    holder.labelView.setText(R.string.info_reply_content);
    holder.contentView.setText(AppUtils.formatText(activity, reply.content));

    // A null referenceIds gives null and an empty one splits into a single empty string; both lead
    // to hiding referenceView.
    String referenceId = reply.referenceIds == null ? null : reply.referenceIds.split(",")[0];
    if (referenceId != null && referenceId.length() > 0) {
      // The first id in referenceIds is used as the cache key.
      if (InfoCache.replies.containsKey(referenceId)) {
        final InfoReply reference = InfoCache.replies.get(referenceId);
        holder.referenceView.setText(reference.content);
        holder.referenceView.setVisibility(View.VISIBLE);
      } else {
        // On a miss the reference line is left empty and its visibility unchanged. The callback
        // caches the result, or a placeholder of this reply's type on failure, then refreshes the
        // adapter so the next bind takes the cached branch and shows it.
        final InfoLoader activeLoader = loader == null ? new InfoLoader(activity) : loader;
        holder.referenceView.setText("");
        activeLoader.loadReply(referenceId, new ResultCallback() {

          @Override
          public void onResult(int resultCode, Object result) {
            if (resultCode == 0 && result != null) {
              InfoReply reference = (InfoReply) result;
              InfoCache.replies.put(referenceId, reference);
            } else {
              InfoCache.replies.put(referenceId, createPlaceholder(referenceId, reply.type));
            }
            activity.runOnUiThread(new Runnable() {
              public void run() {
                try {
                  listener.setData(listener.getData());
                  listener.refresh();
                } catch (Exception e) {
                }
              }
            });
          }
        });
      }
    } else {
      holder.referenceView.setVisibility(View.GONE);
    }
  }

  /**
   * Only categories 2 and 3 set an icon. A post row never shows extraView or referenceView, and
   * GONE removes them from layout so rows reused from replies don't keep them.
   */
  static void bindPostView(final Activity activity, final InfoViewHolder holder,
                           final InfoPost post) {

    int resid = -1;
    switch (post.category) {
      case 2:
        resid = R.drawable.info_event_personal;
        break;
      case 3:
        resid = R.drawable.group_activity;
        break;
    }
    if (resid != -1) {
      UiUtils.setImage(holder.typeIcon, resid, 0);
    }
    holder.labelView.setText(R.string.info_invite_content);
    holder.contentView.setText(AppUtils.formatText(activity, post.title));
    holder.extraView.setVisibility(View.GONE);
    holder.referenceView.setVisibility(View.GONE);
  }
}
