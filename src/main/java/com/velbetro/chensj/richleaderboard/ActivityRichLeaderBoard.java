/*
 * Shows a paged leaderboard, fetched while it holds fewer than 50 entries, as rows of avatar
 * tiles. onCreate clears the shared IMWrap leaderboard list and requests the first page.
 * loadListener then runs on the UI thread after each page: it inserts rows of tiles into
 * listLayout and fills each tile through bindRankItem, which stores the rank index as the tile's
 * view id. onClick reads that id back to open RankIntroDialog for a taken rank, or
 * RankConfirmDialog for a free slot, whose Yes button calls purchaseRank. The broadcast receiver,
 * registered only between onStart and onStop, shows incoming messages and, on a result code of 0,
 * removes the added rows and reloads from the first page.
 */
package com.velbetro.chensj.richleaderboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.widget.ObjectCallback;
import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.chatview.ViewHelper;

import common.customview.PressStateDrawable;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ActivityRichLeaderBoard  extends SwipeActionBarActivity
    implements android.view.View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static Long startTime;
    
	private LayoutInflater inflater;
	
	private RankIntroDialog itemDialog;
	private RankConfirmDialog confirmDialog;
	private RankMessageDialog messageDialog;
	
	/**
	 * Full display width in pixels, read by bindRankItem to size each avatar tile.
	 */
	public int screenWidth;
	/**
	 * Container of tile rows, expected to start with three children: two fixed rows and a final
	 * child that stays last. loadListener uses its child count to tell which pages are already
	 * laid out.
	 */
	private LinearLayout listLayout;
	private Animation fadeInAnimation;
	private View moreButton;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * The user's own number from AppPrefs, compared with entries in onClick to pick the intro
	 * dialog mode.
	 */
	public String selfId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.fadeInAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        
        // The swipe layout is looked up by R.id.progressbar inside the themed layout, and
        // listLayout is then found inside it.
        refreshLayout = (SwipeRefreshLayout) ThemeUtils.inflateThemedLayout(this, R.layout.zrlb_main)
                .findViewById(R.id.progressbar);
        this.listLayout = (LinearLayout) refreshLayout.findViewById(R.id.layout_main);
        ThemeUtils.applyRefreshColors(refreshLayout);
		this.refreshLayout.setOnRefreshListener(this);
		this.selfId = AppPrefs.getHiNo(this);
		this.inflater = this.getLayoutInflater();
		
        startTime = System.currentTimeMillis();
        
        this.itemDialog = new RankIntroDialog(this, R.style.zrlbDialog);
        this.confirmDialog = new RankConfirmDialog(this, R.layout.zrlb_confirm, R.style.zrlbDialog);
        this.messageDialog = new RankMessageDialog(this, R.layout.zrlb_message, R.style.zrlbDialog);
        
        // Clearing the shared list first makes the first page arrive with at most 10 entries, so
        // loadListener takes its first branch while listLayout still has its initial three
        // children.
        IMWrap.getInstance().leaderboard.clear();
        IMWrap.getInstance().fetchMoreLeaderboard(this, this.loadListener);
        
        this.moreButton = this.findViewById(R.id.rlb_main_btn_more);
        // Stays hidden until loadListener sees fewer than 50 entries.
        this.moreButton.setVisibility(View.INVISIBLE);
        this.moreButton.setOnClickListener(this);
    }
    
    /**
     * Turns on the refresh indicator and passes the confirmed amount to IMWrap.fetchLeaderboard.
     * The receiver's result branch turns the indicator off again for codes 0 and 120.
     */
    public void purchaseRank(final int amount) {
	    this.refreshLayout.setRefreshing(true);
	    IMWrap.getInstance().fetchLeaderboard(this, amount);
	}

	// Adds and binds the next rows once a page of the leaderboard has arrived
	private final ObjectCallback loadListener = new ObjectCallback() {

		@Override
		public void onItem(final int ret, final Object item) {
            // All view changes are posted to the UI thread because they touch listLayout and its
            // tiles.
            runOnUiThread(new Runnable() {

				@Override
				public void run() {

				    try {
				        List<ItemBoard> l = IMWrap.getInstance().leaderboard;
				        int listSize = l.size();
				        // The more button reappears after every callback, success or not, while
				        // fewer than 50 entries are loaded; onClick hides it again while a page is
				        // pending.
				        if(listSize < 50) {
				            moreButton.setVisibility(View.VISIBLE);
				        }
				        if (ret == 0) {
				            refreshLayout.setRefreshing(false);
				            listSize = l.size();
				            int childCount = listLayout.getChildCount();
				            // The branch is chosen by how many entries are loaded, and each
				            // childCount check lets a page's rows be added only once, since a
				            // repeated callback for the same size finds more children and adds
				            // nothing. Example: after the second page, 20 entries and 4 children
				            // add two five-tile rows bound to ranks 10–14 and 15–19, leaving 6
				            // children for the third page.
				            if(listSize<=10) {
				                // First page: binds the fixed first row from rank 0 and the second
				                // row from rank 2, then adds one new row starting at rank 5.
				                if(childCount == 3) {
				                    ViewGroup l1 = (ViewGroup) findViewById(R.id.layout_first_row);
				                    for(int i = 0; i < l1.getChildCount() ; ++i) {
				                        bindRankItem(ActivityRichLeaderBoard.this, i,  (ViewGroup) l1.getChildAt(i));
				                    }
				                    ViewGroup l2 = (ViewGroup) findViewById(R.id.layout_second_row);
				                    for(int i = 0; i< l2.getChildCount();++i) {
				                        bindRankItem(ActivityRichLeaderBoard.this, i+2, (ViewGroup) l2.getChildAt(i));
				                    }
				                    ViewGroup l3 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group, null, false);
				                    // Inserting at childCount-1 puts the new row just before
				                    // listLayout's last child, so that child stays at the end.
				                    listLayout.addView(l3, childCount-1);
				                    for(int i = 0; i < l3.getChildCount(); ++i) {
				                        bindRankItem(ActivityRichLeaderBoard.this, i+5,  (ViewGroup) l3.getChildAt(i));
				                    }
				                }
				            }else if(listSize <=20) {
				                if(childCount == 4) {
				                    ViewGroup l1 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group, null, false);
				                    listLayout.addView(l1, childCount-1);
				                    for(int i = 0; i<l1.getChildCount(); ++i) {
				                        bindRankItem(ActivityRichLeaderBoard.this, i+10,  (ViewGroup) l1.getChildAt(i)); 
				                    }
				                    ViewGroup l2 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group,  null, false);
				                    // l1 has already added one child, so index childCount is now
				                    // the slot just before the last child.
				                    listLayout.addView(l2, childCount);
				                    for(int i = 0; i< l2.getChildCount();++i) {
				                        bindRankItem(ActivityRichLeaderBoard.this, i+15,  (ViewGroup) l2.getChildAt(i)); 
				                    }
				                }
				            }else if(listSize <=30) {
				                if(childCount == 6) {
                                    ViewGroup l1 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group, null, false);
                                    listLayout.addView(l1, childCount-1);
                                    for(int i = 0; i<l1.getChildCount(); ++i) {
                                        bindRankItem(ActivityRichLeaderBoard.this, i+20,  (ViewGroup) l1.getChildAt(i)); 
                                    }
                                    ViewGroup l2 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group,  null, false);
                                    listLayout.addView(l2, childCount);
                                    for(int i = 0; i< l2.getChildCount();++i) {
                                        bindRankItem(ActivityRichLeaderBoard.this, i+25,  (ViewGroup) l2.getChildAt(i)); 
                                    }
                                }
				            }else if(listSize<=40) {
				                if(childCount == 8) {
                                    ViewGroup l1 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group, null, false);
                                    listLayout.addView(l1, childCount-1);
                                    for(int i = 0; i<l1.getChildCount(); ++i) {
                                        bindRankItem(ActivityRichLeaderBoard.this, i+30,  (ViewGroup) l1.getChildAt(i)); 
                                    }
                                    ViewGroup l2 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group,  null, false);
                                    listLayout.addView(l2, childCount);
                                    for(int i = 0; i< l2.getChildCount();++i) {
                                        bindRankItem(ActivityRichLeaderBoard.this, i+35,  (ViewGroup) l2.getChildAt(i)); 
                                    }
                                }
				            }else{
				                // Last page: runs only with exactly 10 children, that is, after
				                // four earlier pages, and fills ranks 40–49.
				                if(childCount == 10) {
				                    ViewGroup l1 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group, null, false);
				                    listLayout.addView(l1, childCount-1);
				                    for(int i = 0; i<l1.getChildCount(); ++i) {
                                        bindRankItem(ActivityRichLeaderBoard.this, i+40,  (ViewGroup) l1.getChildAt(i)); 
                                    }
				                    ViewGroup l2 = (ViewGroup) inflater.inflate(R.layout.zrlb_small_group,  null, false);
                                    listLayout.addView(l2, childCount);
                                    for(int i = 0; i< l2.getChildCount();++i) {
                                        bindRankItem(ActivityRichLeaderBoard.this, i+45,  (ViewGroup) l2.getChildAt(i)); 
                                    }
				                }
				            }
						} else {
							refreshLayout.setRefreshing(false);
							// A non-zero result only stops the indicator and is logged.
							Log.e("rlB", "ERROR:" + ret);
						}
					} catch (Exception e) {
						Logger.logException("rlB", e);
					}
				}
			});
		}
	};
	
	/**
	 * Fills the tile for rank index i. The index becomes the tile's view id so onClick can map a
	 * tap back to a list position, the avatar is sized by rank tier, and the image comes from the
	 * memory cache, from the cache-dir file or from an asynchronous load. Indices past the end of
	 * the shared list get the default avatar, and their name text is left unchanged.
	 */
	static void bindRankItem(final ActivityRichLeaderBoard board, int i,
			final ViewGroup vg) {

		try {
			vg.setId(i);
			vg.setOnClickListener(board);
			
			final ImageView avatarImageView = (ImageView) vg.getChildAt(0);
			final TextView nameTv = (TextView) vg.getChildAt(1);
			final int w;
			final int ps7 = AppUtils.dpToPx(board, 7);
			
			// Tile width splits the screen into two, three or five per row after subtracting 7dp
			// per tile. Example: on a 1080px screen where dpToPx(7) is 21, ranks 0–1 get
			// (1080-42)/2 = 519px, ranks 2–4 get (1080-63)/3 = 339px, and later ranks get
			// (1080-105)/5 = 195px.
			if(i < 2) {
			    w = (board.screenWidth - ps7*2)/2;
			}else if(i < 5) {
			    w = (board.screenWidth - ps7*3)/3;
			}else{
			    w = (board.screenWidth - ps7*5)/5;
			}
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
			
		    avatarImageView.setLayoutParams(lp);
			vg.setVisibility(View.VISIBLE);
			vg.startAnimation(board.fadeInAnimation);
			

			// Slots beyond the loaded entries still become visible and clickable but show the
			// default avatar; onClick treats them as free slots.
			if (i >= IMWrap.getInstance().leaderboard.size()) {
				avatarImageView.setImageResource(R.drawable.avatar_unknown_default);

			} else {
			    final ItemBoard item = IMWrap.getInstance().leaderboard.get(i);
			    // true while the entry has no avatar name and the default image is shown
	            boolean b = true;
	            // An avatar name that is null, empty or a single space leaves b true, so the
	            // default image is used.
	            if (item.avatar != null && !item.avatar.equals("")) {
	                if (!item.avatar.equals(" ")) {
	                    b = false;
	                    Bitmap bm = ServiceStub.getCachedBitmap(item.avatar);
	                    if(bm != null) {
	                        avatarImageView.setImageDrawable(new PressStateDrawable(new BitmapDrawable(board.getResources(), bm)));
	                    } else {
	                        // If the bitmap is not in memory, decode the file of the same name
	                        // from AppConfig.cacheDir and cache the result, so later binds skip
	                        // the decode.
	                        final File f = new File(AppConfig.cacheDir, item.avatar);
	                        if (f.exists() && !f.isDirectory()) {

	                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                            try {
	                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
	                                
	                                Bitmap bmp = BitmapFactory.decodeStream(bis);
	                                try {
	                                    bis.close();
	                                } catch (Exception e) {
	                                }
	                                // A file that fails to decode leaves whatever image the view
	                                // already had, because b is already false.
	                                if (bmp != null) {
	                                    ServiceStub.cacheBitmap(item.avatar, bmp);
	                                    avatarImageView.setImageDrawable(new PressStateDrawable(new BitmapDrawable(board.getResources(), bmp)));
	                                }
	                            }catch(Exception e) {
	                                
	                            }finally{
	                                try {
	                                    baos.close();
	                                }catch(Exception e) {
	                                    
	                                }
	                            }
	                        } else {
	                            String by = item.hiNo;
	                            final String item_d = item.avatar;
	                            IMWrap imWrap = IMWrap.getInstance();
	                            // pendingAvatars, keyed by the entry's hiNo, stops a second load
	                            // from starting while that user is in the set. AvatarLoadCallback
	                            // sets the image once the load reports success.
	                            if (!ViewHelper.pendingAvatars.contains(by)) {
	                                ViewHelper.pendingAvatars.add(by);
	                                
	                                Buddy.loadAvatar(board, imWrap, (ImageView) vg.getChildAt(0), item_d, item.avatarType, new AvatarLoadCallback(board, item_d, (ImageView) vg.getChildAt(0)));
	                            }
	                        }
	                        
	                    }
	                }
	            }
	            if (b) {
	                avatarImageView.setImageResource(R.drawable.avatar_unknown_default);
	            }
	            avatarImageView.setVisibility(View.VISIBLE);
				nameTv.setText(item.name);
				// Rank 0 gets the zrich drawable on both sides of its name.
				if(i == 0) {
				    nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zrich, 0, R.drawable.zrich, 0);
				}
			}
		} catch (Exception e) {
			Logger.logException("rlB", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Navigator.finishWithTransition(this,false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens the profile at once when IMWrap already knows the user. Otherwise it fetches the user,
	 * and BuddyProfileCallback opens the profile if the fetch succeeds.
	 */
	public void openBuddy(final String hiNo) {
		final Buddy b = IMWrap.getInstance().getBuddyByHiNo(this, hiNo);
		if (b != null) {
			Navigator.openBuddyProfile(this, b);
		} else {
			IMWrap.getInstance().fetchAndStoreBuddy(this, hiNo, new BuddyProfileCallback(this));
		}
	}

	/**
	 * Reuses the single message dialog, switching its type before each show; this class uses types
	 * 1, 2 and 3.
	 */
	public void showMessage(final int type) {
		this.messageDialog.setMessageType(type);
		this.messageDialog.show();
	}

	// Actions handled by the broadcast receiver
	private final IntentFilter filter;

	{
		// Built in an instance initializer, so the filter exists before onStart registers the
		// receiver.
		final IntentFilter i = new IntentFilter();
		i.addAction("chrl.aem");
		i.addAction("zchrl.rlb.agbi");
		i.addAction("zchrl.rlb.arbl");
		this.filter = i;
	}

	/**
	 * A pull-to-refresh gesture only stops the indicator; reloading happens through the more
	 * button or the receiver.
	 */
	@Override
	public void onRefresh() {
	    this.refreshLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		// Tile ids are rank indices set by bindRankItem, so ids 0–50 are treated as tiles after
		// the more button's id is checked.
		final int vId = v.getId();
		final List<ItemBoard> list = IMWrap.getInstance().leaderboard;
		if(vId == R.id.rlb_main_btn_more) {
			if(list.size() < 50) {
				this.moreButton.setVisibility(View.INVISIBLE);
				IMWrap.getInstance().fetchMoreLeaderboard(this, this.loadListener);
				this.refreshLayout.setRefreshing(true);
			}
		}else if(vId >= 0 && vId <= 50){
			// ranks before the first empty entry are taken
			int count = list.size();
			String temp;
			for (int i = 0; i < list.size(); i++) {
				temp = list.get(i).hiNo;
				if (temp.equals("")) {
					count = i;
					break;
				}
			}
			// Example: with 12 entries where entry 8 has an empty hiNo, count is 8, so taps on 0–7
			// open the intro dialog and taps on 8–50 go to the free-slot branch.
			if (vId < count) {

				final ItemBoard item = list.get(vId);
				// A new intro dialog is made for each tap, so the receiver's showEntry call
				// reaches the dialog for the latest tap.
				itemDialog = new RankIntroDialog(this, R.style.zrlbDialog);

				final String hiNo, avatar, name;
				final long score;
				final int avatarType;
				hiNo = item.hiNo;
				avatar = item.avatar;
				name = item.name;
				score = item.score;
				avatarType = item.avatarType;
				itemDialog.setData(hiNo, avatar, name, score, avatarType, vId);
				final List<ItemBoard> li = IMWrap.getInstance().leaderboard;
				int myRankId = -1;
				for (int j = 0; j < li.size(); ++j) {
					if (li.get(j).hiNo.equals(this.selfId)) {
						myRankId = j;
						break;
					}
				}
				// Mode 1 when the user's own entry ranks above the tapped one (lower index), mode
				// 2 when the tapped entry is the user's own; otherwise the dialog keeps its
				// default mode.
				if (myRankId >= 0 && myRankId < vId) {
					itemDialog.setMode(1);
				} else if (hiNo.equals(this.selfId)) {
					itemDialog.setMode(2);
				}
				itemDialog.show();
				// Requests rank details for the tapped user through IMWrap.
				IMWrap.getInstance().sendRankRequest(this, hiNo);
			} else if (vId <= 50) {
				// free slot: offer to buy it unless the user already ranks higher
				if (!ServiceStub.hiNo.equals("")) {
					int vId1 = -1;
					for (int j = 0; j < list.size(); ++j) {
						if (ServiceStub.hiNo.equals(list.get(j).hiNo)) {
							vId1 = j;
							break;
						}
					}
					// If the user already holds a rank above the tapped slot, message 2 is shown
					// instead of the offer. Not being listed, or being listed at or below the
					// slot, opens the confirm dialog.
					if (vId1 != -1) {
						if (vId1 < vId) {
							showMessage(2);
						} else {
							// A negative amount makes RankConfirmDialog show 100 and send 100 on
							// Yes.
							confirmDialog.setAmount(-42);
							confirmDialog.show();
						}
					} else {
						confirmDialog.setAmount(-42);
						confirmDialog.show();
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Broadcasts are handled only while the activity is started; onStop unregisters this same
		// receiver, so the two calls must stay paired.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				String action = intent.getAction();
				// A string extra is shown as a long message; without it, the int extra is passed
				// to showToast, which defaults to -1.
				if (action.equals("chrl.aem")) {
					int t = intent.getIntExtra("chrl.dt", -1);
					String m = intent.getStringExtra("chrl.dt2");
					if(m != null) {
					    AppUtils.showLongMessage(ActivityRichLeaderBoard.this, m);
					}else{
					    AppUtils.showToast(ActivityRichLeaderBoard.this, t);
					}
				} else if (action.equals("zchrl.rlb.arbl")) {
					// A missing rc reads as 1, which matches neither branch, so the indicator is
					// left as it is.
					int ret = intent.getIntExtra("rc", 1);

					if (ret == 120) {
						refreshLayout.setRefreshing(false);
						showMessage(3);

					} else if (ret == 0) {
						refreshLayout.setRefreshing(false);
						if(intent.hasExtra("chrl.dt3")) {
							showMessage(1);
						}
						// Removing at index 2 drops the inserted five-tile rows, which sit between
						// the two fixed rows and the last child, until the initial three children
						// remain. Clearing the list then lets the refetch run the first-page
						// branch again and rebind the fixed rows.
						while(listLayout.getChildCount()>3) {
						    listLayout.removeViewAt(2);
						}
						IMWrap.getInstance().leaderboard.clear();
						IMWrap.getInstance().fetchMoreLeaderboard(ActivityRichLeaderBoard.this, loadListener);
					}

				} else if (action.equals("zchrl.rlb.agbi")) {
					// The string extra is parsed by RankEntry and shown in the current intro
					// dialog.
					final String dt = intent.getStringExtra("chrl.dt");
					final RankEntry rItem = new RankEntry(dt);
					itemDialog.showEntry(rItem);
				}

			} catch (Exception e) {
				Log.e("rlB", "ERROR in onReceive" + e.getMessage());
				e.printStackTrace();
			}
		}
	};
}
