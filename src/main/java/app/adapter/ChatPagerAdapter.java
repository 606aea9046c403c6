/*
 * Supplies the four pages of a tabbed pager and keeps the list adapters those pages show, so a
 * page's fragment can be recreated while its adapter lives on. tabPositions holds a mode for each
 * page. getItem passes that mode to a new fragment as the "chrl.dt" argument, setPrimaryItem
 * reports it to serviceStub when the visible page changes, and updateTabPosition changes it. Three
 * of the adapters are built lazily on first request and then reused. Buddy-list results arrive
 * through statusListener and reach the find list and waterfall adapter on the UI thread through
 * refreshOnUiThread.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import app.dialog.DialogFactory;
import app.ui.widget.BuddyListListener;
import common.utils.AppUtils;
import common.utils.BuddyFinder;
import common.utils.DrawableCache;
import common.utils.Navigator;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.UiWrapper;
import com.velbetro.sayhi.chatview.AdHelper;
import com.velbetro.sayhi.chatview.FindFragment;
import com.velbetro.sayhi.chatview.HotListFragment;
import com.velbetro.sayhi.chatview.MoreFragment;
import com.velbetro.sayhi.viewhelper.RecentFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Built on the first getExploreAdapter call; it is public, so callers can also read or replace
	 * it directly.
	 */
	public MoreFragment.MoreAdapter exploreAdapter;

    /**
     * Built once in the constructor; statusListener and RefreshFindTask call it without a null
     * check.
     */
    BuddyListAdapter findList;

    /**
     * Set only through setCallback and may stay null; each notify on it is guarded by a null
     * check.
     */
    WaterfallAdapter callback;

    private final ChatrouletteNew activity;

    /**
     * The page fragment the pager last made primary, set in setPrimaryItem; updateTabPosition and
     * the list click handlers reach the visible page through it.
     */
    private Fragment currentFragment;

    private final UiWrapper serviceStub;

    /**
     * Null until getContactAdapter first runs; refreshCurrentTab and updateTabPosition skip it
     * while null.
     */
    private ChatListAdapter contactAdapter;

    /**
     * Null until getListAdapter first runs; its click handlers read it back to resolve tapped
     * items.
     */
    private ContactListAdapter listAdapter;

	/**
	 * Page index to mode. SparseIntArray.get returns 0 for a key never stored, so every page
	 * starts in mode 0.
	 */
	private final SparseIntArray tabPositions = new SparseIntArray();

	/**
	 * Handles buddy-list progress codes and logs any exception. Code 0 ends a batch: it may
	 * request a banner ad, refreshes the find list and callback, and turns the refresh indicator
	 * off. Code 19325 refreshes the find list and turns the indicator on. Other codes do nothing.
	 */
	private final BuddyListListener statusListener = new BuddyListListener() {
		@Override
		public void onBuddyList(int waiting, List<Buddy> contacts) {

			try {
				if (waiting == 0) {
					if (!Buddy.hasVipType(ServiceStub.userType)) {
						// An ad is requested only for a user type without VIP, and only when the
						// finder holds exactly 15 buddies; a batch leaving any other count
						// requests none.
						if (BuddyFinder.getInstance(activity).getBuddies().size() == 15) {
							AdHelper.getBannerAd(activity, findList.adListener, 0, true);
						}
					}
					refreshOnUiThread();
					ActivityHelper.setRefreshing(activity, false);
				} else if (waiting == 19325) {
					// Only the adapter notify is posted to the UI thread; the setRefreshing call
					// below runs on the listener's own thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								findList.notifyDataSetChanged();
							} catch (Exception e) {
								Logger.logException("SecPagerAdapter", e);
							}
						}
					});
					ActivityHelper.setRefreshing(activity, true);
				}
			} catch (Exception e) {
				Logger.logException("SecPagerAdapter", e);
			}
		}
	};

    /**
     * The pager works through the activity's support fragment manager, and findList is handed this
     * pager so it can call back into it.
     */
    public ChatPagerAdapter(final ChatrouletteNew chat, final UiWrapper serviceStub) {
        super(chat.getSupportFragmentManager());
        this.activity = chat;
        findList = new BuddyListAdapter(chat, this);
        this.serviceStub = serviceStub;
    }

    /**
     * Posts a RefreshFindTask, so callers on any thread can trigger a refresh of findList and
     * callback.
     */
    public void refreshOnUiThread() {
        activity.runOnUiThread(new RefreshFindTask(this));
    }


    /**
     * Notifies only the adapter behind the page serviceStub reports as current. Page 1 uses the
     * chat-list adapter, page 3 the contact-list adapter, and page 0 picks by sub-tab. Page 2 and
     * any other value do nothing.
     */
    public void refreshCurrentTab() {
        final int tab = serviceStub.getCurrentTab();

        switch (tab) {
            case 1:
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                break;
            case 0:
                final int subTab = serviceStub.getCurrentSubTab();
                // Sub-tabs 3 and 0 both refresh findList, and 0 also starts a search when the
                // finder is empty. Sub-tab 1 refreshes callback, and other sub-tabs do nothing.
                if (subTab == 3) {
                    if (findList != null) {
                        findList.notifyDataSetChanged();
                    }
                } else if (subTab == 0) {
                    if (findList != null) {
                        findList.notifyDataSetChanged();
                    }
                    List<Buddy> list = BuddyFinder.getInstance(activity).getBuddies();
                    // A null or empty buddy list starts findMore with statusListener, so its
                    // results come back through that listener's code-0 branch.
                    if ((list == null) || (list.size() == 0)) {
                       IMWrap.getInstance().findMore(activity, true, statusListener, serviceStub.getHandler());
                    }
                } else if (subTab == 1) {
                    if (callback != null) {
                        callback.notifyDataSetChanged();
                    }
                }
                break;
            case 3:
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * A user click always stores the position but does not push it to the fragment. A change that
     * did not come from a click is pushed to currentFragment. In that case currentFragment must
     * already be the fragment for this page, or the cast fails: FindFragment for 0,
     * RecentFragment for 1, HotListFragment for 3 and up. Page 2 only stores the position.
     */
    public void updateTabPosition(int tab, int position, boolean userClicked) {

        // Example: with mode 2 stored for page 0, a non-click update to 2 falls to the else branch
        // and does nothing. An update to 3 stores 3 and calls FindFragment.showMode(3).
        if (userClicked || position != tabPositions.get(tab)) {
            tabPositions.put(tab, position);
            if (!userClicked) {
                switch (tab) {
                    case 0:
                        ((FindFragment) currentFragment).showMode(position);
                        break;
                    case 1:
                        ((RecentFragment) currentFragment).refreshList();
                        break;
                    case 2:
                        break;
                    default:
                        ((HotListFragment) currentFragment).reload(position);
                        break;

                }
            }
        } else {
            // The position is unchanged and there was no click, so only pages 1 and 3 re-notify
            // their adapters; pages 0 and 2 are left alone.
            switch (tab) {
                case 1:
                    if (contactAdapter != null) {
                        contactAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

	public void setCallback(WaterfallAdapter callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
    public CharSequence getPageTitle(final int position) {
		// Titles are upper-cased with the default locale, so the case rules follow the device
		// language.
		final Locale l = Locale.getDefault();
		switch (position) {
			case 3:
				return activity.getString(R.string.tab_contacts).toUpperCase(l);
			case 1:
				return activity.getString(R.string.tab_buddy).toUpperCase(l);
			case 0:
				return activity.getString(R.string.tab_find).toUpperCase(l);
		}
		return activity.getString(R.string.tab_explore).toUpperCase(l);
	}

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Reference comparison: serviceStub hears about a page only when a different fragment
		// object becomes primary. It gets the page's stored mode with userClicked false, so repeat
		// calls for the same page send nothing.
		if (currentFragment != object) {
			currentFragment = (Fragment) object;
            serviceStub.onTabSelected(position, tabPositions.get(position), false, null);
		}

        super.setPrimaryItem(container, position, object);
    }

	@Override
    public Fragment getItem(int position) {
		// Reading the stored mode lets a recreated fragment reopen in its last mode, or 0 for a
		// page never set.
		final int mode = tabPositions.get(position);
		switch (position) {

			case 3: {
				Fragment f = new HotListFragment();
				Bundle args = new Bundle();
				args.putInt("chrl.dt", mode);
				f.setArguments(args);
				return f;

			}

			case 1: {
				Fragment f = new RecentFragment();
				Bundle args = new Bundle();
				args.putInt("chrl.dt", mode);
				f.setArguments(args);
				return f;
			}

			case 0: {
				Fragment f = new FindFragment();
				Bundle args = new Bundle();
				args.putInt("chrl.dt", mode);
				f.setArguments(args);
				return f;
			}

			// Page 2, and any index not listed, gets a MoreFragment.
			default: {
				Fragment f = new MoreFragment();
				Bundle args = new Bundle();
				args.putInt("chrl.dt", mode);
				f.setArguments(args);
				return f;

			}

		}
	}

	/**
	 * Builds the contact-list adapter once. Both click handlers act only while the current page is
	 * a HotListFragment, and they turn the tapped view into an adapter position through that
	 * fragment's RecyclerView.
	 */
	public ContactListAdapter getListAdapter() {
		if (listAdapter == null) {
			listAdapter = new ContactListAdapter(activity, new View.OnClickListener() {
				@Override
                public void onClick(final View v) {
					if (currentFragment instanceof HotListFragment) {
                        final RecyclerView rv = ((HotListFragment) currentFragment).getRecyclerView();
						final int position = rv.getChildAdapterPosition(v);
						// -1 is RecyclerView.NO_POSITION: the view has no adapter position, so the
						// tap is ignored.
						if (position == -1) {
							return;
						}
						Object o = listAdapter.getItem(position);
						// Rows hold either a Buddy or a Group; any other result, including null,
						// is ignored.
						if (o instanceof Buddy) {
							Navigator.openChat(currentFragment.getActivity(), (Buddy) o);
						} else if (o instanceof Group) {
							Navigator.openGroupChat(currentFragment.getActivity(), (Group) o);
						}
					}
				}
			}, new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					if (currentFragment instanceof HotListFragment) {
						final RecyclerView rv = ((HotListFragment) currentFragment).getRecyclerView();
                        final int position = rv.getChildAdapterPosition(v);
						// Returning true consumes the long press even when no menu is shown.
						if (position == -1) {
							return true;
						}
						Object o = listAdapter.getItem(position);
						if (o instanceof Buddy) {
                            final Buddy b = (Buddy) o;

							// Menu labels double as action keys: the choice is matched back by
							// comparing the chosen label with each string resource. The remove
							// entry is left out for ids that AppUtils.isUserId accepts.
							ArrayList<String> items = new ArrayList<>();
							items.add(activity.getString(R.string.ctx_profile));
							if (!AppUtils.isUserId(b.getId())) {
								items.add(activity.getString(R.string.ctx_remove_from_list));
							}
							items.add(activity.getString(R.string.ctx_add_shortcut));
							items.add(activity.getString(R.string.report_abuse));

							DialogFactory.showListDialog(activity, items, b.getDisplayName(activity),
									b.getSmallAvatar(activity), new DialogInterface.OnClickListener() {
                                        @Override
										public void onClick(final DialogInterface dialog, final int which) {
                                            final String action = items.get(which);
											if (action.equals(activity.getString(R.string.ctx_profile))) {
												Navigator.openBuddyProfile(activity, b);
											} else if (action.equals(activity.getString(R.string.ctx_remove_from_list))) {
                                                final String hiNo = b.getId();
                                                // Ids accepted by isUserId are refused with a toast,
                                                // and no request is sent.
                                                if (AppUtils.isUserId(hiNo)) {
                                                    AppUtils.showToast(activity, R.string.error_can_not_delete_support);
                                                    return;
                                                }
												// The answer comes through notifyTask, whose UI work
												// is posted to the activity's UI thread before any
												// adapter or toast is touched.
												IMWrap.getInstance().fetchBuddyAndCheck(activity, hiNo, new ITaskCallback.Stub() {
                                                    @Override
													public void notifyTask(int ret, String msg) {
                                                        activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (ret == 0) {
                                                                    // The list may have changed since the long press, so
                                                                    // the whole list is refreshed. The result is posted to
                                                                    // the UI thread before the adapter is touched.
                                                                    listAdapter.notifyDataSetChanged();
																} else {
																	AppUtils.showToast(activity, R.string.msg_status_send_failed);
																}
															}
														});
													}
												});
											} else if (action.equals(activity.getString(R.string.ctx_add_shortcut))) {
												ActivityHelper.addBuddyShortcut(activity, b);
                                            } else if (action.equals(activity.getString(R.string.report_abuse))) {
                                                // The buddy id is stored first so it is in place by
                                                // the time the report dialog is shown.
                                                ActivityHelper.setCurrentBuddyId(b.getId());
                                                ActivityHelper.showReportDialog(activity).show();
                                            }

										}
									}

							);

						}
					}
					return true;
				}
			});
		}
		return listAdapter;
    }

    public Fragment getCurrentFragment(){
        return currentFragment;
    }

    public BuddyListAdapter getFindList() {return findList;}

	public BuddyListListener getStatusListener() {
		return statusListener;
	}

    /**
     * Built on first call and reused afterwards; it is the same object as the public
     * exploreAdapter field.
     */
    public MoreFragment.MoreAdapter getExploreAdapter() {
		if(exploreAdapter == null) {
			exploreAdapter = new MoreFragment.MoreAdapter(activity, serviceStub);
		}
		return exploreAdapter;
	}

	/**
	 * Built on first call with the activity and serviceStub, then reused.
	 */
	public ChatListAdapter getContactAdapter() {
		if (contactAdapter == null) {
			contactAdapter = new ChatListAdapter(activity, serviceStub);
		}
		return contactAdapter;
	}

    /** A chat bubble's picture from its file, or null when the file cannot be read. */
    public static Drawable getImageThumbnail(String path) {
        return Drawable.createFromPath(path);
    }

    /** A video bubble: the video's first-frame file with its length in seconds on the sender's side. */
    public static Drawable getVideoThumbnail(Context context, String path, int seconds, boolean sent) {
        // A new DrawableCache is created on each call.
        return new DrawableCache(context).loadVideoDrawable(context, path, seconds, sent);
    }

    /**
     * Returns 0 for a page whose mode was never stored.
     */
    public int getTabPosition(final int tab) {
        return tabPositions.get(tab);
    }

	public WaterfallAdapter getCallback() {
		return callback;
	}

}
