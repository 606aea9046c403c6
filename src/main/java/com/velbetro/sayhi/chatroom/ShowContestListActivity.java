/*
 * Shows the list of contests in a vertical list inside a SwipeRefreshLayout. Contests are fetched
 * with ContestListCommand on SessionManager.executor into the static contests list, and
 * loadCallback then stops the refresh indicator and redraws the list on the UI thread. A fetch
 * runs when the screen opens and again whenever a scroll state changes with the last item visible
 * and no load in progress; pulling to refresh only hides the indicator.
 */
package com.velbetro.sayhi.chatroom;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.melrabex.chatroulette.listener.ResultListener;
import com.melrabex.chatroulette.net.command.ContestListCommand;
import com.melrabex.chatroulette.structs.Contest;
import com.melrabex.chatroulette.ui.LayoutHelper;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowContestListActivity extends SwipeActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

	
	private RecyclerView recyclerView;
	SwipeRefreshLayout refreshLayout;
	LinearLayoutManager layoutManager;
	ShowContestListAdapter adapter;

	
	
	/**
	 * Static, so contests loaded by one instance remain for the next, and each successful load
	 * replaces them rather than appending to them.
	 */
	static List<Contest> contests;

	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutHelper.setContentView(this, R.layout.show_contest_list);
        
        
        // The refresh layout is found under the id progressbar and serves as the loading
        // indicator.
        this.refreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.progressbar);
        
        
        this.recyclerView = (RecyclerView)this.findViewById(R.id.list);
        
        // layout manager
        this.layoutManager =  new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        // adapter
        this.adapter =  new ShowContestListAdapter(this,this);
        this.recyclerView.setAdapter(adapter);
        
        
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked on each scroll-state change: with 5 items, last visible position 4 meets
                // 5 - 1 and starts a load. Setting loading here blocks repeat triggers until the
                // background run clears it in finally.
                if (!loading  &&  layoutManager.findLastVisibleItemPosition()  >= adapter.getItemCount()  - 1) {
                	loading = true;
                    loadContests(loadCallback);
                }
            }
        });
                 
        
        // Opening the screen always fetches, without setting loading first.
        this.loadContests(loadCallback);
    }
	
	
	boolean loading = false;
	
	final ResultListener loadCallback = new ResultListener(){
		@Override
		public void onResult(int creturn, Object cb) {
			
			// This runs on the executor thread; view updates are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				public final void run() {
					refreshLayout.setRefreshing(false);
				}
			});
			
			// Only success redraws the list; the indicator stops for any code.
			if(creturn == 0){
				// refreshing 
				runOnUiThread(new Runnable() {
					public final void run() {
						try{
							adapter.notifyDataSetChanged();
						} catch (final Exception ce2) {}
					}
				});
			}
		}
	};

	
	/**
	 * Fetches the whole contest list each time; a non-empty result replaces contests, and any
	 * successful command reports 0, even with an empty result. A failed command or an exception
	 * reports nothing to the callback, and loading is cleared in every case.
	 */
	private void loadContests(final ResultListener callback) {
		
		SessionManager.executor.execute(new Runnable() {
				public void run() {
					try {
						int catalogSize = contests == null? 0: contests.size();
						
						final ContestListCommand command = new ContestListCommand();
						
						if (command.execute() == 0) {
							
							// The list is created on the first successful response, even an empty
							// one, so contests stays non-null from then on.
							if(contests == null){
								contests =  new ArrayList<Contest>(); 
							}
							
							final List<Contest> result = 
									command.getResult();
							
							
							final int listSize = result.size();
							
							// Results replace what is already held; the flag is cleared once
							// the load ends.
							if (listSize > 0) {
								contests.clear();
								contests.addAll(result);
								loading= false;
							}
							
							callback.onResult(0,null);
						}
						
					} catch (final Exception e) {
						e.printStackTrace();
					} finally {
						loading = false;
					}
				}
			});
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
				ActivityUtils.finish(this,false);
				ret = true;
				break;
		}
		if(!ret) ret = super.onOptionsItemSelected(item);
		return ret; 
	}
	
	
	@Override
	public final void onRefresh() {
		// Pull-to-refresh only stops the spinner; it does not fetch contests again.
		refreshLayout.setRefreshing(false);
	}

	

	
}
