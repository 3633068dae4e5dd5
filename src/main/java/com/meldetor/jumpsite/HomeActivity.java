/*
 * Builds the home screen as a three-pane sliding layout, with a left menu, a centre post feed and
 * a right card-details pane, all placed by a single fragment transaction in onCreate. Before that,
 * and again on every resume, initInfo fills the shared network-manager singletons with the user,
 * access token, card, company, notification flag and default group, reading saved shared
 * preferences where the in-memory value is missing. The feed fragment asks the network manager for
 * premium home feeds, gets results back through the URL request callbacks, and pages older posts
 * through a load-more scroll listener keyed by the last post's page id. Posts written in the
 * composer come back through onActivityResult as JSON strings and are inserted at the top of the
 * feed.
 */
package com.meldetor.jumpsite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.adapters.GroupFeedsAdapter;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.gcm.AppGCMServerUtilities;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;
import com.meldetor.jumpsite.lenovo.R;
import com.meldetor.jumpsite.models.PremiumCompany;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class HomeActivity extends BaseSlidingFragmentActivity {

	/**
	 * Request code used both by the feed's compose menu item and by onActivityResult, so the two
	 * must stay in step.
	 */
	public static final int COMPOSE = 1; // new post

	/**
	 * Set in onCreate; onActivityResult calls centerFragment without a null check, so it relies on
	 * onCreate having run first.
	 */
	HomeFeedFragment centerFragment;
	ListMenuFragment leftFragment;
	CardDetailsFragment rightFragment;

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the feed rows with whatever the adapter now holds before shared state is
		// reloaded.
		if (centerFragment != null) {
			centerFragment.notifyAdapter();
		}
		// Because this runs on every resume, the company and notification flag are re-read from
		// preferences each time, while user, token, card and group are re-read only when the
		// singleton holds none.
		initInfo();
	}

	/**
	 * For each piece of state the in-memory singleton value wins, and preferences are consulted
	 * only when it is null (or empty, for the token). The user and token are then pushed
	 * unconditionally into a second singleton from the groupjump package, so both managers end up
	 * holding the same values.
	 */
	private void initInfo() {
		
		// Uses the application context so the loader does not keep a reference to this activity.
		GroupJumpApplication.setImageLoader(getApplicationContext());

		User user = AppNetworkManager.INSTANCE.getUser();

		if (user == null) {
			user = CommonUtils.INSTANCE.getUserInfoFromSharedPreferences(this,
					"userInfo");
			AppNetworkManager.INSTANCE.setUser(user);
		}

		// From now on, use this singleton
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance
				.setUser(user);

		// An empty token is treated like a missing one, so a singleton holding "" still falls back
		// to the saved token.
		String accessToken = AppNetworkManager.INSTANCE.getAccessToken();

		if (accessToken == null || accessToken.length() == 0) {
			accessToken = CommonUtils.INSTANCE
					.getAccessTokenFromSharedPreferences(this, "accessToken");
			AppNetworkManager.INSTANCE.setAccessToken(accessToken);
		}

		// From now on, use this singleton
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance
				.setAccessToken(accessToken);

		MembershipCard card = AppNetworkManager.INSTANCE.getCard();

		if (card == null) {
			card = CommonUtils.INSTANCE.getCardInfoFromSharedPreferences(this,
					"cardInfo");
			AppNetworkManager.INSTANCE.setCard(card);
		}

		// The company is loaded fresh and attached to the card on every call, replacing any
		// company already set, but only when some card exists.
		if (card != null) {
			PremiumCompany company = CommonUtils.INSTANCE
					.getCompanyInfoFromSharedPreferences(this, "companyInfo");
			card.setCompany(company);
		}

		// Unlike the other values there is no in-memory check here; the flag always comes from
		// preferences.
		boolean isNotificationEnabled = CommonUtils.INSTANCE
				.isNotificationEnabledFromSharedPreferences(this,
						"notificationEnabled");
		AppNetworkManager.INSTANCE.setNotificationEnabled(isNotificationEnabled);

		Group defaultGroup = AppNetworkManager.INSTANCE.getGroup();

		if (defaultGroup == null) {
			defaultGroup = CommonUtils.INSTANCE
					.getDefaultGroupFromSharedPreferences(this, "groupInfo");
			AppNetworkManager.INSTANCE.setGroup(defaultGroup);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Must run before the fragments are built, because CardDetailsFragment.create below takes
		// the card from the singleton.
		initInfo();

		AppGCMServerUtilities.INSTANCE
				.handleGCMRegistration(getApplicationContext());

		setBehindContentView(R.layout.sliding_menu_frame);

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();

		centerFragment = HomeFeedFragment.create();
		rightFragment = CardDetailsFragment.create(AppNetworkManager.INSTANCE
				.getCard());
		// The left menu is handed references to both other panes.
		leftFragment = ListMenuFragment.create(centerFragment, rightFragment);

		// The three replaces are only queued here and run at commit; the content and secondary
		// frame layouts are attached before that commit, so every target container exists when the
		// transaction executes.
		t.replace(R.id.sliding_menu_frame, leftFragment);

		// customize the SlidingMenu
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);

		getSlidingMenu().setTouchModeAbove(0);

		getSlidingMenu().setBehindOffsetRes(R.dimen.sliding_menu_offset);

		this.setContentView(R.layout.sliding_menu_content_frame);
		t.replace(R.id.sliding_menu_content_frame, centerFragment);

		// the secondary menu
		getSlidingMenu().setSecondaryMenu(R.layout.sliding_menu_frame_two);
		t.replace(R.id.sliding_menu_frame_two, rightFragment);

		t.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only compose results that carry data are handled; anything else passes straight to
		// super.
		if (resultCode == Activity.RESULT_OK && requestCode == COMPOSE
				&& data != null) {

			// Retrieve new post data and create view or update using adapters
			// notify method
			ArrayList<String> postInfoStrings = data
					.getStringArrayListExtra("newPosts");
			if (postInfoStrings != null && postInfoStrings.size() > 0) {
				// Each string is parsed as a JSON Post and inserted at index 0 in turn, so strings
				// [A, B] leave the feed as B, A, then the older posts, with the last string on
				// top.
				for (String postString : postInfoStrings) {
					if (postString != null) {
						Gson gson = new Gson();
						Post post = gson.fromJson(postString, Post.class);

						// The server date is replaced by a display label, because the post has
						// only just been created.
						post.setDate("Just now"); // just now

						centerFragment.updateHomeFeeds(post);

						Log.v("NEW POST", postString);
					}
				}
			}
		}
		// Called after the posts are added, so fragments still receive the result through the
		// normal dispatch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Feed pane: loads the first page on view creation, replaces it on pull-to-refresh, appends
	 * older pages on load-more, and shows or hides three loading indicators as requests start,
	 * succeed or fail.
	 */
	public static class HomeFeedFragment extends SherlockListFragment implements
			URLRequestCallback, LoadMoreListener.LoadMoreCallback,
			GroupDetailsActivity.GroupDetailsUpdateCallback {

		private GroupFeedsAdapter adapter;
		private String currentPageId;
		private ArrayList<Post> feeds;
		private PullToRefreshListView mPullRefreshListView;
		private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
		private ListView listView;
		private LoadMoreListener loadMoreListener;
		private View footerView;
		private ProgressDialog progressDialog;
		private View headerView;
		View feedsLoadingView;
		private View initialLoadingIndicatorView;
		/**
		 * Becomes true after the first success or failure; from then on onRequestStart no longer
		 * shows the initial indicators, so later requests rely on the pull-to-refresh and footer
		 * indicators.
		 */
		private boolean didFinishInitialLoading = false;

		public static HomeFeedFragment create() {
			HomeFeedFragment f = new HomeFeedFragment();
			return f;
		}

		public void notifyAdapter() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Needs onCreateView to have run, since listView is dereferenced without a check.
		 */
		public void updateHomeFeeds(Post post) {
			if (feeds == null) {
				feeds = new ArrayList<Post>(0);
			}

			// Makes room for exactly one more element; add(0, ...) then shifts every existing post
			// one place to the right.
			feeds.ensureCapacity(feeds.size() + 1);

			// Add to top of list!!!
			feeds.add(0, post); // new post

			if (adapter == null) {
				adapter = new GroupFeedsAdapter(getActivity(),
						R.layout.row_group_post, feeds);
			}

			// Attaches the adapter only when the list has none yet, for example when the first
			// feed request has not returned.
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}

			adapter.notifyDataSetChanged();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// tell the fragment that we have a menu
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.activity_main, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (getActivity() != null) {
				// Only the compose item acts, yet true is returned for every item, so every
				// selection counts as handled.
				if (item.getItemId() == R.id.menu_compose) {
					Intent intent = new Intent(getActivity(),
							ComposerActivity.class);
					// Started on the activity rather than the fragment, so the result lands in
					// HomeActivity.onActivityResult with request code COMPOSE.
					getActivity().startActivityForResult(intent, COMPOSE);
				}
			}

			return true;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The steps run in order: buttons, footer, pull-to-refresh, header, load-more,
			// indicators, and only then the first request, because the request callbacks touch the
			// footer, list view and indicator views built here.
			View view = inflater.inflate(R.layout.fragment_home, container,
					false);

			// Left button for drawer
			view.findViewById(R.id.leftButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								((HomeActivity) getActivity())
										.getSlidingMenu().showMenu();
							}
						}
					});

			// Right button for drawer
			view.findViewById(R.id.rightButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								((HomeActivity) getActivity())
										.getSlidingMenu().showSecondaryMenu();
							}
						}
					});

			// Setup feeds loading indicator
			footerView = inflater.inflate(
					R.layout.footer_view_loading_indicator, null);

			feedsLoadingView = view.findViewById(R.id.initialLoadingIndicator);

			// Setup feeds pull to refresh
			mPullRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.homeFeeds);

			// Set a listener to be invoked when the list should be refreshed.
			refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Re-requests the first page; onRequestSuccess sees isRefreshing and replaces
					// the whole list instead of appending.
					AppNetworkManager.INSTANCE
							.getHomeFeedsInPremium(HomeFeedFragment.this,
									AppAtlas.PREMIUM_ID.getValue().toString());
				}
			};

			mPullRefreshListView.setOnRefreshListener(refreshListener);

			listView = mPullRefreshListView.getRefreshableView();

			// The footer is a non-selectable loading row, shown by onLoadMore and hidden again by
			// either request callback.
			listView.addFooterView(footerView, null, false);

			// Setup header for feeds view
			setupCoverHeaderView(inflater, view);

			// Installed as the list's scroll listener; it calls back into onLoadMore and is told
			// the outcome through isLoadingMore.
			loadMoreListener = new LoadMoreListener(this, 0);
			listView.setOnScrollListener(loadMoreListener);

			initialLoadingIndicatorView = AppUtils.sharedInstance
					.setUpInitialLoadingIndicator(view,
							R.id.flowFeedsInitialLoadingIndicator, "Loading",
							"");

			AppNetworkManager.INSTANCE.getHomeFeedsInPremium(
					HomeFeedFragment.this, (String) AppAtlas.PREMIUM_ID
							.getValue());

			return view;

		}

		@Override
		public void onLoadMore() {
			// With no cursor, before the first page or after an empty one, no older page is
			// requested.
			if (currentPageId == null)
				return;

			if (footerView != null && footerView.getVisibility() == View.GONE) {
				footerView.setVisibility(View.VISIBLE);
			}

			AppNetworkManager.INSTANCE.getPreviousHomeFeedsInPremium(this,
					AppAtlas.PREMIUM_ID.getValue().toString(), currentPageId);
		}

		@Override
		public void onRequestSuccess(Object info, String message) {

			if (this.getActivity() != null) {
				// Dispatch is on the exact runtime class: an ArrayList is a feed page, a Group is
				// the default group requested by setupCoverHeaderView, and anything else, null
				// included, reports a failed load-more.
				if (info != null && info.getClass() == ArrayList.class) {

					@SuppressWarnings("unchecked")
					ArrayList<Post> items = (ArrayList<Post>) info;

					// Three cases: first load when nothing is set up yet, pull-to-refresh which
					// replaces the list, and otherwise a load-more that appends. For example, a
					// first page of 20 posts gives 20 rows, and a following page of 20 is added
					// after them for 40.
					if (feeds == null && adapter == null && listView != null) {

						if (this.getActivity() != null) {

							// Copies the items, so later appends change only this list and not the
							// one the request returned.
							feeds = new ArrayList<Post>(items);

							adapter = new GroupFeedsAdapter(getActivity(),
									R.layout.row_group_post, feeds);

							listView.setAdapter(adapter);

						}

					} else if (mPullRefreshListView.isRefreshing()
							&& this.getActivity() != null) {

						feeds = new ArrayList<Post>(items);

						adapter = new GroupFeedsAdapter(getActivity(),
								R.layout.row_group_post, feeds);

						listView.setAdapter(adapter);

					} else {

						// The append path assumes feeds and adapter already exist from an earlier
						// page.
						feeds.ensureCapacity(feeds.size() + items.size());
						feeds.addAll(items);
						adapter.notifyDataSetChanged();

					}

					// The next load-more cursor is the page id of the last post shown. An empty
					// list sets it to null, so onLoadMore stops.
					if (feeds != null && feeds.size() > 0) {
						// The cursor comes from the oldest post now shown, which is the last
						// element once pages are appended.
						Post post = feeds.get(feeds.size() - 1);
						if (post != null && post.getClass() == Post.class) {
							currentPageId = post.getPageId();
						}
					} else {
						currentPageId = null;
					}

					// Inform loadMoreListener that Load More data succeeded
					loadMoreListener.isLoadingMore(true);

				} else if (info != null && info.getClass() == Group.class) {

					// Saves the group under the same preference keys that setupCoverHeaderView and
					// initInfo read back.
					SharedPreferences preferences = getActivity()
							.getSharedPreferences(
									"com.meldetor.jumpsite", Context.MODE_PRIVATE);

					AppNetworkManager nm = AppNetworkManager.INSTANCE;

					Group aGroup = (Group) info;
					nm.setGroup(aGroup);

					if (nm.getGroup() != null) {

						// Save group to shared preferences
						Gson gson = new Gson();
						String jsonGroupInfo = gson
								.toJson(AppNetworkManager.INSTANCE.getGroup());

						if (jsonGroupInfo != null) {

							// Two separate edits, each committed synchronously.
							preferences
									.edit()
									.putString("groupInfo",
											jsonGroupInfo).commit();
							preferences
									.edit()
									.putBoolean("notificationEnabled",
											true).commit();
						}
					}

				} else {
					loadMoreListener.isLoadingMore(false);
				}

				// Hide the loading indicator after got data
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
					footerView.setVisibility(View.GONE);
				}

				// Hide the initial loading indicator after got data
				toggleInitialLoadingIndicatorView(View.GONE);

				// Dereferenced without a check, so onCreateView must have found this view.
				feedsLoadingView.setVisibility(View.GONE);

				// Any finished request, success or not, ends the initial-loading phase.
				didFinishInitialLoading = true;

				// Call onRefreshComplete when the list has been refreshed.
				mPullRefreshListView.onRefreshComplete();

				// Set an empty adapter
				setGroupFeedsAdapter();
			}
		}

		@Override
		public void onRequestStart(Object info, String message,
				URLRequest request) {
			if (this.getActivity() != null) {
				if (!didFinishInitialLoading) {
					// Display the initial loading indicator
					toggleInitialLoadingIndicatorView(View.VISIBLE);
					
					feedsLoadingView.setVisibility(View.VISIBLE);					
				}
			}
		}

		@Override
		public void onRequestFailure(Object info, String message) {
			// A failure clears every indicator the same way a success does, but leaves the feed
			// list and the cursor untouched.
			if (this.getActivity() != null) {
				// Hide the initial loading indicator after got data
				toggleInitialLoadingIndicatorView(View.GONE);

				didFinishInitialLoading = true;
				
				feedsLoadingView.setVisibility(View.GONE);

				if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
					footerView.setVisibility(View.GONE);
				}

				mPullRefreshListView.onRefreshComplete();

				// Set an empty adapter
				setGroupFeedsAdapter();
			}
		}

		/**
		 * Acts only while feeds is still null, for example after a first-load failure or a Group
		 * result, giving the list an empty adapter so it shows no rows instead of staying unbound.
		 * It uses a row layout from the groupjump resources rather than the one the other adapters
		 * use.
		 */
		private void setGroupFeedsAdapter() {

			if (feeds == null && this.getActivity() != null) {
				feeds = new ArrayList<Post>(0);

				adapter = new GroupFeedsAdapter(getActivity(),
						com.meldetor.groupjump.R.layout.group_post_row, feeds);

				listView.setAdapter(adapter);
			}
		}

		/**
		 * Writes only when the visibility actually changes, and does nothing while the view is
		 * missing.
		 */
		private void toggleInitialLoadingIndicatorView(int visibility) {
			if (initialLoadingIndicatorView != null
					&& initialLoadingIndicatorView.getVisibility() != visibility) {
				initialLoadingIndicatorView.setVisibility(visibility);
			}
		}

		/**
		 * Reads the token and saved group from preferences and, if a user and group are then
		 * known, adds the cover header to the list. With no saved token nothing happens and no
		 * header is added. If the saved group JSON parses to null, the default group is requested
		 * for the card's id and arrives later as a Group in onRequestSuccess.
		 */
		private void setupCoverHeaderView(LayoutInflater inflater, View view) {

			if (this.getActivity() != null) 
			{
				AppNetworkManager nm = AppNetworkManager.INSTANCE;

				SharedPreferences preferences = getActivity()
						.getSharedPreferences("com.meldetor.jumpsite", Context.MODE_PRIVATE);
				String accessToken = preferences.getString(
						"accessToken", "");

				if (accessToken != null && !TextUtils.isEmpty(accessToken)) {
					AppNetworkManager.INSTANCE.setAccessToken(accessToken);

					// From now on, use this singleton
					com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance
							.setAccessToken(accessToken);
					
					String jsonGroupInfo = preferences.getString(
							"groupInfo", "");
					
					if (jsonGroupInfo != null && !TextUtils.isEmpty(jsonGroupInfo))
					{
						Gson gson = new Gson();
						Group group = gson.fromJson(jsonGroupInfo, Group.class);
						if (group != null)
						{
					    	AppNetworkManager.INSTANCE.setGroup(group);
					    	preferences.edit()
							.putBoolean("notificationEnabled", true)
							.commit();
						}
						else
						{
							// Needs a card in the singleton, since getId is called on it directly.
							AppNetworkManager.INSTANCE.getDefaultGroup(this, AppNetworkManager.INSTANCE.getCard().getId());
						}
					}

					if (nm.getUser() != null && nm.getGroup() != null) 
					{						
						String name = nm.getGroup().getName();
						// Shows today's date in the default locale format, not a date taken from
						// the group.
						String dateText = DateFormat.getDateInstance().format(
								Calendar.getInstance().getTime());
						String avatarUrl = nm.getGroup().getAvatar();
						String coverPhotoUrl = nm.getGroup().getCover();

						headerView = AppUtils.sharedInstance
								.setUpCoverHeaderView(inflater,
										this.getActivity(), view,
										R.layout.header_view_cover,
										R.id.cover_header_container_view,
										R.id.userFullName, R.id.dateDisplay,
										R.id.coverPhoto, R.id.userAvatar, name,
										dateText, avatarUrl, coverPhotoUrl);

						if (headerView != null) {

							TextView tvName = (TextView) headerView
									.findViewById(R.id.userFullName);
							TextView tvDate = (TextView) headerView
									.findViewById(R.id.dateDisplay);
							TextView tvLatest = (TextView) headerView
									.findViewById(R.id.latestFeeds);
							ImageView ivAvatar = (ImageView) headerView
									.findViewById(R.id.userAvatar);

							ivAvatar.setBackgroundResource(R.drawable.drop_shadow_background);

							tvName.setTextColor(Color.WHITE);
							tvDate.setTextColor(Color.WHITE);

							// Hidden with INVISIBLE rather than GONE, so it still takes up its
							// space in the header layout.
							tvLatest.setVisibility(View.INVISIBLE);

							// Added while the list still has no adapter, since onCreateView calls
							// this before any request returns; older platform releases require
							// headers to be added before setAdapter.
							listView.addHeaderView(headerView, null, false);
						}
					}
				}
			}
		}

		/**
		 * Refreshes only a header that already exists, re-reading the group from the singleton.
		 * Unlike setupCoverHeaderView it also requires a card with a company, and it creates the
		 * image loader with the activity context if none is set yet.
		 */
		@Override
		public void onGroupDetailsUpdate() {

			if (this.getActivity() != null) 
			{
				if (headerView != null) 
				{
					// Refresh data
					Log.v("GROUP DETAILS UPDATE CALLBACK",
							"Must update cover headerview");

					AppNetworkManager nm = AppNetworkManager.INSTANCE;

					if (nm.getGroup() != null && nm.getCard() != null
							&& nm.getCard().getCompany() != null) 
					{
						String name = nm.getGroup().getName();
						String dateText = DateFormat.getDateInstance().format(
								Calendar.getInstance().getTime());
						String avatarUrl = nm.getGroup().getAvatar();
						String coverPhotoUrl = nm.getGroup().getCover();

						TextView tvName = (TextView) headerView
								.findViewById(R.id.userFullName);
						TextView tvDate = (TextView) headerView
								.findViewById(R.id.dateDisplay);

						ImageView ivAvatar = (ImageView) headerView
								.findViewById(R.id.userAvatar);
						ImageView ivCover = (ImageView) headerView
								.findViewById(R.id.coverPhoto);

						if (GroupJumpApplication.getImageLoader() == null) {
							GroupJumpApplication
									.setImageLoader(getActivity());
						}

						tvName.setText(name);
						tvDate.setText(dateText);
						
						GroupJumpApplication
								.getImageLoader()
								.displayImage(avatarUrl, ivAvatar,
										AppImageLoader.ImageLoaderType.IMAGE_NORMAL);

						GroupJumpApplication
								.getImageLoader()
								.displayImage(coverPhotoUrl, ivCover,
										AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
					}
				}
			}
		}

	}
}
