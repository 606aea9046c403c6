/*
 * Supplies the four home tabs of a ChatrouletteNew activity to a state-saving view pager and keeps
 * an integer mode for each tab. The pager reports the visible tab through setPrimaryItem, which
 * forwards that tab's mode to PagerState. setPageValue stores a new mode and pushes it to the
 * current fragment, while refreshCurrentPage redraws list adapters held by PagerState. The find
 * and explore adapters are taken in the constructor, but the recent and contacts adapters only on
 * the first call of their getters, so refreshes skip those two until then.
 */
package com.renlevik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import app.adapter.BuddyListAdapter;
import app.adapter.ChatListAdapter;
import app.adapter.ContactListAdapter;
import app.ui.widget.BuddyListListener;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.PagerState;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.chatview.FindFragment;
import com.velbetro.sayhi.viewhelper.HotlistFragment;
import com.velbetro.sayhi.viewhelper.MoreFragment;
import com.velbetro.sayhi.viewhelper.RecentFragment;

import common.utils.BuddyFinder;

import java.util.List;
import java.util.Locale;

public class ChatroulettePagerAdapter extends FragmentStatePagerAdapter  {
	
	
	final ChatrouletteNew activity;
	
	/**
	 * Holds the mode for each tab position; SparseIntArray.get returns 0 for a position never set,
	 * so every tab starts in mode 0.
	 */
	private final SparseIntArray pageValues = new SparseIntArray();
	
	private final PagerState pagerState;
	
	/**
	 * Holds the fragment last passed to setPrimaryItem; setPageValue casts it by page number, so
	 * it must be the fragment shown for the page being changed.
	 */
	Fragment currentFragment;
	
	BuddyListAdapter findPageHelper;
	
	ContactListAdapter hotlistPageHelper;
	
	com.velbetro.sayhi.chatview.MoreFragment.MoreAdapter moreFragmentHelper;
	
	private final BuddyListListener listener; 
	
	public ChatroulettePagerAdapter(ChatrouletteNew act, PagerState ps) {
		super(act.getSupportFragmentManager());
		activity = act;
		// The listener wraps this adapter and is passed to findMore in refreshCurrentPage.
		listener = new PageListener(this);
		// the helpers are the newer home pager's adapters
		findPageHelper = ps.getListAdapters().getFindList();
		moreFragmentHelper = ps.getListAdapters().getExploreAdapter();
		pagerState = ps;
	}
	
    // tabs: 0 find, 1 recent, 2 explore, 3 contacts
    @Override
    public Fragment getItem(final int position) {
    	// The tab's stored mode goes to the new fragment, so a fragment the state adapter
    	// recreates starts in the mode last set for its position; position 2 and any unlisted
    	// value yield a MoreFragment.
    	final int v = getPageValue(position);
    	switch(position) {
    		case 0:
    			return FindFragment.newInstance(v);
    		case 1:	
    		     return RecentFragment.newInstance(v);
    		case 3:
    			return HotlistFragment.newInstance(v);
    		default:
    			return MoreFragment.newInstance(v);   		
    	}
    }

    
    public final void refreshOnUiThread() {
    	// Posts a UiRefreshTask for this adapter to the activity's main thread, so background
    	// callers can request a refresh.
    	activity.runOnUiThread(new UiRefreshTask(this));
    }
    
    
    @Override
    public int getCount() {
      return 4;
    }
    
    
    @Override
    public CharSequence getPageTitle(int position) {
		// Titles are uppercased with the default locale; as in getItem, position 2 falls to the
		// default case and gets the explore title.
		final Locale l = Locale.getDefault();
		switch (position) {
			case 3:
				return activity.getString(R.string.tab_contacts).toUpperCase(l);
			case 0:
				return activity.getString(R.string.tab_find).toUpperCase(l);
			case 1:
				return activity.getString(R.string.tab_buddy).toUpperCase(l);
			default:
				return activity.getString(R.string.tab_explore).toUpperCase(l);
		}
    }

    public final BuddyListListener getListener() {
    	return listener;
    }
    
    public final Fragment getCurrentFragment() {
    	return currentFragment;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	// Only a change of primary fragment reports to PagerState, so repeated calls for the same
    	// page during a scroll do not resend the value.
    	if(currentFragment != object) {
    		currentFragment = (Fragment)object;
    		pagerState.setPageValue(position, getPageValue(position), false);
    	}
    	super.setPrimaryItem(container, position, object);
    }
    
    public final void setPageValue(int page, int newValue, boolean onlySave) {
    	// For example, with page 0 stored as 0, setPageValue(0, 2, false) stores 2 and calls
    	// showMode(2); an identical second call finds no change and does nothing for page 0. With
    	// onlySave the value is stored even when unchanged, but no fragment is touched.
    	if(onlySave || newValue != pageValues.get(page)) {
    		pageValues.put(page, newValue);
    		if(!onlySave) {
        	    switch(page) {
	    		    case 0:
	    			    ((FindFragment)currentFragment).showMode(newValue);
	    			    break;
	    		    case 1:	
	    		    	((RecentFragment)currentFragment).refreshList();
	    		    	break;
	    		    case 2:
	    		    	MoreFragment.doNothing();
	    		    	break;
	    			default:
	    				((HotlistFragment)currentFragment).loadHotlist(newValue);
        	    }
    		}
    	} else {
        	    // When the value is unchanged and onlySave is false, only the recent and contacts
        	    // lists are redrawn, and only if their adapters were already fetched through
        	    // getRecentHelper or getHotlistHelper.
        	    switch(page) {
    		    case 1:	
    		    	if(recentPageHelper !=null) {
        		    	recentPageHelper.notifyDataSetChanged();
        		    }
    		    	break;
        	    case 3:
    			    if(hotlistPageHelper != null) {
    		    	    hotlistPageHelper.notifyDataSetChanged();
    			    }
    			    break;
        		    
        	    }
    	}
    }
    
    
     
    public final int getPageValue(int position) {
    	return pageValues.get(position);
    }
      
    /**
     * Filled on first use by getRecentHelper; until then recent-page refreshes are skipped.
     */
    private ChatListAdapter recentPageHelper;
    
    public final BuddyListAdapter getFindHelper() {    	
    	return findPageHelper;
    }

    public final com.velbetro.sayhi.chatview.MoreFragment.MoreAdapter getMoreHelper() {
    	return moreFragmentHelper;
    }
    
    public final ChatListAdapter getRecentHelper() {
  	    if(recentPageHelper==null) {
  	    	recentPageHelper = pagerState.getListAdapters().getContactAdapter();
  	    } 
  	    return recentPageHelper;
    }
    
    
    public final ContactListAdapter getHotlistHelper() {
    	if(hotlistPageHelper == null) {
    		hotlistPageHelper = pagerState.getListAdapters().getListAdapter();
    	}
	    return  hotlistPageHelper;
    }
    
    
    public final void refreshCurrentPage() {   
       // Dispatches on the page PagerState reports, not on currentFragment; page 2 has no branch
       // and refreshes nothing.
       switch(pagerState.getCurrentPage()){
    	   case 0:
    		   int findPageValue = pagerState.getFindPageValue();
    		   // On the find page, the find mode picks the adapter: modes 3, 4 and 0 redraw the
    		   // find list, mode 1 redraws the explore list, and any other mode redraws nothing.
    		   if(findPageValue == 3) {
    			   if(findPageHelper != null) {
    				   findPageHelper.notifyDataSetChanged();
    			   }
    		   } else if(findPageValue == 4) {
    			   if(findPageHelper != null) {
    				   findPageHelper.notifyDataSetChanged();
    			   }
    		   } else if(findPageValue == 0) {
    			   if(findPageHelper != null) {
    				   findPageHelper.notifyDataSetChanged();
    			   }
    			   List<?> cache = BuddyFinder.getInstance(activity).getBuddies();
    			   // In mode 0, an absent or empty buddy cache also starts a findMore request with
    			   // this adapter's listener and the main controller's handler.
    			   if(cache == null || cache.size() == 0) {
    				   IMWrap.getInstance().findMore(activity, true, listener, activity.getMainController().getHandler());
    			   }
    		   } else if (findPageValue == 1) {
    			   if(moreFragmentHelper != null) {
    				   moreFragmentHelper.notifyDataSetChanged();
    			   }
    		   } 
    		   break;
    	   case 1:
    		   if(recentPageHelper!=null) {
    		    	recentPageHelper.notifyDataSetChanged();
    		   }
    		   break;
    	   case 3:
    		   if(hotlistPageHelper != null) {
    			   hotlistPageHelper.notifyDataSetChanged();
    		   }
    		   break;
       }    	
    }
    
}
