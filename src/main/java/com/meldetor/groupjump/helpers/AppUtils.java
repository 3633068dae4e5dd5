/*
 * Stateless view helpers used by the screens. Every image goes through showImage and so through
 * the one application AppImageLoader, and text goes through setText. Most setUp methods find a
 * container by id, inflate a layout into it and return the container, or null when the id is
 * missing. Post rows chain inflatePostWithData into inflateAttachments, and covers and thumbnails
 * open PhotoViewerDialogFragment through openPhotoOnClick when a FragmentManager is given.
 */
package com.meldetor.groupjump.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;

import java.util.ArrayList;

/**
 * Builds the shared pieces of the screens: loading indicators, cover headers, the membership card,
 * post rows, the quick composer and custom action bar items.
 */
public class AppUtils {
    public static final AppUtils sharedInstance = new AppUtils();

    /** Shows the image at url in imageView through the application's image loader. */
    public static void showImage(Context context, String url, ImageView imageView) {
        // Creates the loader on first use; the loader itself handles a null url or ImageView.
        if (GroupJumpApplication.getImageLoader() == null) GroupJumpApplication.setImageLoader(context);
        GroupJumpApplication.getImageLoader().displayImage(url, imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
    }

    private static void setText(View parent, int id, CharSequence text) {
        TextView textView = (TextView) parent.findViewById(id);
        // Missing ids are skipped silently, so one helper serves layouts that omit the name, date
        // or count views.
        if (textView != null) textView.setText(text);
    }

    /** Puts a loading indicator with title and subtitle into the view with id; answers that view. */
    public View setUpInitialLoadingIndicator(View parent, int id, String title, String subtitle) {
        ViewGroup container = (ViewGroup) parent.findViewById(id);
        // No container with that id means nothing is added and the caller gets null.
        if (container == null) return null;
        // With attachToRoot false this returns the indicator itself, so the two title lookups
        // below search only it and not sibling views.
        View indicator = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_indicator, container, false);
        setText(indicator, R.id.initialLoadingIndicatorTitle, title);
        setText(indicator, R.id.initialLoadingIndicatorSubtitle, subtitle);
        container.addView(indicator);
        return container;
    }

    /** A cover header with the name, date, avatar and cover photo. */
    public View setUpCoverHeaderView(LayoutInflater inflater, Context context, View parent, int layoutId,
                                     int containerId, int nameId, int dateId, int coverId, int avatarId,
                                     String name, String dateText, String avatarUrl, String coverUrl) {
        // Inflated with no parent; the view under containerId is returned, and if it is not the
        // layout's root it stays attached to that root.
        View header = inflater.inflate(layoutId, null).findViewById(containerId);
        if (header == null) return null;
        setText(header, nameId, name);
        setText(header, dateId, dateText);
        showImage(context, avatarUrl, (ImageView) header.findViewById(avatarId));
        showImage(context, coverUrl, (ImageView) header.findViewById(coverId));
        return header;
    }

    /** The same header, whose cover opens the photo viewer when tapped. */
    public View setUpCoverHeaderView(LayoutInflater inflater, Context context, View parent, int layoutId,
                                     int containerId, int nameId, int dateId, int coverId, int avatarId,
                                     String name, String dateText, String avatarUrl, final String coverUrl,
                                     final FragmentManager fragmentManager) {
        View header = setUpCoverHeaderView(inflater, context, parent, layoutId, containerId, nameId, dateId,
                coverId, avatarId, name, dateText, avatarUrl, coverUrl);
        // Only a cover with a url becomes tappable; when coverUrl is set the layout must contain
        // coverId, since the listener is set without a null check.
        if (header != null && coverUrl != null) openPhotoOnClick(header.findViewById(coverId), coverUrl, fragmentManager);
        return header;
    }

    private static void openPhotoOnClick(View view, final String url, final FragmentManager fragmentManager) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single url serves as both original and thumbnail list, and index 0 picks it,
                // so the viewer shows exactly this photo.
                ArrayList<String> paths = new ArrayList<String>(1);
                paths.add(url);
                PhotoViewerDialogFragment.createInstance(paths, paths, 0).show(fragmentManager, "photoViewer");
            }
        });
    }

    /** Draws the card into placeholder, replacing what it held. */
    public void inflateMembershipCardViewWithData(MembershipCard card, Activity activity, ViewGroup placeholder) {
        // Inflated before the placeholder is cleared, with attachToRoot false, so the layout
        // params come from the placeholder while the view is added only once below.
        View cardView = activity.getLayoutInflater().inflate(R.layout.view_membership_card, placeholder, false);
        // The card must carry a jumper; there is no null check before reading its name and avatar.
        Jumper jumper = card.getJumper();
        setText(cardView, R.id.membershipCardName, jumper.getFullName());
        setText(cardView, R.id.membershipCardNumber, card.getMembershipNumber());
        setText(cardView, R.id.membershipCardCompany, card.getCompany() == null ? "" : card.getCompany().getName());
        showImage(activity, jumper.getAvatar(), (ImageView) cardView.findViewById(R.id.membershipCardAvatar));
        // Clearing first makes repeated calls replace the card instead of stacking copies.
        placeholder.removeAllViews();
        placeholder.addView(cardView);
    }

    /** Fills a post row with the post's author, date, group, message, counts and photos. */
    public void inflatePostWithData(Post post, Context context, View row) {
        inflatePostWithData(post, context, row, null);
    }

    /** The same; with a fragment manager a tapped photo opens the photo viewer. */
    public void inflatePostWithData(Post post, Context context, View row, FragmentManager fragmentManager) {
        Jumper author = post.getAuthor();
        // With no author the name is blank and the avatar view is cleared through a null url.
        setText(row, R.id.postAuthorName, author == null ? "" : author.getFullName());
        showImage(context, author == null ? null : author.getAvatar(), (ImageView) row.findViewById(R.id.postAuthorAvatar));
        setText(row, R.id.postDate, post.getDate());
        setText(row, R.id.postGroupName, post.getGroup() == null ? "" : post.getGroup().getName());
        setText(row, R.id.postMessage, post.getMessage());
        // Counts come from the likes list and the parsed total; e.g. 3 likes and a totalComments
        // of 12 read "3 likes · 12 comments".
        int likes = post.getLikes() == null ? 0 : post.getLikes().size();
        setText(row, R.id.postCounts, likes + " likes · " + post.getActualTotalComments() + " comments");
        // The row must hold a postAttachments view, since inflateAttachments clears it without a
        // null check.
        inflateAttachments(context, post.getAttachments(), (ViewGroup) row.findViewById(R.id.postAttachments), fragmentManager);
    }

    /** Shows each file as a thumbnail in layout; with a fragment manager a tap opens it large. */
    public void inflateAttachments(Context context, ArrayList<GJFile> files, ViewGroup layout, FragmentManager fragmentManager) {
        // Cleared even when files is null, so a reused layout never keeps thumbnails from an
        // earlier item.
        layout.removeAllViews();
        if (files == null) return;
        // Converts 64 dp to pixels, truncating; at density 2.0 each thumbnail is 128 px square
        // with a 16 px right margin.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        for (GJFile file : files) {
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, size / 8, 0);
            layout.addView(thumbnail, params);
            showImage(context, file.getLink(), thumbnail);
            if (fragmentManager != null) openPhotoOnClick(thumbnail, file.getLink(), fragmentManager);
        }
    }

    /** Whether the signed-in user is among likes. */
    public boolean isItemLikedByUser(ArrayList<Jumper> likes) {
        User user = AppNetworkManager.sharedInstance.getUser();
        if (likes == null || user == null) return false;
        for (Jumper jumper : likes) {
            // Matches by id with equals, skipping likers without an id, and stops at the first
            // match.
            if (jumper.getId() != null && jumper.getId().equals(user.getId())) return true;
        }
        return false;
    }

    /** Sets the font in the app's assets at fontPath on the text view with id. */
    public void changeTextViewFont(Context context, View parent, int id, String fontPath) {
        TextView textView = (TextView) parent.findViewById(id);
        // A new Typeface is built from the assets on every call.
        if (textView != null) textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }

    /** Puts the quick composer into the view with id; answers that view. */
    public View setUpQuickComposer(View parent, int id, String hint, String buttonTitle) {
        ViewGroup container = (ViewGroup) parent.findViewById(id);
        if (container == null) return null;
        // With attachToRoot true the composer is appended to the container; the hint and title are
        // then found by id in the whole container, so it should hold only one composer.
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_quick_composer, container, true);
        ((EditText) container.findViewById(R.id.quickComposerEditText)).setHint(hint);
        setText(container, R.id.quickComposerSendButton, buttonTitle);
        return container;
    }

    /** Puts a titled button into the custom action bar with id; a tap reaches callback with actionCode. */
    public View setUpActionBarItem1(OnClickActionBarItemListener.OnClickActionBarItemCallback callback, View parent,
                                    int id, int actionCode, String title) {
        ViewGroup actionBar = (ViewGroup) parent.findViewById(id);
        if (actionBar == null) return null;
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_action_bar_item, actionBar, true);
        // The layout must contain headerViewActionBarMenu1; as lookups by id return the first
        // match, a bar should take only one such item.
        Button button = (Button) actionBar.findViewById(R.id.headerViewActionBarMenu1);
        button.setText(title);
        button.setOnClickListener(new OnClickActionBarItemListener(callback, actionCode));
        return actionBar;
    }
}
