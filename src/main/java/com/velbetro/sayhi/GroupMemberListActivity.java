/*
 * Lists a group's members in a RecyclerView split into owner, administrator and member sections,
 * with a sticky section header. onCreate takes the group from the intent and swaps in a cached
 * copy when one exists. If the group's details are not loaded yet, it fetches them behind a
 * cancelable waiting dialog before calling setupListView. setupListView builds the adapter and
 * loads buddies for the member ids, and the callback hands them to the adapter on the UI thread.
 * Each row's popup view sends clicks to onClick, and broadcasts received between onStart and
 * onStop redraw the rows.
 */
package com.velbetro.sayhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.plugin.ThemeHelper;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;

import com.velbetro.sayhi.chatview.GroupMenuHelper;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.adapter.IndexedListAdapter;
import app.ui.widget.BuddyListCallback;
import app.ui.widget.ChatItemHolder;
import app.ui.widget.DividerDecoration;
import app.util.Logger;

import common.customview.AmazingListViewNew;
import common.customview.TaggedViewHolder;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupMemberListActivity extends SwipeActionBarActivity implements View.OnClickListener {

	
	/**
	 * Flattens the three sections into one position range, in the order owner, administrators,
	 * members. A position maps to a section through running totals of the section sizes, so every
	 * lookup walks the list from the start.
	 */
	class MemberAdapter extends IndexedListAdapter {

		List<Pair<String, List<Buddy>>> sections = new ArrayList<Pair<String, List<Buddy>>>();

		private int itemCount = 0;

		/**
		 * Must be built after the content view is applied, because it shows the copy view when the
		 * viewer is owner or admin. It also stores those two roles of the viewer in canManage and
		 * isAdmin, which onBindViewHolder reads for every row. The section titles are added in the
		 * fixed order that setBuddies indexes into.
		 */
		public MemberAdapter() {
			super();
			final boolean  canWrite = canManage = group.isOwner(myId);
			final boolean isAdmin = this.isAdmin = group.isAdmin(myId);
			final String meid = myId;
			final String groupId = group.getId();
			final int count2 = group.getAdmins().size();

			Pair<String, List<Buddy>> p = new Pair<String, List<Buddy> >(getString(R.string.group_owner), new ArrayList<Buddy>());
			sections.add(p);
			p = new Pair<String, List<Buddy> >(getString(R.string.group_administrator), new ArrayList<Buddy>());
			sections.add(p);
			p = new Pair<String, List<Buddy> >(getString(R.string.group_member), new ArrayList<Buddy>());
			sections.add(p);

			if(canWrite||isAdmin) {
				findViewById(android.R.id.copy).setVisibility(View.VISIBLE);

			}
		}

		
		/**
		 * Puts each buddy into the first matching section, checking owner before admin, so a buddy
		 * who is both appears only under owner. The lists are cleared first, so a repeated call
		 * replaces the data rather than appending to it. The item count is the number of buddies
		 * passed in.
		 */
		public void setBuddies(List<Buddy> buddies) {
			itemCount = buddies.size();

			final Group group = GroupMemberListActivity.this.group;
			List<Buddy> owners = sections.get(0).second;
			List<Buddy> admin = sections.get(1).second;
			List<Buddy> buddies1 = sections.get(2).second;
			owners.clear();
			admin.clear();
			buddies1.clear();
			for (Buddy b : buddies) {
				final String buddyId = b.getId();
				if (group.isOwner(buddyId)) {
					owners.add(b);
				} else if(group.isAdmin(buddyId)) {
					admin.add(b);
				} else {
					buddies1.add(b);
				}
				
			}
			

			this.notifyDataSetChanged();
		}
	

		@Override
		public int getItemCount() {
			return itemCount;
		}

		@Override
		public int getPositionForSection(int section) {
			if (section < 0)
				section = 0;
			if (section >= sections.size())
				section = sections.size() - 1;
			int c = 0;
			for (int i = 0; i < sections.size(); i++) {
				if (section == i) {
					return c;
				}
				c += sections.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(final int position) {
			
			int c = 0;
			for (int i = 0; i < sections.size(); i++) {
				
				if (position >= c && position < c+sections.get(i).second.size()) {
					return i;
				}
				c += sections.get(i).second.size();

			}
			return -1;
		}
		private final boolean canManage;
		private final boolean isAdmin;
		

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final TaggedViewHolder vgHolder = (TaggedViewHolder) holder;
			final ChatItemHolder rowHolder = (ChatItemHolder) vgHolder.tag;

			// The popup view's tag carries the row position, so onClick can look the buddy up
			// again.
			rowHolder.divider.setTag(position);
			final Buddy b = getBuddy(position);
			// An owner sees the popup on every row except owner rows. An admin sees it only on
			// plain members' rows, and anyone else sees it on no row.
			if(canManage||isAdmin) {
				if(group.isOwner(b.getId())) {
					rowHolder.divider.setVisibility(View.GONE);
				} else if(group.isAdmin(b.getId())) {
					if(canManage) {
						rowHolder.divider.setVisibility(View.VISIBLE);
					} else {
						rowHolder.divider.setVisibility(View.GONE);
					}
				} else {
					rowHolder.divider.setVisibility(View.VISIBLE);
				}
				
			} else {
				rowHolder.divider.setVisibility(View.GONE);
			}
			

			
			ViewHelper.bindBuddyItem(GroupMemberListActivity.this, b, rowHolder, System.currentTimeMillis(), ViewHelper.MODE_CHAT);

			
			final int itemCount = this.getItemCount() - 1;

			// The header text shows only on the row that opens its section. With sizes 1, 2 and 5,
			// positions 0, 1 and 3 get headers, and an empty section has no rows and so no header.
			boolean isFirstInSection = getPositionForSection(getSectionForPosition(position)) == position;

			TextView tv = (TextView) vgHolder.itemView.findViewById(android.R.id.button1);
			if (isFirstInSection) {

				tv.setVisibility(View.VISIBLE);
				tv.setText(getSections()[getSectionForPosition(position)]);
			} else {
				tv.setVisibility(View.GONE);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
			// The inflated layout has the section header as child 0 and the row body as child 1.
			// The unread view is taken as the last child of the body, so this lookup must run
			// before the popup view is added to the body below.
			final View view = getLayoutInflater().inflate(R.layout.group_member_list_item, parent, false);
			ThemeHelper.styleHeader((TextView) ((ViewGroup) view).getChildAt(0));
			final ViewGroup lastItemView = (ViewGroup) ((ViewGroup) view).getChildAt(1);

			final ChatItemHolder rowHolder = new ChatItemHolder();

			rowHolder.leftAvatar = (ImageView) view.findViewById(android.R.id.icon);
			rowHolder.leftBubble = lastItemView.getChildAt(1);
			rowHolder.leftName = (TextView) view.findViewById(android.R.id.text1);
			rowHolder.rightName = (TextView) view.findViewById(android.R.id.text2);
			{
				rowHolder.rightName.setTypeface(AppUtils.getTypeface(GroupMemberListActivity.this));
			}
			rowHolder.timeView = (TextView) view.findViewById(android.R.id.title);
			rowHolder.statusView = (TextView) view.findViewById(android.R.id.message);
			ThemeHelper.styleSecondaryText(rowHolder.statusView);
			final ViewGroup group = lastItemView;
			rowHolder.unreadView = (TextView) group.getChildAt(group.getChildCount() - 1);
			rowHolder.previewView = (TextView) lastItemView.findViewById(R.id.tv_last_seen);

			// When the viewer can manage members, the last-seen preview gets 12dp margins on both
			// sides.
			final String meid = IMWrap.getInstance().getMyId();
			if (GroupMemberListActivity.this.group.isOwner(meid) || GroupMemberListActivity.this.group.isAdmin(meid)) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rowHolder.previewView.getLayoutParams();
				rlp.leftMargin = rlp.rightMargin = AppUtils.dpToPx(GroupMemberListActivity.this, 12);
				rowHolder.previewView.setLayoutParams(rlp);
			}
			
			ThemeHelper.styleItemHolder(rowHolder);

			view.setTag(rowHolder);

			// The popup control is 25 by 32 dp and pinned to the bottom right of the row body. Its
			// clicks go to the activity's onClick.
			final View divider = getLayoutInflater().inflate(R.layout.zbt_buddy_popup, parent, false);
			{
				int width2 = AppUtils.dpToPx(GroupMemberListActivity.this, 25);
				int height2 = AppUtils.dpToPx(GroupMemberListActivity.this, 32);
				RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(width2, height2);
				rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				((ViewGroup) ((ViewGroup) view).getChildAt(1)).addView(divider, rlp2);
			}

			rowHolder.divider = divider;
			divider.setOnClickListener(GroupMemberListActivity.this);
			final TaggedViewHolder vgHolder = new TaggedViewHolder(view);
			vgHolder.tag = rowHolder;

			view.setBackgroundResource(R.drawable.bkg_lv_selected);

			ThemeHelper.styleItemView(view);
			view.setOnClickListener(new MemberItemClickListener(this, vgHolder));
			
			return vgHolder;
		}

		@Override
		public String[] getSections() {
			String[] res = new String[sections.size()];
			for (int i = 0; i < sections.size(); i++) {
				res[i] = sections.get(i).first;
			}
			return res;
		}

		@Override
		public void updateSectionHeader(View v, int firstVisibleItem, int visibleItemCount) {
			// Keeps the sticky header in step with the section that holds the first visible row.
			final TextView section = (TextView) v;
			section.setText(getSections()[getSectionForPosition(firstVisibleItem)]);
		}

		/**
		 * Empties the section list and drops it, so the adapter must not be bound or queried
		 * afterwards. It is called from onDestroy.
		 */
		public void clear() {
			try {
				itemCount = 0;
				if (sections != null) {
					sections.clear();
					sections = null;
				}
			} catch (Exception e) {
				Logger.error("AmzAdpter", "ERROR in clear()", e);
			}

		}

		/**
		 * Walks the sections the same way as getSectionForPosition. With sizes 1, 2 and 5,
		 * position 4 returns the second buddy of the member section, and a position past the end
		 * returns null.
		 */
		public Buddy getBuddy(int i) {
			int c = 0;
			for (int j = 0; j < sections.size(); j++) {
				if (i >= c && i < c+sections.get(j).second.size()) {
					return sections.get(j).second.get(i-c);
				}
				
				c += sections.get(j).second.size();
				
			}
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

	}

	/**
	 * Static, so it outlives this activity. Once a group's buddies have loaded, later openings
	 * pass forceDownload as false for that group.
	 */
	private final static HashSet<String> loadedGroupIds = new HashSet<String>();
	MemberAdapter adapter;
	private List<Buddy> members;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
		case android.R.id.home:
            Navigator.finishWithTransition(this, false);
			break;
		default:
            return super.onOptionsItemSelected(item);
		}
        return true;
    }
	
	private String myId;
	private Group group;
	private BuddyListCallback membersCallback;


	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myId = IMWrap.getInstance().getMyId();
        // The group arrives as a parcelable extra. A non-null result from the cached lookup by id
        // replaces the parcelled copy.
        group = getIntent().getParcelableExtra("chrl.dt");
        final Group group2 = IMWrap.getInstance().getGroupByName(this, group.getId());
        if(group2!=null) {
        	group = group2;
        }
        if(!group.isDetailLoaded()) {
        	ActivityHelper.showWaitingDialogWithCancel(this, R.string.please_wait, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the wait clears the group and closes the screen.
					group = null;
					finish();
				}
			});
        	IMWrap.getInstance().loadGroupInfo(this, this.group, new ITaskCallbackGroup.Stub() {
				
				@Override
				public void notifyGroups(int reqId, List<Group> groups, String message) {
					
				}
				
				@Override
				public void notifyGroup(int reqId, Group group, String message) {
					try {
					ActivityHelper.dismissWaitingDialog();

					if(group!=null) {
						
						// Merges the loaded details into the group this activity holds, then
						// builds the list on the UI thread.
						GroupMemberListActivity.this.group.update(group);
						runOnUiThread( new Runnable () {
				    		
				    		@Override
				    		public void run() {
				    			try {
				    				setupListView();
				    			}catch(Exception e) {}
				    		}
				    		});
						
					} else {
						// A null group closes the screen. reqId 195 shows the returned message if
						// one is present, and any other code shows a generic error toast.
						if(reqId==195) {
							if(message!=null && message.length()>0) {
								AppUtils.showMessage(GroupMemberListActivity.this, message);
							}
						}
						else {
							AppUtils.showToast(GroupMemberListActivity.this, R.string.error_try_later);
						}
						finish();
						
					}
					}catch(Exception e) {}
				}
			});
        } else {
        	setupListView();
        }
     
	}


	AmazingListViewNew listView;

	/**
	 * Applies the content view before creating the adapter, because the adapter's constructor
	 * looks up a view in it. The title shows the member count against the maximum. A buddy load
	 * fills the adapter only when error is 0, while the waiting dialog is dismissed in every case.
	 */
	private void setupListView() {

		final View v = ThemeHelper.applyContentView(this, R.layout.group_member_list);
        final AmazingListViewNew lv = (AmazingListViewNew) v.findViewById(android.R.id.list);
        ThemeHelper.styleListView(lv);
        lv.addItemDecoration(new DividerDecoration(this, RecyclerView.VERTICAL));
        lv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

		adapter = new MemberAdapter();
		lv.setAdapter(adapter);
    	listView = lv;
    	
    	final TextView header = (TextView) LayoutInflater.from(this).inflate(R.layout.group_member_list_header, lv, false);
    	ThemeHelper.styleHeader(header);

    	lv.setStickyHeader(header);
		List<String> copy = group.getMemberIds();
		getSupportActionBar().setTitle(getString(R.string.group_member_list, group.getMemberCount(), group.getMaxMemberCount()));
		membersCallback = new BuddyListCallback() {
			
			@Override
			public void onBuddyListLoaded(final int error, final List<Buddy> buddies) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
						if(error==0) {
							loadedGroupIds.add(group.getId());
							GroupMemberListActivity.this.members = buddies;
							adapter.setBuddies(buddies);

							
						} 
						ActivityHelper.dismissWaitingDialog();
						}catch(Exception e){}
						
					}
				});
								
			}
		};
		ActivityHelper.showCancelableWaiting(GroupMemberListActivity.this, R.string.please_wait);
		boolean forceDownload = !loadedGroupIds.contains(group.getId());
		IMWrap.getInstance().loadBuddies(GroupMemberListActivity.this, copy, membersCallback, forceDownload);
	}



	/**
	 * Replaces the group and, if members were already loaded, rebuilds the adapter so that roles
	 * are read from the new group. It keeps the first visible position.
	 */
	public void setGroup(Group group2) {
		this.group = group2;
		final List<Buddy> members2 = this.members;
		if(members2!=null) {
			final List<String> adminlist2 = group2.getMemberIds();
			if(adminlist2.size()<members2.size()) {
				// drop the first loaded member whose id is no longer in the group
				int c = 0;
				// Example: with loaded members a, b and c and new ids a and c, the count stops at
				// 1 and b is removed. If every loaded member is still listed, nothing is removed.
				main:for(Buddy b : members2) {
					if(adminlist2.indexOf(b.getId()) != -1) {
						c++;
						continue main;
					}
					break main;
					
				}
				if(c<members2.size()) {
					members2.remove(c);
				}
				
			}
			adapter = new MemberAdapter();
			int firstVisibleItemPositionY = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
			
			listView.setAdapter(adapter);
			adapter.setBuddies(this.members);
			if(firstVisibleItemPositionY>0) {
				listView.scrollToPosition(firstVisibleItemPositionY);	
			}
			
		}
		

	}


	@Override
	public void onClick(View v) {
		// The tag is the position set in onBindViewHolder.
		int pos = ((Integer)v.getTag());
		Buddy buddy2 = adapter.getBuddy(pos);
		GroupMenuHelper.showMemberMenu(this, v, buddy2, group);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter!=null) {
			adapter.clear();
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered only while the screen is started, paired with the unregister
		// in onStop.
		registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(updateReceiver);
	}
	private final IntentFilter intentFilter;
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	try {
				String action = intent.getAction();
				// Either action only redraws the rows from the data already held.
				if (action.equals("bdy.s.up")||(action.equals("chrl.mavd"))) {
					if(adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				} 
			} catch (Exception e) {
				Logger.error("GrpMembListAct", "ERROR in onReceive", e);
			}
            
        }
    };
    {
		// Instance initializers run in source order during construction, so intentFilter is set
		// before onStart can use it.
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("bdy.s.up");
		intentFilter2.addAction("chrl.mavd");
		intentFilter = intentFilter2;
	}

}
