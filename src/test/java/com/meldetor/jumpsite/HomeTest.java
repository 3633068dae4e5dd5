/*
 * Exercises HomeActivity end to end against the seeded test server: the paged feed under the cover
 * header, the left side menu and its entries, the right card pane, group details with the large
 * cover viewer, logging out, and push registration. feed, posts and post mirror the GroupsTest
 * helpers for the homeFeeds list, so they count only posts between header and footer. The tests
 * share state through the singletons NotificationCenter, AppNetworkManager and
 * AppGCMServerUtilities, and through the app's preferences. Each assertion on those reads whatever
 * the screens left behind.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.PhotoViewerDialogFragment;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.gcm.AppGCMServerUtilities;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.lenovo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    private static ListView feed(HomeActivity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.homeFeeds)).getRefreshableView();
    }

    /** The posts in the feed, without the cover header and loading footer. */
    private static int posts(HomeActivity home) {
        ListView list = feed(home);
        // A result of -1 means there is no adapter yet, so the empty-feed test waiting for 0
        // passes only once the adapter exists and is empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Post post(HomeActivity home, int index) {
        ListView list = feed(home);
        // Index 0 is the first post after the cover header; the header position itself does not
        // hold a Post.
        return (Post) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
    }

    @Test
    public void theFeedShowsItsFirstPageUnderTheCoverThenRefreshesAndPages() throws Exception {
        // With twelve posts, the first page runs from Post 12 down to Post 3, and the next page
        // adds Post 2 and Post 1.
        seedPosts(DROPZONE, 12);
        final HomeActivity home = openHome();
        waitFor(() -> posts(home) == 10);
        assertEquals("Post 12", post(home, 0).getMessage());
        // The header's userFullName view shows the group name, taken from the server's default
        // group.
        assertEquals("Skyline Dropzone", ((TextView) home.findViewById(R.id.userFullName)).getText().toString());
        assertFalse(((TextView) home.findViewById(R.id.dateDisplay)).getText().toString().isEmpty());
        // The cover image arrives asynchronously, so the test waits for it rather than asserting
        // it at once.
        waitFor(() -> ((ImageView) home.findViewById(R.id.coverPhoto)).getDrawable() != null);
        System.out.println(screenshot(home, "home"));

        // Scrolling to the end brings the older page.
        feed(home).setSelection(posts(home) + 1);
        // The count reaches 12 once the older page is appended below the first ten, which puts
        // Post 1 last at index 11.
        waitFor(() -> posts(home) == 12);
        assertEquals("Post 1", post(home, 11).getMessage());

        // Pulling down replaces the list with the newest page.
        seedPosts(DROPZONE, 1);
        final PullToRefreshListView pullView = (PullToRefreshListView) home.findViewById(R.id.homeFeeds);
        pull(pullView);
        // Both conditions are needed. The count drops from 12 to 10 only when the list is
        // replaced, and the first message shows that it is the new newest page.
        waitFor(() -> posts(home) == 10 && "Post 1".equals(post(home, 0).getMessage()));
        // A refresh that fails ends too.
        server.stop();
        pull(pullView);
        // The refresh must be running straight after the pull, so that the following wait shows
        // the failure path is what clears it.
        assertTrue(pullView.isRefreshing());
        waitFor(() -> !pullView.isRefreshing());
    }

    @Test
    public void anEmptyFeedShowsNoPosts() throws Exception {
        // Nothing is seeded, so the server returns no posts; the initial loading indicator must
        // also be hidden afterwards.
        final HomeActivity home = openHome();
        waitFor(() -> posts(home) == 0);
        assertFalse(home.findViewById(R.id.flowFeedsInitialLoadingIndicator).isShown());
    }

    @Test
    public void theSideMenuSlidesInAndItsEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = openHome();
        View menu = home.findViewById(R.id.sliding_menu_frame);
        // The menu starts hidden; leftButton slides it in and tapping home_area closes it again.
        assertFalse(menu.isShown());
        home.findViewById(R.id.leftButton).performClick();
        assertTrue(menu.isShown());
        System.out.println(screenshot(home, "side-menu"));
        home.findViewById(R.id.home_area).performClick();
        assertFalse(menu.isShown());

        // The e-store entry stays GONE, so only the group list and about entries are followed.
        assertEquals(View.GONE, home.findViewById(R.id.estore_area).getVisibility());
        home.findViewById(R.id.jumpsites_area).performClick();
        follow(home, GroupsActivity.class);
        home.findViewById(R.id.about_area).performClick();
        // The about entry leaves a callback under "groupDetailsUpdateCallback" in
        // NotificationCenter before GroupDetailsActivity starts; pulling it here removes it.
        assertNotNull(NotificationCenter.INSTANCE.pull("groupDetailsUpdateCallback"));
        follow(home, GroupDetailsActivity.class);
    }

    @Test
    public void theCardPaneIsFetchedDrawnAndFilled() throws Exception {
        final HomeActivity home = openHome();
        // rightButton shows the second sliding pane, and its fields are filled from the owner's
        // card as returned by the server.
        home.findViewById(R.id.rightButton).performClick();
        assertTrue(home.findViewById(R.id.sliding_menu_frame_two).isShown());
        final EditText fullName = (EditText) home.findViewById(R.id.etFullName);
        waitFor(() -> "Olive Owner".equals(fullName.getText().toString()));
        assertEquals("SJ-101", ((EditText) home.findViewById(R.id.etMembershipNumber)).getText().toString());
        assertEquals("Skyline Jumpers", ((EditText) home.findViewById(R.id.etCompany)).getText().toString());
        assertEquals("Chief instructor", ((EditText) home.findViewById(R.id.etPosition)).getText().toString());
        assertEquals("+1 555 0100", ((EditText) home.findViewById(R.id.etLandline)).getText().toString());
        assertEquals("Olive Owner", ((TextView) home.findViewById(R.id.membershipCardName)).getText().toString());
        // The pane's loading view must be GONE once the fields are filled.
        assertEquals(View.GONE, home.findViewById(R.id.cardDetailsLoading).getVisibility());
        System.out.println(screenshot(home, "card-details"));
    }

    @Test
    public void groupDetailsAreFetchedStoredAndPassedOnAndTheCoverOpensLarge() throws Exception {
        final HomeActivity home = openHome();
        final TextView headerName = (TextView) home.findViewById(R.id.userFullName);
        final EditText company = (EditText) home.findViewById(R.id.etCompany);
        // Waits for the card pane's first fill, then blanks the header and company fields and
        // stores a stale groupInfo. The later asserts can pass only if opening details refills all
        // three.
        waitFor(() -> company.getText().length() > 0);
        headerName.setText("");
        company.setText("");
        preferences().edit().putString("groupInfo", "{\"name\":\"old\"}").commit();

        home.findViewById(R.id.about_area).performClick();
        final GroupDetailsActivity details = follow(home, GroupDetailsActivity.class);
        // While details is on top, home's header and company field are refilled and the stored
        // groupInfo is replaced with the fresh group.
        waitFor(() -> headerName.getText().length() > 0);
        assertEquals("Skyline Dropzone", headerName.getText().toString());
        assertEquals("Skyline Jumpers", company.getText().toString());
        assertTrue(preferences().getString("groupInfo", "").contains("Skyline Dropzone"));
        assertEquals("Skyline Jumpers", ((TextView) details.findViewById(R.id.new_cover_name)).getText().toString());
        assertEquals("skyline.sites.example", ((TextView) details.findViewById(R.id.new_cover_url)).getText().toString());
        assertTrue(((EditText) details.findViewById(R.id.company_description)).getText().toString().startsWith("Tandem"));
        // The details screen has consumed the callback entry, so NotificationCenter holds nothing
        // under that key.
        assertNull(NotificationCenter.INSTANCE.pull("groupDetailsUpdateCallback"));
        waitFor(() -> ((ImageView) details.findViewById(R.id.new_cover_banner)).getDrawable() != null);
        System.out.println(screenshot(details, "group-details"));

        // Tapping the banner adds a PhotoViewerDialogFragment tagged "coverPhotoViewer"; the
        // ImageView that is its first child gets the large image asynchronously.
        details.findViewById(R.id.new_cover_banner).performClick();
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("coverPhotoViewer") != null);
        final PhotoViewerDialogFragment viewer = (PhotoViewerDialogFragment) details.getSupportFragmentManager().findFragmentByTag("coverPhotoViewer");
        waitFor(() -> ((ImageView) ((ViewGroup) viewer.getView()).getChildAt(0)).getDrawable() != null);
        assertTrue(viewer.getDialog().isShowing());
    }

    @Test
    public void loggingOutClearsTheSessionEverywhereAndShowsTheWelcomeScreen() throws Exception {
        HomeActivity home = openHome();
        String token = preferences().getString("accessToken", "");
        // A GCM registration id exists once home is open, and logout must clear it.
        assertFalse(GCMRegistrar.getRegistrationId(home).isEmpty());
        home.findViewById(R.id.logout_area).performClick();
        // The confirmation is found with the same dialog lookup used for failures. Idling the main
        // looper after the positive button runs the logout work queued there.
        AlertDialog confirm = failureDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Each session key is reset to an empty string rather than removed, since the default "x"
        // is never returned.
        for (String key : new String[]{"accessToken", "cardInfo", "companyInfo", "userInfo", "groupInfo"}) {
            assertEquals(key, "", preferences().getString(key, "x"));
        }
        // Logout also stores notifications as switched off.
        assertFalse(preferences().getBoolean("notificationEnabled", true));
        assertNull(AppNetworkManager.INSTANCE.getAccessToken());
        assertNull(AppNetworkManager.INSTANCE.getUser());
        assertNull(AppNetworkManager.INSTANCE.getCard());
        assertNull(Session.getActiveSession());
        assertEquals("", GCMRegistrar.getRegistrationId(home));
        assertTrue(home.isFinishing());
        // The old token must stop working on the server: the "me" request made with it is polled
        // until its reply contains the log-in prompt.
        waitFor(() -> http("GET", "me?accessToken=" + token, null).contains("Please log in"));

        // Logout starts MainActivity, which must stay open when built from that intent now that no
        // session remains.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushRegistrationNeedsNotificationsOn() throws Exception {
        // Both the stored preference and AppNetworkManager's flag are turned off, and with
        // notifications off handleGCMRegistration leaves the registration id empty.
        preferences().edit().putBoolean("notificationEnabled", false).commit();
        AppNetworkManager.INSTANCE.setNotificationEnabled(false);
        AppGCMServerUtilities.INSTANCE.handleGCMRegistration(context());
        assertEquals("", GCMRegistrar.getRegistrationId(context()));
        AppNetworkManager.INSTANCE.setNotificationEnabled(true);
        AppGCMServerUtilities.INSTANCE.handleGCMRegistration(context());
        String id = GCMRegistrar.getRegistrationId(context());
        assertFalse(id.isEmpty());
        // A repeat call with notifications on keeps the same id.
        AppGCMServerUtilities.INSTANCE.handleGCMRegistration(context());
        assertEquals(id, GCMRegistrar.getRegistrationId(context()));
    }
}
