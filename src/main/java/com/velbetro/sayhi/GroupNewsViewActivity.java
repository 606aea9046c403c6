/*
 * Shows one group news item that arrives with its group in the launching intent, then redraws it
 * when IMWrap returns a cached copy. showNews fills in the description, type label, time and
 * distance rows, loads the member list for active items through MembersCallback, and then calls
 * refreshMenu to set which menu items are visible for the current user. Each menu action sends a
 * request through IMWrap with a callback object. On status 0 the callback moves to the UI thread,
 * changes the shared news object, stores it as the activity result under "chrl.dt" and redraws
 * through showNews. The static loadedGroupIds set is shared by all instances and decides whether a
 * member fetch is forced.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.BuddyListCallback;

import app.util.UrlBuilder;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.melrabex.chatroulette.structs.GroupNews;
import com.melrabex.chatroulette.structs.MyLocation;

import common.utils.AppUtils;
import common.utils.LocationUtils;
import common.utils.Navigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupNewsViewActivity extends SwipeActionBarActivity 
implements View.OnClickListener{

	/**
	 * Holds the ids of groups whose member list has loaded successfully in this process; because
	 * it is static it outlives the activity, and showNews passes false as the fetch flag for any
	 * id found here.
	 */
	static final HashSet<String> loadedGroupIds = new HashSet<String>();

	ListView listView;

	Group group;
	
    private GroupNews news;
    
    /**
     * Set only in onCreateOptionsMenu; refreshMenu returns early while it is null, which is the
     * case when showNews runs from onCreate before the menu exists.
     */
    private Menu menu;
    
    
	@Override
	public void onClick(View item){
		// showNews attaches this listener to the location row only when the news location is
		// non-null, so getLocation is set whenever this case runs.
		switch (item.getId()) {
		case android.R.id.button3:
			ActivityHelper.viewLocation(this, news.getLocation());
			break;
		}
	}
	
	
	/**
	 * Recomputes the join, quit and remove items from the current news and the user's id; it is
	 * called both after showNews and after the menu is created, because either one can happen
	 * first.
	 */
	private void refreshMenu(){
		final Menu menu = this.menu;
		if(menu==null) return;
		
		final String myId = IMWrap.getInstance().getMyHiNo();
		final GroupNews news = this.news;
		
		// join quit items
		if(!news.isStatusActive()){
			UrlBuilder.setMenuItemsVisible(menu, 
					R.id.menu_group_news_join_activity, false, R.id.menu_group_news_quit_activity, false);
		}else if(news.getOwner().equals(myId)){
			UrlBuilder.setMenuItemsVisible(menu, 
					R.id.menu_group_news_join_activity, false, R.id.menu_group_news_quit_activity, false);
		}
		else if(news.getMembers().indexOf(myId)!=-1){
			UrlBuilder.setMenuItemsVisible(menu, 
					R.id.menu_group_news_join_activity, false, R.id.menu_group_news_quit_activity, true);
		}
		else{
			UrlBuilder.setMenuItemsVisible(menu, R.id.menu_group_news_quit_activity, false, 
					R.id.menu_group_news_join_activity, true);
		}
		
			
		// Remove is offered when group.hasHandle or group.isAdmin is true for the user, whatever
		// the join or quit state is.
		if(group.hasHandle(myId) || group.isAdmin(myId)){
			menu.findItem(R.id.menu_group_news_remove).setVisible(true);
		}
		else menu.findItem(R.id.menu_group_news_remove).setVisible(false);
		
	}
	
	
	/**
	 * Runs several times on one activity: from onCreate with the intent copy, when the cached copy
	 * arrives, and after join, quit or tell-members succeeds; each run replaces this.news.
	 */
	public void showNews(final GroupNews news){
		this.news = news;
		if(news.isStatusActive()){
			listView = (ListView) findViewById(android.R.id.list);
			final ArrayList<String> members = this.news.getMembers();
			// Forces a fetch only the first time this group's members are asked for in this
			// process; MembersCallback adds the id after a successful load.
			final boolean bFetch = !loadedGroupIds.contains(group.getGroupId());
			IMWrap.getInstance().fetchBuddyList(
					this, members, new MembersCallback(this), bFetch);
		}
		
		((TextView)findViewById(android.R.id.text1)).setText(this.news.getDescription());

		((TextView)findViewById(android.R.id.text2)).setText(news.isStatusActive() 
				? getString(R.string.group_activity_intro) : getString(R.string.group_announcement));
		
		if(this.news.isStatusActive()){
			((TextView)(((ViewGroup)findViewById(android.R.id.button2)).getChildAt(1))).setText(
					DateUtils.formatDateTime(this, this.news.getStatusTime(),
							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));

			final View view = findViewById(android.R.id.button3);
			TextView tv = (TextView) ((ViewGroup)view).getChildAt(1);

			final MyLocation newsLocation = this.news.getLocation();
			final MyLocation myLocation = IMWrap.getInstance().getMyLocation();

			// A distance needs both locations. When the news has no location or an empty one, the
			// row shows "not specified"; when only the user's own location is missing or empty, it
			// shows a clickable view-on-map label.
			if(newsLocation==null || myLocation==null || myLocation.isEmpty()){
				
				if(newsLocation==null || newsLocation.isEmpty()){
					tv.setText(getString(R.string.not_specified));
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}else{
					tv.setText(getString(R.string.ctx_view_on_map));
					view.setOnClickListener(this);
				}
				
			}
			else{
				// Starts empty so that an exception inside formatDistance, which is swallowed,
				// leads to the "not specified" branch in the same way an empty result does.
				String dist ="";
				try {
					dist = LocationUtils.formatDistance(
							myLocation.latitude, 
							myLocation.longitude, 
							newsLocation.latitude, 
							newsLocation.longitude);
				} catch (Exception e1) {}
				if(dist.length()==0){
					tv.setText(getString(R.string.not_specified));
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				else{
					tv.setText(dist);
					view.setOnClickListener(this);
				}
			}
		}
		else{
			// remove member list
			final ViewGroup holder = (ViewGroup) ((TextView)findViewById(android.R.id.text2)).getParent();
			final int childCount = holder.getChildCount();
			for(int i=3;i<childCount;++i){
				holder.getChildAt(i).setVisibility(View.GONE);
			}
		}
		
		
		// Menu visibility depends on the news that was just set, so it is recomputed at the end of
		// every call.
		refreshMenu();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		ThemeUtils.inflateThemedLayout(this, R.layout.group_news_view);

		final Intent i = getIntent();

		final GroupNews news;
		
		// "chrl.dt" carries the group and "chrl.dt2" the news; the result intents built further
		// down reuse the "chrl.dt" key for the news.
		group = (Group)i.getParcelableExtra("chrl.dt");
		news = (GroupNews)i.getParcelableExtra("chrl.dt2");
		
		// Draws the intent copy at once. When the cached copy arrives with status 0, its text is
		// parsed into a new GroupNews and the screen is redrawn on the UI thread; parse errors are
		// ignored, so the intent copy stays on screen.
		showNews(news);
	
		
		IMWrap.getInstance().fetchNewsCached(this, news.getId(), new ITaskCallback.Stub() {
			@Override
			public void notifyTask(int status, final String text) {
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						try{
							if(status==0){
								final GroupNews news = new GroupNews(text);
								showNews(news);
							}
						}catch (Exception e) {}
					}
				});
			}
		}, false);

	}

	/**
	 * On status 0, records the group as loaded, builds an adapter and posts a SetAdapterTask, so
	 * that the ListView is only touched on the UI thread; any other status leaves the list empty.
	 */
	class MembersCallback implements BuddyListCallback{
	
		final GroupNewsViewActivity activity;
		
		MembersCallback(GroupNewsViewActivity activity){
			this.activity = activity;
		}

		@Override
		public void onBuddyListLoaded(int status, List<Buddy> list) {
			if(status!=0) return;

			// add newly loaded
			loadedGroupIds.add(activity.group.getGroupId());

			BuddyAdapter adapter = activity.new BuddyAdapter(activity, list);
			activity.runOnUiThread(new SetAdapterTask(this, adapter));
		}


		/**
		 * Installs the adapter and a click listener that opens the tapped member's profile,
		 * finding the buddy by position in this same adapter.
		 */
		class SetAdapterTask implements Runnable{
			final MembersCallback callback;
			final BuddyAdapter adapter;

			SetAdapterTask(MembersCallback callback, BuddyAdapter adapter){
				this.callback = callback;
				this.adapter = adapter;
			}

			@Override
			public void run(){
				try{
					callback.activity.listView.setAdapter(adapter);
					callback.activity.listView.setOnItemClickListener(new MemberClickListener(this));
				}catch (Exception e) {}
			}


			class MemberClickListener implements AdapterView.OnItemClickListener{
				final SetAdapterTask task;

				MemberClickListener(SetAdapterTask task){
					this.task = task;
				}

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int pos, 
						final long id) {
					Navigator.openBuddyProfile(
							task.callback.activity, task.adapter.getBuddy(pos));
				}

			}
		}

	}

	/**
	 * Each row is a single TextView showing the buddy's account name and avatar, tagged with the
	 * buddy id.
	 */
	class BuddyAdapter extends BaseAdapter{

		private final List<Buddy> buddies;

		private final AppCompatActivity activity;

		private final IMWrap manager;

		public BuddyAdapter(AppCompatActivity activity, List<Buddy> list){
			buddies = list;
			this.activity = activity;
			manager = IMWrap.getInstance();
		}

		public Buddy getBuddy(int position){
			return buddies.get(position);
		}

		@Override
		public int getCount() {
			return buddies.size();
		}

		@Override
		public Object getItem(final int position) {
			return buddies.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			TextView view;

			// Recycled rows are reused as they are, so the text, tag and avatar below are set
			// again for every position.
			if (convertView == null) { 
				view = (TextView) getLayoutInflater().inflate(R.layout.group_sub_news_member, null);
			} else {
				view = (TextView)convertView;
			}

			final Buddy buddy = buddies.get(position);
			view.setTag(buddy.getId());
			view.setText(buddy.getAccountName());

			buddy.showAvatarInText(activity, view, manager);

			return view;
		}
	}
	
	
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu){
        getMenuInflater().inflate(R.menu.popup_group_news_view, menu);
        ThemeUtils.tintMenuIcons(menu);
        this.menu = menu;
        refreshMenu();
        return true;
    }
    
    
    /**
     * Handles up navigation and the four news actions; each action returns true as soon as its
     * request starts, and the outcome arrives later through a callback.
     */
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
    	final GroupNews news = this.news;
    	final Group group = this.group;
		final String myId = IMWrap.getInstance().getMyHiNo();
		final int id = item.getItemId();

		if (id == android.R.id.home) {
			Navigator.finishWithTransition(this, false);
			return true;
		}

		// Only the owner, an admin or a handle holder may notify members. Active items go through
		// fetchNsList with 2 as the operation argument (join uses 0 and quit uses 1);
		// announcements are resent as a group message that carries the description.
		if(id ==R.id.menu_group_news_tell_members){
			if(news.isStatusActive()){
				if(news.getOwner().equals(myId) || group.isAdmin(myId) 
							|| group.hasHandle(myId)){
					IMWrap.getInstance().fetchNsList(this, group.getGroupId(), news.getId(), 
							2, new TellMembersCallback(this, this, news));
				}else{
					AppUtils.showToast(this, R.string.error_group_not_administrator);
				}
			}
			else{
				if(news.getOwner().equals(myId) || group.isAdmin(myId) 
						|| group.hasHandle(myId)){
					IMWrap.getInstance().groupSendMessage(group.getGroupId(), 
							news.getDescription(), new ActionCallback(this, this));
				}else AppUtils.showToast(this, R.string.error_group_not_administrator);
			}
			return true;
		}

		if(id==R.id.menu_group_news_join_activity){

			IMWrap.getInstance().fetchNsList(this, group.getGroupId(), news.getId(), 
					0, new JoinCallback(this, this, news, myId));
			return true;
		}
		if(id==R.id.menu_group_news_quit_activity){
			IMWrap.getInstance().fetchNsList(this, group.getGroupId(), news.getId(), 
					1, new QuitCallback(this, this, news, myId));
			return true;
		}
		// On status 0 the news goes back to the caller under "chrl.dt" with result code 1 and the
		// activity finishes; any other status leaves the screen as it is.
		if(id == R.id.menu_group_news_remove){
			
			IMWrap.getInstance().fetchGroupMembers(group.getGroupId(), 
					news.getId(), new ITaskCallback.Stub() {
				
				@Override
				public void notifyTask(int status, String response) {
					
					if(status!=0) return;
					final Intent data = new Intent();
					data.putExtra("chrl.dt", news);
					setResult(1, data);
					finish();
				}
				
			});
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * After a successful quit request, removes myId from the members of the shared news object on
     * the UI thread, returns the news as RESULT_OK data and redraws, which also switches the menu
     * back to join.
     */
    class QuitCallback extends ITaskCallback.Stub {

    	final GroupNewsViewActivity activity;
    	final GroupNews news;
    	final String myId;
    	QuitCallback(GroupNewsViewActivity activity, GroupNewsViewActivity news, 
    			GroupNews list, String owner){
    		this.activity = activity;
    		this.news = list;
    		this.myId = owner;
    	}
    	@Override
    	public void notifyTask(int status, String response) {
    		if(status ==0) activity.runOnUiThread(new QuitRunnable(this));
    	}
    	class QuitRunnable implements Runnable{
    		final QuitCallback c;
    		QuitRunnable(QuitCallback c){
    			this.c = c;
    		}
    		@Override
    		public void run() {
    			try{
    				c.news.getMembers().remove(c.myId);
    				final Intent data = new Intent();
    				data.putExtra("chrl.dt", c.news);
    				c.activity.setResult(RESULT_OK, data);
    				
    				c.activity.showNews(c.news);
    			}catch (Exception e) {}

    		}
    	}
    }

    
    /**
     * Mirrors QuitCallback: on status 0 it appends the user's id to members, so the redraw and
     * refreshMenu then show quit instead of join.
     */
    class JoinCallback extends ITaskCallback.Stub {
    	final GroupNewsViewActivity activity;
    	final GroupNews nss;
    	final String owner;
    	JoinCallback(GroupNewsViewActivity activity, GroupNewsViewActivity nss, 
    			GroupNews list, String owner){
    		this.activity = activity;
    		this.nss = list;
    		this.owner = owner;
    	}
    	@Override
    	public void notifyTask(int status, String response) {
    		if(status ==0) activity.runOnUiThread(new JoinRunnable(this));
    	}
    	class JoinRunnable implements Runnable{
    		final JoinCallback c;
    		JoinRunnable(JoinCallback c){
    			this.c = c;
    		}
    		@Override
    		public void run() {
    			try{
    				c.nss.getMembers().add(c.owner);
    				final Intent data = new Intent();
    				data.putExtra("chrl.dt", c.nss);
    				c.activity.setResult(RESULT_OK, data);
    				
    				
    				c.activity.showNews(c.nss);
    			}catch (Exception e) {
				}

    		}
    	}
    }
    
    //send message
    class ActionCallback extends ITaskCallbackGroupMsg.Stub {

		/**
		 * Taken from the second constructor argument; it is used to post a success toast when the
		 * group message is accepted with status 0.
		 */
		final GroupNewsViewActivity activity;
		
		ActionCallback(GroupNewsViewActivity activity, GroupNewsViewActivity s){
			this.activity = s;
		}
		@Override
		public void onGroupMessage(int status, String response, GroupMsg msg) {
			if(status ==0) activity.runOnUiThread(new ActionRunnable(this));

		}
		class ActionRunnable implements Runnable{
			final ActionCallback callback;
			ActionRunnable(ActionCallback callback){
				this.callback = callback;
			}
			@Override
			public void run() {
				AppUtils.showToast(callback.activity, R.string.action_succeed);
			}

		}
	}
    
  //tell member
    class TellMembersCallback extends ITaskCallback.Stub {
		final GroupNewsViewActivity activity;
		final GroupNews list;
		TellMembersCallback(GroupNewsViewActivity activity, GroupNewsViewActivity s, 
				GroupNews list){
			this.activity = s;
			this.list = list;
		}
		
		/**
		 * On status 0, returns the unchanged news as the result, redraws it and shows a success
		 * toast, all on the UI thread.
		 */
		@Override
		public void notifyTask(int status, String response) {
			if(status == 0){
				activity.runOnUiThread(new TellMembersRunnable(this));
			}

		}

		 class TellMembersRunnable implements Runnable{
			final TellMembersCallback c;
			TellMembersRunnable(TellMembersCallback a){
				c = a;
			}
			@Override
			public void run() {
				try{
					Intent data = new Intent();
					data.putExtra("chrl.dt", c.list);
					c.activity.setResult(RESULT_OK, data);
					
					c.activity.showNews(c.list);
					
					AppUtils.showToast(c.activity, R.string.action_succeed);
				}catch (Exception e) {
				}
			}
			
		}
	}

}
