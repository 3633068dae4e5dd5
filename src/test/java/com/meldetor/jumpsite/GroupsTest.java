/*
 * Drives the group screens through Robolectric against the seeded test server: the group list
 * reached from home's side menu, a group's paged feed with pull-to-refresh, the compose menu item,
 * and the non-member case. The static helpers list, posts and post read the feed's inner ListView
 * and count only real posts. openGroup chains the menu tap, the group list and the item tap.
 * openWith skips the list and server by registering a hand-built Group in the shared
 * NotificationCenter under "group"; the tests show the feed consumes that entry on opening and
 * finishes when it is absent.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.lenovo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends AppTest {

    /**
     * The id names the PullToRefreshListView wrapper, while the adapter and the header and footer
     * counts live on the ListView returned by getRefreshableView.
     */
    static ListView list(GroupFeedsActivity feeds) {
        return ((PullToRefreshListView) feeds.findViewById(R.id.groupFeedsListView)).getRefreshableView();
    }

    static int posts(GroupFeedsActivity feeds) {
        ListView list = list(feeds);
        // Returns -1 before any adapter is set, so a wait on 0 posts cannot pass too early.
        // Headers and footers are subtracted: for example, an adapter count of 12 with one header
        // and one footer gives 10 posts.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Post post(GroupFeedsActivity feeds, int index) {
        // Offsets by the header count so that index 0 is the newest post, matching how posts
        // counts.
        return (Post) list(feeds).getAdapter().getItem(list(feeds).getHeaderViewsCount() + index);
    }

    /** Opens the groups list from home's side menu and taps the group at index. */
    static GroupFeedsActivity openGroup(HomeActivity home, int index) throws Exception {
        home.findViewById(R.id.jumpsites_area).performClick();
        final GroupsActivity groups = follow(home, GroupsActivity.class);
        // Waits until both groups are in the adapter, so performItemClick never hits an empty
        // list.
        waitFor(() -> listOf(groups).getCount() == 2);
        shadowOf(listOf(groups)).performItemClick(index);
        return follow(groups, GroupFeedsActivity.class);
    }

    static ListView listOf(GroupsActivity groups) {
        // The group list is taken to be the first child of the content frame, so another view
        // placed ahead of it would break this lookup.
        return (ListView) ((ViewGroup) groups.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean composeVisible(GroupFeedsActivity feeds) {
        return optionsMenu(feeds).findItem(R.id.menu_compose).isVisible();
    }

    @Test
    public void theGroupsAreListedAndATappedOneOpensItsFeed() throws Exception {
        // Twelve posts make two pages: the feed first shows 10, and scrolling to the end adds the
        // remaining 2.
        seedPosts(DROPZONE, 12);
        HomeActivity home = openHome();
        home.findViewById(R.id.jumpsites_area).performClick();
        final GroupsActivity groups = follow(home, GroupsActivity.class);
        waitFor(() -> listOf(groups).getCount() == 2);
        assertEquals("Skyline Dropzone", listOf(groups).getItemAtPosition(0));
        assertEquals("Instructors", listOf(groups).getItemAtPosition(1));
        System.out.println(screenshot(groups, "groups"));
        shadowOf(listOf(groups)).performItemClick(0);
        final GroupFeedsActivity feeds = follow(groups, GroupFeedsActivity.class);
        // Opening the feed must remove the "group" entry from NotificationCenter, so that it
        // cannot leak into the next feed that opens.
        assertNull(NotificationCenter.INSTANCE.pull("group"));

        waitFor(() -> posts(feeds) == 10);
        assertEquals("Post 12", post(feeds, 0).getMessage());
        assertTrue(composeVisible(feeds));
        System.out.println(screenshot(feeds, "group-feed"));
        // Selecting a position past the last post scrolls to the footer, which makes the feed load
        // the older page.
        list(feeds).setSelection(posts(feeds) + 1);
        waitFor(() -> posts(feeds) == 12);
        // The newly seeded post is named "Post 1" and is now the newest, so after the pull the
        // list is replaced by a page of 10 that starts with it.
        seedPosts(DROPZONE, 1);
        final PullToRefreshListView pullView = (PullToRefreshListView) feeds.findViewById(R.id.groupFeedsListView);
        pull(pullView);
        waitFor(() -> posts(feeds) == 10 && "Post 1".equals(post(feeds, 0).getMessage()));
        // A refresh that fails ends too.
        server.stop();
        pull(pullView);
        // The refresh must still be running right after the pull; the wait then shows that the
        // failed request ends it instead of leaving it on.
        assertTrue(pullView.isRefreshing());
        waitFor(() -> !pullView.isRefreshing());
    }

    @Test
    public void aNonMemberGetsNoPosts() throws Exception {
        seedPosts(INSTRUCTORS, 2);
        // The newly registered member is not in Instructors (index 1). Opening that group
        // therefore gives the "No posts available." toast, 0 posts rather than -1, and no compose
        // item.
        String email = registerMember("cara");
        HomeActivity home = follow(logIn(email, "secret1"), HomeActivity.class);
        GroupFeedsActivity feeds = openGroup(home, 1);
        assertEquals("No posts available.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, posts(feeds));
        assertFalse(composeVisible(feeds));
    }

    /**
     * Builds a Group with id, name, role, restriction and member type, and registers it as the
     * "group" notification before building the feed activity.
     */
    private GroupFeedsActivity openWith(Jumper.JumperRole role, Group.GroupRestriction restriction, String memberType) {
        Group group = new Group();
        group.setId(INSTRUCTORS);
        group.setName("Instructors");
        group.setRole(role);
        group.setRestriction(restriction);
        group.setMemberType(memberType);
        Notification note = new Notification();
        note.addData("data", group);
        NotificationCenter.INSTANCE.register("group", note);
        return Robolectric.buildActivity(GroupFeedsActivity.class).setup().get();
    }

    @Test
    public void composeShowsOnlyWhereRoleOrRestrictionAllowsAMember() throws Exception {
        // Compose shows for an owner or administrator whatever the restriction, and for a plain
        // member only under MEMBERS_CAN_POST_AND_COMMENT. A member type other than "member", or a
        // null role, hides it even where posting is allowed.
        assertTrue(composeVisible(openWith(Jumper.JumperRole.owner, Group.GroupRestriction.MEMBERS_CAN_VIEW_ONLY, "member")));
        assertTrue(composeVisible(openWith(Jumper.JumperRole.administrator, Group.GroupRestriction.MEMBERS_CAN_VIEW_ONLY, "member")));
        assertTrue(composeVisible(openWith(Jumper.JumperRole.member, Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT, "member")));
        assertFalse(composeVisible(openWith(Jumper.JumperRole.member, Group.GroupRestriction.MEMBERS_CAN_VIEW_ONLY, "member")));
        assertFalse(composeVisible(openWith(Jumper.JumperRole.owner, Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT, "none")));
        assertFalse(composeVisible(openWith(null, Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT, "member")));
    }

    @Test
    public void withoutAGroupTheFeedCloses() {
        // Only create() runs: with no "group" notification registered, the activity is already
        // finishing at creation.
        assertTrue(Robolectric.buildActivity(GroupFeedsActivity.class).create().get().isFinishing());
    }
}
