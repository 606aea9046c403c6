/*
 * Shows one contest: a header with its description and banner above a two-column staggered grid of
 * its entries, plus a sign-up button that opens ShowContestApplyActivity with the same contest
 * extra. Entries are fetched a page at a time on SessionManager.executor. Each entry is stored in
 * ContestHelper.entries by id, and its id is appended to the static contestIds, which the click
 * handler indexes by adapter position. Those ids outlive the activity and are kept when the same
 * contest is reopened, so the first load can skip the network. Every load result goes through
 * loadCallback, which refreshes the grid on the UI thread.
 */
package com.velbetro.sayhi.chatroom;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.listener.LoadMoreListener;
import com.melrabex.chatroulette.listener.ResultListener;
import com.melrabex.chatroulette.net.command.ContestEntriesCommand;
import com.melrabex.chatroulette.structs.Contest;
import com.melrabex.chatroulette.structs.ContestEntry;
import com.melrabex.chatroulette.ui.LayoutHelper;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.HeaderDecoration;
import common.utils.ActivityUtils;
import common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowContestActivity extends SwipeActionBarActivity implements View.OnClickListener{

	/**
	 * UI Field
	 * 
	 * */
	RecyclerView recyclerView;
	StaggeredGridLayoutManager layoutManager;
	

	
	/**
	 * Adapter
	 * 
	 * */
	ShowContestAdapter adapter;
	
	

	/**
	 * Data
	 * 
	 * */
    static final int[] visiblePositions = new int[2];
    
    
    /**
     * Measured once per process in onCreate and kept for later instances; 0 means not yet
     * measured.
     */
    static int screenWidth; 
    
    Contest contest;
    

    /**
     * Entry ids of the contest named in contestIdsOwner, in load order, shared by all instances;
     * null until a first non-empty page arrives, or again after a different contest is opened.
     */
    static List<String> contestIds;

    /** Id of the contest whose ids contestIds holds. */
    static String contestIdsOwner;



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(screenWidth == 0){
        	screenWidth = DeviceUtils.getScreenWidth(this);
        }
        
        LayoutHelper.setContentView(this, R.layout.show_contest);
        
        
        this.findViewById(R.id.bt_signup).setOnClickListener(this);
        
        
        contest = Contest.parse(getIntent().getStringExtra("chrl.dt"));
        
        // Cached ids from another contest are dropped, e.g. ids held for contest 7 when contest 9
        // opens, so the initial load requests afresh instead of reusing the wrong contest's
        // entries.
        if(contestIds != null && !String.valueOf(contest.id).equals(contestIdsOwner)){
        	contestIds = null;
        }
        contestIdsOwner = String.valueOf(contest.id);
        
        
        getSupportActionBar().setTitle(contest.title);
        
        
        
        this.recyclerView = (RecyclerView)this.findViewById(R.id.list);
        
        
        View headerView = this.getLayoutInflater().inflate(R.layout.show_contest_header, null, false);
        
        final TextView tvDescription = (TextView)headerView.findViewById(R.id.tv_description); 
		
        final ImageView ivBanner = (ImageView)headerView.findViewById(R.id.iv_banner);
        
        
        tvDescription.setText(contest.description);
        
        contest.loadBanner(this, ivBanner,true);
        
        
        
        
        // layout manager
        this.layoutManager =  new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.layoutManager.invalidateSpanAssignments();
        this.recyclerView.setLayoutManager(layoutManager);
        
        // The header is added as a decoration, not as an adapter item, so adapter position n
        // matches contestIds index n, which onClick relies on.
        this.recyclerView.addItemDecoration(new HeaderDecoration(headerView));

        // adapter
        this.adapter =  new ShowContestAdapter(this,this);
        this.recyclerView.setAdapter(adapter);
        
        this.recyclerView.addOnScrollListener(new LoadMoreListener(){
    		@Override
    		public final void onLoadMore(){
    			super.onLoadMore();
    			// Scroll-triggered loads pass false, so they always go through the network checks
    			// and request the next page instead of reusing the cache.
    			loadContests(false, loadCallback);
    		}
    	});
        
        
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                
            	/**
            	 * Redraw the content of every visible item.
            	 * 
            	 * */
                layoutManager.findFirstVisibleItemPositions(visiblePositions);
                
                // Each of the two spans reports its own first and last visible item, so the range
                // runs from the smallest first to the largest last; e.g. firsts {4,5} and lasts
                // {9,10} give 4..10. The two-slot array matches the span count of 2 and is reused
                // for both calls.
                int min = Math.min(visiblePositions[0], visiblePositions[1]);

                layoutManager.findLastVisibleItemPositions(visiblePositions);
                int max   = Math.max(visiblePositions[0], visiblePositions[1]);
                

                while(min <= max){
                    // Positions without a laid-out holder return null and are skipped; the cast
                    // expects every holder in this grid to be a ContestEntryViewHolder.
                    ContestEntryViewHolder holder = (ContestEntryViewHolder)recyclerView.findViewHolderForAdapterPosition(min);
                    if(holder != null && holder.contentView != null){
                        holder.contentView.invalidate();
                    }
                    min++;
                }
                
            }

        });
        // load contests
        this.loadContests(true, loadCallback);
    }
	
	
	
	
	
	
	/**
	 * Runs on the executor thread for fetched pages but synchronously inside loadContests for the
	 * cached and early-exit cases; only code 0 refreshes, and other codes are dropped without any
	 * message.
	 */
	protected final ResultListener loadCallback = new ResultListener(){
		
		@Override
		public void onResult(final int creturn, Object cb) {
			try{
				if(adapter == null) return;
				runOnUiThread(new Runnable() {
					public final void run() {
						try{
							if(creturn == 0){
								adapter.notifyDataSetChanged();
							}
						} catch (final Exception ce2) {}
					}
				});
			} catch (final Exception ce) {}
		}
		
	};
	
	
	
	
	/**
	 * Prevents overlapping requests; it is set before a request is queued and cleared on a failed
	 * command, an exception or a page with entries.
	 */
	boolean loading = false;
	
	/**
	 * With forceLoading true and ids already held, it reports 0 at once and makes no request;
	 * otherwise it checks network and login, reporting a non-zero code to callback for either
	 * failure, then requests the next page unless one is already in flight.
	 */
	final void loadContests(boolean forceLoading , final ResultListener callback) {
		
		if(forceLoading && contestIds!=null){
			callback.onResult(0,null);
			return;
		}
		
		
		if (!DeviceUtils.isNetworkAvailable(this)){
			// network unavailable
			callback.onResult(19235,null);
			return;
		}
		
		if (!SessionManager.isLoggedIn()) {
			// not logged in
			callback.onResult(103, null);
			return;
		}
		
		// A load already running makes this call return without notifying the callback.
		if(loading) return;
		loading = true;
		
		
		SessionManager.executor.execute(new Runnable() {
			public void run() {
				try {
					// The count of ids already held goes to the command with the contest id, 0 on
					// the first load, so each call asks based on how many entries are loaded.
					int size  = contestIds == null? 0: contestIds.size();
					
					final ContestEntriesCommand command = new ContestEntriesCommand(contest.id, size);
					
					if (command.execute() == 0) {
						final List<ContestEntry> list = command.getResult();
						final int listSize = list.size();
						
						if (listSize > 0) {
							
							if(contestIds == null){
								contestIds = new ArrayList<String>();
							}
							
							int i = 0;
							while(i < listSize){
								ContestEntry contest = list.get(i);
								
								// Entries are shared with other code through
								// ContestHelper.entries, keyed by entry id.
								ContestHelper.entries.put(contest.id,contest);
								
								contestIds.add(contest.id);
								 
								i ++;
							}
							
							// Of successful pages, only one with at least one entry clears the flag.
							loading= false;
						}			
						// Reported on the executor thread, even for an empty page; loadCallback
						// posts the redraw to the UI thread.
						callback.onResult(0,null);
					} else {
						loading = false;
					}
					
				} catch (final Exception e) {
					loading = false;
					e.printStackTrace();
				}
			}
		});
	
	}
	
	
	
	
	
	

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.bt_signup:
			// The raw contest extra is forwarded unchanged, so the apply screen parses the same
			// contest.
			startActivity(new Intent(this, ShowContestApplyActivity.class).putExtra("chrl.dt", getIntent().getStringExtra("chrl.dt")));
			break;
		default:
			// an entry's row: its show opens
			final int position = recyclerView.getChildAdapterPosition(v);
			if (position != RecyclerView.NO_POSITION) {
				ShowWrap.startShowVideoActivity(this, ContestHelper.entries.get(contestIds.get(position)).id);
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation finishes through ActivityUtils and consumes the event; other items
				// fall through to the superclass.
				ActivityUtils.finish(this,false);
				ret = true;
				break;
		}
		if(!ret) ret = super.onOptionsItemSelected(item);
		return ret; 
	}
	
	
	
	
}
