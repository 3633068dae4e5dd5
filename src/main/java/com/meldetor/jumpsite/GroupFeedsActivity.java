/*
 * Shows a group's posts in a pull-to-refresh list with a cover header and a loading footer.
 * onCreate takes the group from the NotificationCenter entry "group" and closes the screen if
 * there is none. For members it requests the latest feed, while non-members go straight to the
 * failure path. onRequestSuccess replaces the list on the first load or a pull refresh and appends
 * older posts otherwise. It keeps the last post's page id, which onLoadMore sends to fetch the
 * next older page. Posts written in ComposerActivity come back as JSON through onActivityResult
 * and are inserted at the top, and didFinishInitialLoading keeps the full-screen indicator from
 * returning after the first response.
 */
package com.meldetor.jumpsite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.adapters.GroupFeedsAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.lenovo.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GroupFeedsActivity extends SherlockFragmentActivity implements URLRequestCallback, LoadMoreListener.LoadMoreCallback {
	
	private GroupFeedsAdapter adapter;
	private Group group;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list shared with the adapter; changes are made in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Post> posts;
	private ListView listView;
	private View headerView;
	private View footerView;
	private TextView feedsLabel;
	/**
	 * Page id of the last post shown; stays null until a load returns posts, and onLoadMore does
	 * nothing before then.
	 */
	private String currentPageId;
	private LoadMoreListener loadMoreListener;
	private View initialLoadingIndicatorView;
	/**
	 * Request code used to recognise results from ComposerActivity.
	 */
	private static final int COMPOSE = 1;
	private boolean didFinishInitialLoading = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only accepted compose results that carry data are handled.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == COMPOSE) && (data != null)) {
			ArrayList<String> postInfoStrings = data.getStringArrayListExtra("newPosts");
			
			if ((postInfoStrings != null) && (postInfoStrings.size() > 0)) {
				for (String postString : postInfoStrings) {
					if (postString != null) {
						Gson gson = new Gson();
						Post post = gson.fromJson(postString, Post.class);
						// The parsed post's date is replaced by a "Just now" label, and each post
						// is inserted at index 0. So if posts A then B come back, B ends up above
						// A.
						post.setDate("Just now");
						this.updatePostFeeds(post);
						Log.v("NEW POST", postString);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updatePostFeeds(Post post) {
		if (this.posts == null) this.posts = new ArrayList<Post>(0);
		this.posts.ensureCapacity(this.posts.size() + 1);
		this.posts.add(0, post);
		
		// Covers a post composed before any feed loaded: an adapter is built over the same list
		// and attached if the list has none.
		if (this.adapter == null) {
			this.adapter = new GroupFeedsAdapter(this, R.layout.row_group_post, posts);
		}
		if (this.listView.getAdapter() == null) this.listView.setAdapter(adapter);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		else if (item.getItemId() == R.id.menu_compose) {
			// Composing is allowed for owners and administrators, or for anyone when the group
			// lets members post. The menu item shown below also needs non-null role and
			// restriction and the member type "member".
			if ((this.group.getRole() == Jumper.JumperRole.owner) || (this.group.getRole() == Jumper.JumperRole.administrator) || (this.group.getRestriction() == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT)) {
				Intent intent = new Intent(this, ComposerActivity.class);
				intent.putExtra("groupName", this.group.getName());
				intent.putExtra("groupId", this.group.getId());
				this.startActivityForResult(intent, COMPOSE);
			}
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    this.getSupportMenuInflater().inflate(R.menu.activity_main, menu);
	    MenuItem item = menu.findItem(R.id.menu_compose);
	    
	    Jumper.JumperRole role = this.group.getRole();
	    Group.GroupRestriction restriction = this.group.getRestriction();
	
	    if ((role != null) && (restriction != null) && ((role == Jumper.JumperRole.owner) || (role == Jumper.JumperRole.administrator) || (restriction == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT)) && ("member".equals(group.getMemberType()))) {
	        item.setVisible(true);
	    }
	    else item.setVisible(false);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The group's notification entry is removed only when it actually held a group.
		Notification note = NotificationCenter.INSTANCE.pull("group");
		if (note != null) {
			this.group = (Group)note.getData("data");
			if (this.group != null) NotificationCenter.INSTANCE.remove("group");
		}
		
		// Without a group the screen closes before any layout is set.
		if (this.group == null) this.finish();
		else {
			this.setContentView(R.layout.activity_group_feeds);
			
			this.mPullRefreshListView = (PullToRefreshListView)this.findViewById(R.id.groupFeedsListView);
			this.loadMoreListener = new LoadMoreListener(this, 0);
			LayoutInflater inflater = this.getLayoutInflater();
			// Today's date, formatted for the default locale, is shown in the header.
			String dateText = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
			
			// The cover header is built from the group's name, avatar and cover. If it comes back
			// null, the list has no header and the feeds label is never set.
			this.headerView = AppUtils.sharedInstance.setUpCoverHeaderView(inflater, this, this.findViewById(android.R.id.content), R.layout.header_view_cover, R.id.cover_header_container_view, R.id.userFullName, R.id.dateDisplay, R.id.coverPhoto, R.id.userAvatar, this.group.getName(), dateText, this.group.getAvatar(), this.group.getCover(), this.getSupportFragmentManager());
			if (this.headerView != null) {
				this.feedsLabel = (TextView)headerView.findViewById(R.id.latestFeeds);
				this.feedsLabel.setVisibility(View.INVISIBLE);
				
				TextView tvName = (TextView)headerView.findViewById(R.id.userFullName);
				TextView tvDate = (TextView)headerView.findViewById(R.id.dateDisplay);
				ImageView ivAvatar = (ImageView)headerView.findViewById(R.id.userAvatar);
				ivAvatar.setBackgroundResource(R.drawable.drop_shadow_background);
				
				tvName.setTextColor(Color.WHITE);
				tvDate.setTextColor(Color.WHITE);
			}
			
			// Footer spinner shown while onLoadMore is fetching older posts.
			this.footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);
			
			this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull re-requests the latest feed, and onRequestSuccess sees isRefreshing
					// and replaces the whole list.
					com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getLatestGroupFeeds(GroupFeedsActivity.this, group.getId(),AppNetworkManager.INSTANCE.getAccessToken());
				}		
			});
			
			
			this.listView = this.mPullRefreshListView.getRefreshableView();
			// Header and footer are added here, before the callbacks set any adapter, as older
			// ListView versions require.
			if (headerView != null) listView.addHeaderView(this.headerView);
			if (this.footerView != null) listView.addFooterView(this.footerView);
			listView.setOnScrollListener(loadMoreListener);
			this.initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(this.findViewById(android.R.id.content), R.id.groupFeedsInitialLoadingIndicator, "Loading", this.group.getName() + " feeds");
			
			if ((this.group.getMemberType() != null) && (this.group.getMemberType().equals("member"))) {
				com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getLatestGroupFeeds(this, group.getId(),AppNetworkManager.INSTANCE.getAccessToken());
			}
			else {
				// Non-members get no feed; refreshing just ends immediately
				this.onRequestFailure(null, null);
				this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.onRefreshComplete();
					}		
				});
				// Passes false, as onRequestSuccess does when there is nothing more to page.
				this.loadMoreListener.isLoadingMore(false);
			}
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(Object info, String identifier) {
		// Only an ArrayList result counts as posts; anything else just passes false to the
		// load-more listener and then runs the shared cleanup.
		if ((info != null) && (info.getClass() == ArrayList.class)) {
			ArrayList<Post> postsInfo = (ArrayList<Post>)info;
			// First load: the posts are copied into a new list with a new adapter.
			if ((this.posts == null) && (this.adapter == null) && (this.listView != null)) {
				this.posts = new ArrayList<Post>(postsInfo);
				this.adapter = new GroupFeedsAdapter(this, R.layout.row_group_post, posts);
				this.adapter.setFragmentManager(this.getSupportFragmentManager());
				this.listView.setAdapter(this.adapter);
			}
			else {
				if (this.mPullRefreshListView.isRefreshing()) {
					// Pull refresh: the whole list and adapter are replaced, discarding older
					// pages.
					this.posts = new ArrayList<Post>(postsInfo);
					this.adapter = new GroupFeedsAdapter(this, R.layout.row_group_post, posts);
					this.adapter.setFragmentManager(this.getSupportFragmentManager());
					this.listView.setAdapter(this.adapter);
				}
				else {
					// Load-more: older posts are appended after the current ones.
					this.posts.ensureCapacity(this.posts.size() + postsInfo.size());
					this.posts.addAll(postsInfo);
					this.adapter.notifyDataSetChanged();
				}
			}
			
			if (this.posts.size() > 0) {
				// If a load ends with 20 posts, the 20th post's page id becomes the cursor for the
				// next onLoadMore.
				Post lastPost = posts.get(posts.size() - 1);
				this.currentPageId = lastPost.getPageId();
				this.loadMoreListener.isLoadingMore(true);
			}
			else {
				this.loadMoreListener.isLoadingMore(false);
			}
			
		}
		else {
			this.loadMoreListener.isLoadingMore(false);
		}
		
		// This cleanup is the same as in onRequestFailure: it hides the footer and the initial
		// indicator and stops the refresh spinner.
		if ((this.footerView != null) && (this.footerView.getVisibility() == View.VISIBLE)) this.footerView.setVisibility(View.GONE);
		this.toggleInitialLoadingIndicatorView(View.GONE);
		this.didFinishInitialLoading = true;
		this.mPullRefreshListView.onRefreshComplete();
		
		// Acts only if posts is still null, as after a first response that was not a list.
		this.setGroupFeedsAdapter();
	}

	@Override
	public void onRequestStart(Object info, String identifier, URLRequest urlRequest) {
		// The full-screen indicator is shown only until the first response, success or failure.
		if (!this.didFinishInitialLoading) this.toggleInitialLoadingIndicatorView(View.VISIBLE);
		
	}
	
	@Override
	public void onRequestFailure(Object info, String message) {
		if ((this.footerView != null) && (this.footerView.getVisibility() == View.VISIBLE)) this.footerView.setVisibility(View.GONE);
		this.toggleInitialLoadingIndicatorView(View.GONE);
		this.didFinishInitialLoading = true;
		this.mPullRefreshListView.onRefreshComplete();
		this.setGroupFeedsAdapter();
		
		// The toast appears only when nothing has ever loaded, because a failed refresh or
		// load-more keeps the existing posts.
		if (this.posts == null || this.posts.size() == 0) {
			Toast.makeText(this, "No posts available.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Gives the list an empty adapter, using the group_post_row layout from the groupjump
	 * resources rather than row_group_post. It only acts when no posts exist yet.
	 */
	private void setGroupFeedsAdapter() {
		if (this.posts == null) {
			this.posts = new ArrayList<Post>(0);
			this.adapter = new GroupFeedsAdapter(this, com.meldetor.groupjump.R.layout.group_post_row, posts);
			this.listView.setAdapter(this.adapter);
		}
	}

	@Override
	public void onLoadMore() {
		// Shows the footer and requests posts before the stored page id.
		if (this.currentPageId != null) {
			if ((this.footerView != null) && (this.footerView.getVisibility() == View.GONE)) this.footerView.setVisibility(View.VISIBLE);
			com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getPreviousGroupFeeds(this, this.group.getId(), this.currentPageId);
		}
	}
	
	private void toggleInitialLoadingIndicatorView(int visibility) {
		// Visibility is changed only when it differs from the requested value.
		if ((this.initialLoadingIndicatorView != null) && (this.initialLoadingIndicatorView.getVisibility() != visibility)) this.initialLoadingIndicatorView.setVisibility(visibility);
	}
}
