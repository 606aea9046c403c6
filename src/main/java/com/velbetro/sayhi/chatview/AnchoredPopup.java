package com.velbetro.sayhi.chatview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dialog.EmojiManager;

import common.utils.AnimationResourceLoader;
import common.utils.AppUtils;

import com.velbetro.sayhi.R;
import org.json.JSONArray;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a floating popup view above a touched view and hands it back for
 * reuse when the touch ends.
 */
public class AnchoredPopup {

    /**
     * Type of the object that receives popup views when they are detached.
     */
    public interface PopupCallback {
        /** Frees what the popup view showed before it is kept for reuse. */
        void recycleFrames(View view, Object holder);
    }

    /**
     * The callback handleTouch takes: it also says what the touched cell shows (outer.owner: the
     * page's smiley pack, outer.item: the cell), so the popup can show the same item enlarged.
     */
    public abstract static class PopupRecycler implements PopupCallback {
        public final Cell outer;

        public PopupRecycler(Page owner, RecyclerView.ViewHolder item) {
            this.outer = new Cell(owner, item);
        }

        void recycle(View view, Object tag) {
            recycleFrames(view, tag);
        }
    }

    /** One touched cell of a smiley page. */
    public static final class Cell {
        public final Page owner;
        public final RecyclerView.ViewHolder item;

        Cell(Page owner, RecyclerView.ViewHolder item) {
            this.owner = owner;
            this.item = item;
        }
    }

    /**
     * A smiley page: built-in faces when names and pluginPackage are null, the recent stamps
     * (entries, newest last) when pluginPackage is "", else the pack's file names.
     */
    public static final class Page {
        public final Context context;
        public final Pack emojiPack;
        public final String pluginPackage;
        public final int offset;

        public Page(Context context, String[] names, JSONArray entries, int count, String pluginPackage, int offset) {
            this.context = context;
            this.emojiPack = new Pack(names, entries, count);
            this.pluginPackage = pluginPackage;
            this.offset = offset;
        }
    }

    /** The items of a smiley page's pack. */
    public static final class Pack {
        public final String[] names;
        public final JSONArray entries;
        public final int count;

        Pack(String[] names, JSONArray entries, int count) {
            this.names = names;
            this.entries = entries;
            this.count = count;
        }
    }
    private final ViewGroup container;
    private final int popupWidth;
    private final int popupHeight;
    private final int marginPx;

    // Transient runtime view states 
    private View recycledView = null;
    private View currentView = null;
    private Object currentTag = null;

    /**
     * marginPx is the 12dp gap kept between the popup's bottom edge and the touched view.
     */
    public AnchoredPopup(Context context, ViewGroup container, int popupWidth, int popupHeight) {
        this.container = container;
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
        this.marginPx = AppUtils.dpToPx(context, 12);
    }

    /**
     * Handles touch events (Down/Up/Cancel) to bind and display the anchored
     * popup above the given view.
     *
     * @param view     the view on which the touch occurred.
     * @param event    the corresponding motion event.
     * @param tag      the tag object associated with the triggered view.
     * @param callback the recycling callback implementation.
     */
    public void handleTouch(final View view, final MotionEvent event, final Object tag, final PopupCallback callback) {
        // Only DOWN, UP and CANCEL are handled; moves and other actions leave the popup as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                   // Starting at -marginPx lifts the popup by the gap before its own height is
                   // subtracted.
                   int top = -marginPx;
                   int left = 0;
                   
                   View current = view;
                   // The view must be a descendant of container, or this walk runs past it. Each
                   // step adds the child's offset within its parent.
                   while (current != container) {
                       // Scroll is subtracted because a scrolled parent shifts its children on
                       // screen by that amount.
                       left += current.getLeft() - current.getScrollX();
                       top += current.getTop() - current.getScrollY();
                       current = (View) current.getParent();
                   }

                   // The popup's bottom ends marginPx above the view. For example, view top 200,
                   // gap 36 and height 100 give top = 200 - 36 - 100 = 64.
                   top -= popupHeight;

                   // Calculate horizontal centering and boundary clamp
                   int emojiWidth = view.getWidth();
                   int screenWidth = container.getWidth();
                   // This centres the popup over the view. For example, left 50, view width 40 and
                   // popup width 100 give 50 + (40 - 100) / 2 = 20.
                   left = left + (emojiWidth - popupWidth) / 2;

                   // Only the horizontal position is clamped to the container; top can still be
                   // negative near the container's top edge.
                   if (left < 0) {
                       left = 0;
                   } else if (left + popupWidth > screenWidth) {
                       left = screenWidth - popupWidth;
                   }

                   // Automatically resolve the layout params type based on the parent container
                   final ViewGroup.MarginLayoutParams lp;
                   // The params type matches the container so that the left and top margins
                   // position the popup.
                   if (container instanceof RelativeLayout) {
                       RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
                       rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                       rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                       // ALIGN_PARENT_START exists only from API 17, so older versions rely on
                       // ALIGN_PARENT_LEFT alone.
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                           rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
                       }
                       rlp.leftMargin = left;
                       rlp.topMargin = top;
                       lp = rlp;
                   } else if (container instanceof FrameLayout) {
                       FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(popupWidth, popupHeight);
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                           flp.gravity = Gravity.TOP | Gravity.START;
                       } else {
                           flp.gravity = Gravity.TOP | Gravity.LEFT;
                       }
                       flp.leftMargin = left;
                       flp.topMargin = top;
                       lp = flp;
                   } else {
                       ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(popupWidth, popupHeight);
                       mlp.topMargin = top;
                       mlp.leftMargin = left;
                       lp = mlp;
                   }

                   // A popup view is reused in this order: the one still shown, then the spare
                   // kept after the last release, and only then a new one.
                   if (currentView == null) {
                       if (recycledView != null) {
                           currentView = recycledView;
                           recycledView = null;
                       } else {
                          // callback must be a PopupRecycler; any other implementation fails this
                          // cast.
                          final PopupRecycler recycler = (PopupRecycler) callback;
                          ImageView img;
                          // The built-in emoji set gets a padded popup background, while plugin
                          // packs get a bare cropped image.
                          if (recycler.outer.owner.emojiPack.names == null && recycler.outer.owner.pluginPackage == null) {
                              img = new ImageView(recycler.outer.owner.context);
                              int pad = AppUtils.dpToPx(recycler.outer.owner.context, 10);
                              int pad2 = AppUtils.dpToPx(recycler.outer.owner.context, 10);
                              // Top padding is half the bottom padding. For example, 10dp at
                              // density 3 gives 30px at the bottom and 15px at the top.
                              img.setPadding(pad2, pad >> 1, pad2, pad);
                              img.setBackgroundResource(R.drawable.smiley_bkg_popup);
                          } else {
                              img = new ImageView(recycler.outer.owner.context);
                              img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                          }
                          currentView = img;
                       }
                    } else {
                      // A second DOWN while a popup is shown detaches it and recycles it with its
                      // old tag before it is rebound.
                      container.removeView(currentView);
                      ((PopupRecycler) callback).recycle(currentView, currentTag);
                  }

                  currentTag = tag;
                  final View out = currentView;
                  final PopupRecycler recycler = (PopupRecycler) callback;
                  // Any failure while binding the image is only logged; the popup is still added
                  // below.
                  try {
                       final int index = recycler.outer.item.getPosition();
                       // Determine the resource source type dynamically
                       if (recycler.outer.owner.emojiPack.names == null && recycler.outer.owner.pluginPackage == null) {
                           // Standard native emojis
                           ((ImageView) out).setImageResource(EmojiManager.drawableIds[recycler.outer.owner.offset + index]);
                       } else if (recycler.outer.owner.pluginPackage.equals("")) {
                           // Animations from the plugin package named by the entry's prefix
                           final ImageView imgAnim = (ImageView) out;
                           // Entries are read from the end. For example, count 50, offset 10 and
                           // index 2 read entry 37.
                           String res = recycler.outer.owner.emojiPack.entries.getString(recycler.outer.owner.emojiPack.count - 1 - (recycler.outer.owner.offset + index));
                           // The text before the first '_' names the plugin package. Entries
                           // without '_' leave the image unchanged.
                           int pos = res.indexOf('_');
                           if (pos > -1) {
                               String gr =  "com.renlevik.plugin." + res.substring(0, pos);
                               AnimationResourceLoader loader = new AnimationResourceLoader(recycler.outer.owner.context, gr);
                               // A null result leaves the image as it was.
                               if (loader.loadJsonStringAsync() != null) {
                                   AnimationDrawable a = loader.getDrawableAnimation(res, true);
                                   if (a != null) {
                                       imgAnim.setImageDrawable(a);
                                       a.start();
                                   }
                               }
                           }
                       } else {
                           // Animations from the selected plugin package
                           final ImageView imgAnim = (ImageView) out;
                           String res = recycler.outer.owner.emojiPack.names[recycler.outer.owner.offset + index];
                           AnimationResourceLoader loader = new AnimationResourceLoader(recycler.outer.owner.context, recycler.outer.owner.pluginPackage);
                           if (loader.loadJsonStringAsync() != null) {
                               AnimationDrawable a = loader.getDrawableAnimation(res, true);
                               if (a != null) {
                                   imgAnim.setImageDrawable(a);
                                   a.start();
                               }
                           }
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

                   container.addView(currentView, lp);
                   // The anchor view is stored as the tag so that UP can check the popup still
                   // belongs to this view.
                   currentView.setTag(view);

                   break;
               case MotionEvent.ACTION_UP:
                   // The click fires only when the popup was shown for this same view, compared by
                   // identity.
                   if (currentView != null && currentView.getTag() == view) {
                        view.performClick();
                    }
                   // fall through
               case MotionEvent.ACTION_CANCEL:
                   // UP and CANCEL both detach the popup and keep it as the single spare for the
                   // next DOWN.
                   if (currentView != null) {
                       // Detach the view, hand it to the callback and keep it for reuse.
                       container.removeView(currentView);
                       ((PopupRecycler) callback).recycle(currentView, currentTag);
                       recycledView = currentView;
                       currentView = null;
                       currentTag = null;
                   }
                   break;
           }
    }
}
