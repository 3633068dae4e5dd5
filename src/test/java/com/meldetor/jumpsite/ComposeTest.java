/*
 * Tests the post composer: picking recipients, typing the message, attaching gallery photos within
 * size bounds and up to three, sending from home or from a group feed, refusing incomplete posts,
 * and stopping when an upload fails. Because the activities are built separately, a test hands the
 * composer's result back to the opener itself and then checks that the new post is on top. photo
 * and pickFromGallery are also used by CommentsTest.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.lenovo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;

import javax.imageio.ImageIO;

public class ComposeTest extends AppTest {

    /** A noisy PNG photo of about 200 KB, inside the composer's size bounds unless side is small. */
    static File photo(String name, int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeding with side gives the same pixels for the same side. Random noise barely
        // compresses, so 260 × 260 pixels × 3 bytes is about 203,000 bytes, near 200 KB.
        Random random = new Random(side);
        for (int x = 0; x < side; x++) for (int y = 0; y < side; y++) image.setRGB(x, y, random.nextInt());
        // Writing to the app's cache directory gives a file URI that the composer can read.
        File file = new File(context().getCacheDir(), name + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Picks the file as the gallery would answer the composer's pick. */
    static void pickFromGallery(Activity activity, View galleryButton, File file) {
        galleryButton.performClick();
        // The click must have started an activity for a result, and the assertion checks that it
        // was a pick.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns RESULT_OK with the file's URI as data, the shape of a gallery answer.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int attachments(ComposerActivity composer) {
        return ((ViewGroup) composer.findViewById(R.id.attachment_content)).getChildCount();
    }

    /** Opens the recipients picker until the groups have arrived, and checks the first. */
    private static void pickFirstGroup(ComposerActivity composer) throws Exception {
        AlertDialog picker = null;
        // Up to 200 tries of about 20 ms each. The groups arrive asynchronously, so an empty
        // picker is dismissed and opened again.
        for (int i = 0; i < 200 && (picker == null || picker.getListView().getCount() == 0); i++) {
            if (picker != null) picker.dismiss();
            Thread.sleep(20);
            composer.findViewById(R.id.add_recipient).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            picker = ShadowAlertDialog.getLatestAlertDialog();
        }
        // Checks the first group, then confirms with the positive button.
        shadowOf(picker).clickOnItem(0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many progress dialogs have been shown: each request the composer sends shows one. */
    private static int progressDialogs() {
        // Counts every ProgressDialog shown so far; comparing counts before and after an action
        // shows whether a request was sent.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog) count++;
        return count;
    }

    private static String ownerFeed() throws Exception {
        // The premium id in the path is the same "1" as AppAtlas.PREMIUM_ID.
        return http("GET", "premium/1/feeds?accessToken=" + ownerToken(), null);
    }

    @Test
    public void aPostFromHomeGoesToThePickedGroupWithItsPhotoAndComesBackOnTop() throws Exception {
        final HomeActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.menu_compose);
        // The intent is kept so the composer's result can be delivered back to home below.
        ShadowActivity.IntentForResult compose = shadowOf(home).getNextStartedActivityForResult();
        final ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, compose.intent).setup().get();
        pickFirstGroup(composer);
        assertEquals("- Skyline Dropzone", ((TextView) composer.findViewById(R.id.recipients)).getText().toString());
        type(composer, R.id.message, "Jump day!");
        pickFromGallery(composer, composer.findViewById(R.id.add_photo_from_gallery), photo("sky", 260));
        assertEquals(1, attachments(composer));
        System.out.println(screenshot(composer, "composer"));

        shadowOf(composer).clickMenuItem(R.id.menu_done);
        waitFor(() -> composer.isFinishing());
        // The composer's result code and intent are passed to home by hand, which makes home put
        // the new post at the top of its feed.
        shadowOf(home).receiveResult(compose.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        final ListView feed = ((PullToRefreshListView) home.findViewById(R.id.homeFeeds)).getRefreshableView();
        Post top = (Post) feed.getAdapter().getItem(feed.getHeaderViewsCount());
        assertEquals("Jump day!", top.getMessage());
        // A post that was just created is shown with the relative date "Just now".
        assertEquals("Just now", top.getDate());
        assertEquals(1, top.getAttachments().size());
        String onServer = ownerFeed();
        assertTrue(onServer.contains("Jump day!") && onServer.contains("sky.png"));
    }

    @Test
    public void aPostFromAGroupHasItsRecipientPresetAndComesBackToThatFeed() throws Exception {
        HomeActivity home = openHome();
        // Opens the group at index 1, whose recipient line reads Instructors below.
        final GroupFeedsActivity feeds = GroupsTest.openGroup(home, 1);
        // Waits until that group's feed has loaded with no posts.
        waitFor(() -> GroupsTest.posts(feeds) == 0);
        shadowOf(feeds).clickMenuItem(R.id.menu_compose);
        ShadowActivity.IntentForResult compose = shadowOf(feeds).getNextStartedActivityForResult();
        final ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, compose.intent).setup().get();
        assertEquals("- Instructors", ((TextView) composer.findViewById(R.id.recipients)).getText().toString());
        // With the recipient preset by the opening screen, the recipient button is hidden.
        assertEquals(View.GONE, composer.findViewById(R.id.add_recipient).getVisibility());
        type(composer, R.id.message, "Staff meeting");
        shadowOf(composer).clickMenuItem(R.id.menu_done);
        waitFor(() -> composer.isFinishing());
        shadowOf(feeds).receiveResult(compose.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        assertEquals("Staff meeting", GroupsTest.post(feeds, 0).getMessage());
        assertTrue(http("GET", "groups/" + INSTRUCTORS + "/feeds?accessToken=" + ownerToken(), null).contains("Staff meeting"));
    }

    @Test
    public void aPostWithoutMessageOrRecipientIsNotSent() throws Exception {
        openHome();
        // Built with no extras, so no recipient is preset.
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class).setup().get();
        int progressDialogs = progressDialogs();
        // Three attempts follow: no message and no recipient, then a message with no recipient,
        // then a recipient with an empty message; none of them sends.
        shadowOf(composer).clickMenuItem(R.id.menu_done);
        type(composer, R.id.message, "Nobody hears this");
        shadowOf(composer).clickMenuItem(R.id.menu_done);
        pickFirstGroup(composer);
        type(composer, R.id.message, "");
        shadowOf(composer).clickMenuItem(R.id.menu_done);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(composer.isFinishing());
        assertEquals(progressDialogs, progressDialogs());
        // The server's feed is exactly empty, which relies on the fresh server each test gets.
        assertEquals("{\"data\":[]}", ownerFeed());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void photosMustBeWithinTheSizeBoundsAndAtMostThree() throws Exception {
        openHome();
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class).setup().get();
        View gallery = composer.findViewById(R.id.add_photo_from_gallery);
        // A 20 px side gives only about 1,200 bytes of raw pixels, below the lower bound.
        pickFromGallery(composer, gallery, photo("tiny", 20));
        assertEquals("Size of the file is too small.", ShadowToast.getTextOfLatestToast());
        File big = photo("big", 260);
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // Padding the file to 7 MB plus one byte puts it past the upper bound.
            file.setLength(7 * 1024 * 1024 + 1);
        }
        pickFromGallery(composer, gallery, big);
        assertEquals("Size of the file is too big.", ShadowToast.getTextOfLatestToast());
        // Neither rejected photo was attached.
        assertEquals(0, attachments(composer));
        for (int i = 0; i < 3; i++) pickFromGallery(composer, gallery, photo("ok" + i, 260));
        assertEquals(3, attachments(composer));
        // A preview is 150 dp, so twice as many pixels on this density.
        assertEquals(300, ((ViewGroup) composer.findViewById(R.id.attachment_content)).getChildAt(0).getLayoutParams().width);
        gallery.performClick();
        ShadowActivity.IntentForResult next = shadowOf(composer).getNextStartedActivityForResult();
        // At three photos the gallery button starts something other than a pick.
        assertFalse(Intent.ACTION_PICK.equals(next.intent.getAction()));
    }

    @Test
    public void aFailedUploadStopsThePost() throws Exception {
        openHome();
        // The extras preset the group, so no picker is needed.
        final ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class,
                new Intent().putExtra("groupName", "Skyline Dropzone").putExtra("groupId", DROPZONE)).setup().get();
        type(composer, R.id.message, "With a lost photo");
        File photo = photo("lost", 260);
        pickFromGallery(composer, composer.findViewById(R.id.add_photo_from_gallery), photo);
        // Deleting the file after it was picked makes its upload fail when the post is sent.
        assertTrue(photo.delete());
        shadowOf(composer).clickMenuItem(R.id.menu_done);
        waitFor(() -> "Something went wrong while sending your post. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // The composer stays open after the failure, and the server's feed remains empty.
        assertFalse(composer.isFinishing());
        assertEquals("{\"data\":[]}", ownerFeed());
    }
}
