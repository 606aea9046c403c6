/*
 * Shows offers as a RecyclerView list that refreshes on a pull-down and loads the next page when
 * the list is scrolled to its end. onCreate wires the paginator, layout manager, adapter, refresh
 * listener and scroll listener, then starts the first load through onRefresh. Every load goes
 * through OfferLoader.loadOffers with the shared loadCallback, whose result stops the spinner,
 * redraws the list and clears isLoading. The isLoading flag is shared with the scroll listener so
 * that loads do not overlap.
 */
package common.utils.dsp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.melrabex.chatroulette.base.ListItemDecoration;
import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.ui.LayoutHelper;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.ActivityHelper;

public class OfferWallActivity extends SwipeActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

	OfferPaginator paginator;
	LinearLayoutManager layoutManager;
	SwipeRefreshLayout refreshLayout;
	OfferAdapter adapter;
	/**
	 * Blocks overlapping scroll loads; set before each load and cleared after its result.
	 */
	boolean isLoading = false;
	
	/**
	 * The refresh path and the scroll path share this one callback, which reaches back into this
	 * activity's fields.
	 */
	final ResultCallback loadCallback = new OfferWallLoadCallback(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutHelper.setContentView(this, R.layout.offer_wall);
		
		paginator = new OfferPaginator(this);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.progressbar);
		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new ListItemDecoration(this));
		
		adapter = new OfferAdapter(this, this);
		recyclerView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(this);
		recyclerView.addOnScrollListener(new OfferWallScrollListener(this));
		// the first page loads as a pull-to-refresh would
		refreshLayout.setRefreshing(true);
		// onRefresh sets isLoading, so scrolling starts no page load while the first page is
		// pending.
		onRefresh();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.offer_wall, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
		// Items not handled here go to the superclass, and the handled cases end with return true.
		default:
			return super.onOptionsItemSelected(item);
		
		case android.R.id.home:
			ActivityHelper.navigateUp(this);
			break;

		case R.id.action_ask:
			// While OfferLoader.askUrl is null, this action does nothing.
			if (OfferLoader.askUrl != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(OfferLoader.askUrl));
	            startActivity(intent);
			}
			break;
		}
		return true;
	}

	@Override
	public final void onRefresh() {
		isLoading = true;
		// The scroll listener makes the same call but passes false as the second boolean, where a
		// refresh passes true.
		OfferLoader.loadOffers(this, true, true, paginator, loadCallback);
	}
}
