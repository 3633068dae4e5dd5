/*
 * Tests the comments screen, opened either from a home feed row or from extras. They cover the
 * comment count, the composer's visibility per group, sending a comment with a photo, toggling
 * likes, the post keeping only its newest three comments inline, and the limit of three
 * attachments. Each test first seeds posts and comments over HTTP as the owner, then drives the
 * screen and checks both the list and the server's copy of the post.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.social.CommentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class CommentsTest extends AppTest {

    /** The post whose row openNewestPost tapped. */
    private Post opened;

    /** Opens home and taps the newest post's row; answers its comments screen. */
    private CommentsActivity openNewestPost() throws Exception {
        final HomeActivity home = openHome();
        final ListView feed = ((PullToRefreshListView) home.findViewById(R.id.homeFeeds)).getRefreshableView();
        // Header views come first in the list, so a row past the header count means the first post
        // has been drawn.
        waitFor(() -> feed.getChildCount() > feed.getHeaderViewsCount());
        opened = (Post) feed.getAdapter().getItem(feed.getHeaderViewsCount());
        feed.getChildAt(feed.getHeaderViewsCount()).performClick();
        return follow(home, CommentsActivity.class);
    }

    private static int comments(CommentsActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Answers -1 while the list has no adapter, so "not loaded" differs from zero comments;
        // headers and footers are not counted.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View composer(CommentsActivity activity) {
        return activity.findViewById(R.id.commentsQuickCompose);
    }

    /** Chooses a gallery photo through the attachment button, as a user does, and waits for its upload. */
    private static void attach(CommentsActivity activity, File photo) throws Exception {
        composer(activity).findViewById(R.id.quickComposerAttachmentButton).performClick();
        // Item 1 of the chooser starts the gallery pick that pickFromGallery then answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The bare View passed here has no click listener, so its click does nothing; the pick was
        // already started by the dialog item.
        ComposeTest.pickFromGallery(activity, new View(activity), photo);
        final View overlay = activity.findViewById(R.id.commentsInitialLoadingIndicatorLayout);
        // The loading overlay becomes GONE once the upload has finished.
        waitFor(() -> overlay.getVisibility() == View.GONE);
    }

    private static void send(CommentsActivity activity, String text) {
        type(activity, R.id.quickComposerEditText, text);
        composer(activity).findViewById(R.id.quickComposerSendButton).performClick();
    }

    @Test
    public void aPostRowOpensItsCommentsWhereACommentWithAPhotoIsSentAndLikesToggle() throws Exception {
        String postId = seedPosts(DROPZONE, 1);
        seedComments(postId, 2);
        final CommentsActivity activity = openNewestPost();
        assertEquals(2, comments(activity));
        assertEquals(View.VISIBLE, composer(activity).getVisibility());
        final Button like = (Button) activity.findViewById(R.id.headerViewActionBarMenu1);
        assertEquals("Like", like.getText().toString());

        attach(activity, ComposeTest.photo("comment", 260));
        send(activity, "Nice jump!");
        waitFor(() -> comments(activity) == 3);
        System.out.println(screenshot(activity, "comments"));
        String onServer = http("GET", "posts/" + postId + "?accessToken=" + ownerToken(), null);
        // A totalComments of 3 on the server is the two seeded comments plus the one just sent.
        assertTrue(onServer.contains("Nice jump!") && onServer.contains("comment.png") && onServer.contains("\"totalComments\":3"));
        like.performClick();
        // The label and the like count change at once on the click, before the server replies; the
        // waits below then confirm the server.
        assertEquals("Unlike", like.getText().toString());
        assertEquals(1, opened.getLikes().size());
        // A like list that opens with an object means it is no longer empty.
        waitFor(() -> http("GET", "posts/" + postId + "?accessToken=" + ownerToken(), null).contains("\"likes\":[{"));
        like.performClick();
        assertEquals("Like", like.getText().toString());
        assertEquals(0, opened.getLikes().size());
        waitFor(() -> http("GET", "posts/" + postId + "?accessToken=" + ownerToken(), null).contains("\"likes\":[]"));
    }

    @Test
    public void aPostWithMoreThanThreeCommentsFetchesThemAll() throws Exception {
        seedComments(seedPosts(DROPZONE, 1), 5);
        final CommentsActivity activity = openNewestPost();
        waitFor(() -> comments(activity) == 5);
    }

    @Test
    public void opensByExtrasFetchingThePost() throws Exception {
        String postId = seedPosts(DROPZONE, 1);
        seedComments(postId, 4);
        Intent intent = new Intent(context(), CommentsActivity.class).putExtra("postId", postId)
                .putExtra("groupId", DROPZONE).putExtra("accessToken", ownerToken());
        final CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        waitFor(() -> comments(activity) == 4);
        assertEquals(View.VISIBLE, composer(activity).getVisibility());
    }

    @Test
    public void aViewOnlyGroupHidesTheComposerAndAnEmptyCommentIsNotSent() throws Exception {
        seedPosts(INSTRUCTORS, 1);
        CommentsActivity activity = openNewestPost();
        assertEquals(View.GONE, composer(activity).getVisibility());
        // The toast count is noted first, so an empty send is shown to raise no toast.
        int toasts = ShadowToast.shownToastCount();
        send(activity, "");
        // The sleep and idle give any stray request time to finish before the test asserts that
        // nothing was sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, comments(activity));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void theInlineCommentsKeepTheNewestThree() throws Exception {
        seedComments(seedPosts(DROPZONE, 1), 3);
        final CommentsActivity activity = openNewestPost();
        send(activity, "Comment 4");
        waitFor(() -> comments(activity) == 4);
        ArrayList<String> inline = new ArrayList<String>();
        for (Comment comment : opened.getComments()) inline.add(comment.getMessage());
        // With four comments in total, the oldest is dropped from the inline list while the total
        // count still says four.
        assertEquals("[Comment 2, Comment 3, Comment 4]", inline.toString());
        assertEquals(4, opened.getActualTotalComments());
    }

    @Test
    public void atMostThreePhotosAreAttachedUntilOneIsRemoved() throws Exception {
        String postId = seedPosts(DROPZONE, 1);
        final CommentsActivity activity = openNewestPost();
        final ViewGroup thumbnails = (ViewGroup) activity.findViewById(R.id.quickComposerAttachmentLayout);
        for (int i = 0; i < 3; i++) attach(activity, ComposeTest.photo("c" + i, 260));
        assertEquals(3, thumbnails.getChildCount());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        composer(activity).findViewById(R.id.quickComposerAttachmentButton).performClick();
        // The same latest dialog shows that with three photos attached the button opened no new
        // chooser.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        thumbnails.getChildAt(2).findViewById(R.id.composerAttachmentRemoveButton).performClick();
        assertEquals(2, thumbnails.getChildCount());
        composer(activity).findViewById(R.id.quickComposerAttachmentButton).performClick();
        // After one photo is removed, the button opens a chooser again.
        assertFalse(last == ShadowAlertDialog.getLatestAlertDialog());
        // Removing the first, then the one that took its place, sends neither.
        thumbnails.getChildAt(0).findViewById(R.id.composerAttachmentRemoveButton).performClick();
        thumbnails.getChildAt(0).findViewById(R.id.composerAttachmentRemoveButton).performClick();
        send(activity, "No photos");
        waitFor(() -> comments(activity) == 1);
        assertFalse(http("GET", "posts/" + postId + "?accessToken=" + ownerToken(), null).contains(".png"));
    }
}
