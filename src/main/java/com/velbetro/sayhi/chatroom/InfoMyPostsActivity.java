/*
 * Shows the current user's own info posts or replies in one ListView backed by MyPostsAdapter,
 * switching between the two with the showPosts flag that the options menu sets. The adapter's
 * items are InfoPost objects in posts mode and InfoReply objects in replies mode, so item clicks,
 * the context menu and paging all branch on that flag before casting. Pull-to-refresh, scrolling
 * near the end of the list and successful child-activity results all ask the adapter to load the
 * list currently shown. The activity also reads the shared AppData.myPosts and AppData.myReplies
 * lists to decide on the empty-state button and on the first replies load.
 */
package com.velbetro.sayhi.chatroom;

import android.content.Intent;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.data.remote.InfoLoader;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppData;
import com.velbetro.sayhi.ChatMedia;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.ActivityHelper;
import app.util.Logger;
import common.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoMyPostsActivity extends SwipeActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
	
	SwipeRefreshLayout swipeRefresh;
	
	/**
	 * Last values reported by onScroll, kept so onScrollStateChanged can tell whether the end of
	 * the list is in view.
	 */
	private int scrollFirstVisible, scrollVisibleCount;
	private ListView listView;
	View createPostButton;
	
	InfoLoader loader;
	/**
	 * True means adapter items are InfoPost, false means InfoReply; every cast of adapter.getItem
	 * in this class depends on it.
	 */
	boolean showPosts=true;
	
	MyPostsAdapter adapter;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new InfoLoader(this);
		
		final View v = ThemeUtils.setContentLayout(this, R.layout.info_my_posts);
		getSupportActionBar().setTitle(R.string.my_posts);
		swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.progressbar);
		swipeRefresh.setOnRefreshListener(this);
		ThemeUtils.applyRefreshColors(swipeRefresh);

		this.createPostButton = findViewById(R.id.bt_create_post);
		this.createPostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View arg0) {
				CategoryStore.startNewPost(InfoMyPostsActivity.this);
			}
		});
		this.listView = (ListView) v.findViewById(R.id.list);
		ThemeUtils.applySelectorTint(listView);
		// Registering the list and setting this activity as its listener makes long-pressing a row
		// call onCreateContextMenu below.
		this.registerForContextMenu(this.listView);
		this.listView.setOnCreateContextMenuListener(this);
		this.listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(showPosts){
							ChatMedia.openInfoPost(InfoMyPostsActivity.this,
									(InfoPost) adapter.getItem(position));
						}
						else{
							// A reply carries only its postId, so the full post is fetched before
							// opening; value 0 with data means success, and a String result is
							// shown as a toast.
							final InfoReply r = (InfoReply) adapter
									.getItem(position);
							loader.loadPost(r.postId,new ResultCallback() {
										@Override
										public void onResult(int value, Object data) {

											if (value == 0 && data != null) {
												ChatMedia.openInfoPost(InfoMyPostsActivity.this, (InfoPost) data);
											} else {
												if (data != null && data instanceof String)
													UiUtils.showToast(InfoMyPostsActivity.this, (String) data);

											}
										}
									});

						}
						

					}
				});

		// The adapter receives this activity and later reaches its fields, such as swipeRefresh
		// and loader, as the delete path shows.
		adapter=new MyPostsAdapter(this, this);
		listView.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.info_my_posts, menu);
		ThemeUtils.tintMenuIcons(menu);
		
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean rt = true;
		switch (item.getItemId()) {
			case android.R.id.home: {
				ActivityHelper.finishActivity(InfoMyPostsActivity.this,false);
				break;
			}
			case R.id.menu_info_new_post: {
				CategoryStore.startNewPost(this);
				break;
			}
			case R.id.menu_info_my_posts:{
				item.setChecked(true);
				this.showPosts=true;
				adapter.notifyDataSetChanged();
				getSupportActionBar().setTitle(R.string.my_posts);
				// The create-post button is shown again only when the posts list is missing or
				// empty; switching to replies always hides it.
				if (AppData.myPosts == null
						|| AppData.myPosts.size() == 0) {
					createPostButton.setVisibility(View.VISIBLE);
				}

				break;
			}
			case R.id.menu_info_my_replies:{
				item.setChecked(true);
				this.showPosts=false;
				createPostButton.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				getSupportActionBar().setTitle(R.string.my_replies);
				// The first switch fetches 10 replies from offset 0 into a new AppData.myReplies;
				// later switches find the list non-null and reload through the adapter with the
				// spinner on.
				if(AppData.myReplies==null){
					loader.loadMyReplies(0, 10,
							new ResultCallback() {
								@Override
								public void onResult(
										final int value, final Object data) {
									if (value == 0) {
										// The shared list is rebuilt on the UI thread because the
										// adapter reads it there.
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												try {
													AppData.myReplies = new ArrayList<InfoReply>();
													@SuppressWarnings("unchecked")
													List<InfoReply> replies = (List<InfoReply>) data;
													// An empty result still leaves myReplies as an
													// empty, non-null list, so the next switch takes the
													// adapter reload branch.
													if (replies.size() > 0) {
														AppData.myReplies.addAll(replies);
														adapter
																.notifyDataSetChanged();
													}
												} catch (Exception e) {
													Logger.logException("MyPostsAct", e);
												}
											}
										});
									}
								}
							});
				}
				else{
					swipeRefresh.setRefreshing(true);
					adapter.loadReplies(true);
				}
				break;
			}
			default:
				rt = super.onOptionsItemSelected(item);
		}
		return rt;
	}
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
			final View v, final ContextMenu.ContextMenuInfo menuInfo) {

		try {
			// Replies get no context menu; posts get a header with the post title and a delete
			// entry.
			if(this.showPosts){
				final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				if (info.position >= 0) {
					final InfoPost post = (InfoPost)adapter.getItem(info.position);
					final View headerView = this.getLayoutInflater().inflate(R.layout.sub_header_view, null);
					((TextView) headerView.findViewById(android.R.id.title)).setText(post.title);

					menu.setHeaderView(headerView);
					// 15 is the "delete post" context menu item
					menu.add(Menu.NONE, 15, Menu.NONE, R.string.delete);
				}
			}
		} catch (final Exception e) {
			Logger.logException("MyPostsAct", e);
		}
	}
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		try {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Id 15 is acted on only in posts mode, where the item at info.position is an
			// InfoPost.
			if(this.showPosts){
				switch (item.getItemId()) {
	            	case 15: {
	            		final InfoPost post = (InfoPost) adapter.getItem(info.position);
						final MyPostsAdapter postsAdapter = this.adapter;
						// The spinner is turned on before the request; DeletePostCallback receives
						// the adapter and the post to handle the outcome.
						postsAdapter.activity.swipeRefresh.setRefreshing(true);
						postsAdapter.activity.loader.deletePost(post,
								new MyPostsAdapter.DeletePostCallback(postsAdapter, post));
						break;
	            	}
	                default:
	                    break;
	            }
			}
		} catch (final Exception e) {
			Logger.logException("MyPostsAct", e);
		}

		return true;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.scrollFirstVisible = firstVisibleItem;
		this.scrollVisibleCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, first visible 12 and 8 visible give 20, which reaches 21 items minus 1, so
		// the next page is requested with false. The check runs on every scroll state change, not
		// only when scrolling stops.
		if ((this.scrollFirstVisible + this.scrollVisibleCount) >= (adapter
				.getCount() - 1)) {
			if(this.showPosts){
				adapter.loadPosts(false);
			}
			else
				adapter.loadReplies(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		new StringBuilder("!!!!!!!!!!!!!!!!!!!!resultCode:").append(resultCode).append(" requestCode:").append(requestCode);
		
		// 1213 is the request code used below to start InfoTopicActivity; on RESULT_OK the caller
		// gets result 1, the button is hidden and the shown list is reloaded.
		if (requestCode == 1213
				|| requestCode == 1511) {

			if (resultCode == RESULT_OK) {
				setResult(1);
				this.createPostButton.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(true);
				
					if(this.showPosts){
						adapter.loadPosts(true);
					}
					else  adapter.loadReplies(true);
				
				adapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == 1513 && resultCode == RESULT_OK) {
	         // The returned index selects an entry of the info_topic_type array, whose text is
	         // passed on to InfoTopicActivity under the same key.
	         int weit=data.getIntExtra("chrl.dt", -1);
	         String  c=getResources().getStringArray (R.array.info_topic_type)[weit];
	         Intent intent = new Intent(this, InfoTopicActivity.class);
	         intent.putExtra("chrl.dt", c);

		     this.startActivityForResult(intent, 1213);
		}
		

	}

	@Override
	public final void onRefresh() {

			// Reloads whichever list is shown, with the same true flag used after a successful
			// child result.
			if(showPosts)
				adapter.loadPosts(true);	
		    else adapter.loadReplies(true);	
	}

}
