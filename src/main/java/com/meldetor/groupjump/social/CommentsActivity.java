/*
 * Shows one group post with its comments and lets the user add a comment, attach up to three
 * photos and toggle a like on the post. onCreate gets the post in one of two ways: from a
 * NotificationCenter entry, or by fetching it with postId and groupId intent extras. Comments come
 * either from the post itself or from a separate network call. Results come back through
 * onRequestSuccess, which branches on the exact runtime class of the data it receives. Attachments
 * are picked through a camera or gallery dialog and uploaded one at a time in onActivityResult,
 * and their JSON forms are collected until onClickComment sends them with the text. While an
 * upload is pending, willUploadFile blocks every touch.
 */
package com.meldetor.groupjump.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.CommentsAdapter;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CommentsActivity extends FragmentActivity implements DialogInterface.OnClickListener, URLRequestCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback {
    /**
     * Post shown in the header row; when fetched by id it is replaced with the server's copy, and
     * its own comment list is kept to the newest three by onRequestSuccess.
     */
    protected Post post;
    /**
     * Full comment list backing the adapter; results are appended to it, never replaced in place
     * by fetches.
     */
    protected ArrayList<Comment> comments;
    protected CommentsAdapter adapter;
    protected ListView listView;
    protected View headerView;
    protected View footerViewLoadingIndicator;
    protected View quickComposerView;
    /**
     * URL-encoded JSON of each uploaded GJFile, in the order the uploads succeeded; copied into
     * each sendComment call and cleared afterwards.
     */
    protected ArrayList<String> attachments;
    /**
     * Counts picked attachments and is incremented before the upload finishes, so it can run ahead
     * of attachments.size() while uploads are pending; every decrement is clamped at zero.
     */
    protected int attachmentCounter = 0;
    /**
     * Set once attachmentCounter reaches ATTACHMENT_LIMIT; it blocks the picker dialog and new
     * thumbnails until a removal, an upload error or a send clears it.
     */
    protected boolean didReachAttachmentLimit = false;
    /**
     * True from the moment a file is handed to uploadFile until the next success or failure
     * callback; it drives the uploading overlay and the touch block.
     */
    protected boolean willUploadFile = false;
    /**
     * Target file for the camera app, stored before launching it so onActivityResult can read the
     * path back.
     */
    protected Uri capturedImageUri;
    protected View initialLoadingIndicatorView, initialLoadingIndicatorViewParent;
    protected String accessToken;
    protected Button likeButton;
    /**
     * Guards addHeaderAndFooterViews so the header, footer and adapter are attached only once.
     */
    protected boolean didAlreadyAddHeaderAndFooterViews = false;

    protected final int ATTACHMENT_LIMIT = 3;// max number of attachment uploaded to a comment
    protected final int REQUEST_CODE_ATTACHMENT_FROM_CAMERA = 2;
    protected final int REQUEST_CODE_ATTACHMENT_FROM_GALLERY = 3;

    /**
     * Passed to the custom action bar; onActionBarItemClick treats every click as a like/unlike
     * toggle and does not read the code.
     */
    protected final int ACTION_CODE_LIKE_UNLIKE = 1;

    /**
     * Builds the post header row, the loading footer and the CommentsAdapter, in that order,
     * because the header and footer are added before setAdapter. It does nothing while listView or
     * post is null and leaves the flag false, so the next successful result tries again.
     */
    protected void addHeaderAndFooterViews() {
        if (listView != null && post != null) {
            LayoutInflater inflater = getLayoutInflater();
            headerView = inflater.inflate(R.layout.row_group_post, null);
            if (headerView != null) {
                AppUtils.sharedInstance.inflatePostWithData(post, this, headerView);
                // The false argument makes the header row unselectable, so taps on the post row
                // are not list item clicks.
                listView.addHeaderView(headerView, null, false);
            }

            this.footerViewLoadingIndicator = inflater.inflate(R.layout.footer_view_loading_indicator, null);
            if (footerViewLoadingIndicator != null) {
                listView.addFooterView(footerViewLoadingIndicator, null, false);
            }

            // The adapter holds the current comments list, so later additions to that list show up
            // after notifyDataSetChanged.
            adapter = new CommentsAdapter(CommentsActivity.this, R.layout.row_comments_2, comments, post);
            adapter.setFragmentManager(getSupportFragmentManager());
            listView.setAdapter(adapter);

            didAlreadyAddHeaderAndFooterViews = true;
        }
    }

    /**
     * Inflates the layout and wires the quick composer's attachment and send buttons. It must run
     * before onCreate reads any view from the layout.
     */
    private void initView() {
        setContentView(R.layout.activity_comments);

        // setting-up custom actionbar
        AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");

        this.initialLoadingIndicatorViewParent = findViewById(R.id.commentsInitialLoadingIndicatorLayout);
        if (initialLoadingIndicatorViewParent != null) {
            this.initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(initialLoadingIndicatorViewParent, R.id.commentsInitialLoadingIndicator, "Loading", "Comments");
        }
        this.listView = (ListView) findViewById(android.R.id.list);

        quickComposerView = AppUtils.sharedInstance.setUpQuickComposer(findViewById(android.R.id.content), R.id.commentsQuickCompose, "Leave comment...", "Comment");
        if (quickComposerView != null) {
            ImageView imageView = (ImageView) quickComposerView.findViewById(R.id.quickComposerAttachmentButton);
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAttachment(v);
                    }
                });
            }

            View commentButton = quickComposerView.findViewById(R.id.quickComposerSendButton);
            if (commentButton != null) {
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickComment(v);
                    }
                });
            }

            // The composer starts hidden; it is shown only after the post's group restriction is
            // known and is not MEMBERS_CAN_VIEW_ONLY.
            quickComposerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // The post is handed over through the shared NotificationCenter under the key "post"; the
        // entry is removed after reading so a later opening of this screen does not pick it up
        // again.
        Notification note = NotificationCenter.INSTANCE.pull("post");
        if (note != null) {
            this.post = (Post) note.getData("data");
            NotificationCenter.INSTANCE.remove("post");
        }

        // Both lists are created before any request is made, because the local path below calls
        // onRequestSuccess synchronously.
        this.comments = new ArrayList<Comment>(0);
        this.attachments = new ArrayList<String>(ATTACHMENT_LIMIT);

        this.accessToken = "";
        String postId = "", groupId = "";

        Boolean shouldHideCustomActionBar = false;

        Intent intent = getIntent();
        if (intent != null) {
            postId = intent.getStringExtra("postId");
            groupId = intent.getStringExtra("groupId");
            this.accessToken = intent.getStringExtra("accessToken");
            shouldHideCustomActionBar = intent.getBooleanExtra("shouldHideCustomActionBar", false);
        }

        // An empty or missing token extra falls back to the token held by AppNetworkManager.
        if (TextUtils.isEmpty(accessToken)) this.accessToken = AppNetworkManager.sharedInstance.getAccessToken();

        if (post != null && post.getId() != null) {
            // Without an application context the custom action bar is hidden.
            if (GroupJumpApplication.getGroupJumpContext() == null) {
                shouldHideCustomActionBar = true;
            }

            // post was given, just retrieve all comments of selected post
            if (post.getActualTotalComments() > 3) {
                AppNetworkManager.sharedInstance.getAllCommentsOfPost(this, post.getId());
            } else {
                onRequestSuccess(post.getComments(), "");
            }

            // The current like state decides whether the single action bar item starts as "Like"
            // or "Unlike".
            Boolean isLikeByUser = AppUtils.sharedInstance.isItemLikedByUser(post.getLikes());
            if (!shouldHideCustomActionBar) {
                // set-up custom actionbar
                View actionBarLayout = AppUtils.sharedInstance.setUpActionBarItem1(this, findViewById(android.R.id.content), R.id.commentsActionBar, ACTION_CODE_LIKE_UNLIKE, isLikeByUser ? "Unlike" : "Like");
                if (actionBarLayout != null) {
                    this.likeButton = (Button) actionBarLayout.findViewById(R.id.headerViewActionBarMenu1);
                }
            } else {
                // hide action bar
                View actionBarLayout = findViewById(R.id.commentsActionBar);
                // The bar is hidden by setting its height to zero in the existing layout params
                // instead of changing its visibility.
                ViewGroup.LayoutParams params = actionBarLayout.getLayoutParams();
                params.height = 0;
            }

            // Commenting is offered unless the group only lets members view.
            if (post.getGroup().getRestriction() != Group.GroupRestriction.MEMBERS_CAN_VIEW_ONLY) {
                quickComposerView.setVisibility(View.VISIBLE);
            } else {
                quickComposerView.setVisibility(View.GONE);
            }

        } else if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(accessToken)) {
            if (shouldHideCustomActionBar) {
                // hide action bar
                View actionBarLayout = findViewById(R.id.commentsActionBar);
                ViewGroup.LayoutParams params = actionBarLayout.getLayoutParams();
                params.height = 0;
            }

            // no post given, just the details of post
            this.post = new Post();
            this.post.setId(postId);

            Group group = new Group();
            group.setId(groupId);
            post.setGroup(group);


            CommentsActivity activity = this;
            // A separate callback is used because a Post result is not one of the classes the
            // activity's own onRequestSuccess handles. Any failure here shows a toast and hides
            // the spinner, but the activity stays open.
            URLRequestCallback callback = new URLRequestCallback() {
                @Override
                public void onRequestSuccess(Object data, String message) {
                    if (data != null && data.getClass() == Post.class) {
                        // The fetched post replaces the placeholder before the activity handler
                        // runs, so the header is built from the full post.
                        CommentsActivity.this.post = (Post) data;

                        if (CommentsActivity.this.post.getGroup().getRestriction() != Group.GroupRestriction.MEMBERS_CAN_VIEW_ONLY) {
                            CommentsActivity.this.quickComposerView.setVisibility(View.VISIBLE);
                        } else {
                            CommentsActivity.this.quickComposerView.setVisibility(View.GONE);
                        }

                        // Routes the fetched comments through the activity's own handler, which
                        // adds the header, footer and adapter on this first result.
                        activity.onRequestSuccess(CommentsActivity.this.post.getComments(), message);
                    } else {
                        if (CommentsActivity.this.initialLoadingIndicatorViewParent != null) {
                            CommentsActivity.this.initialLoadingIndicatorViewParent.setVisibility(View.GONE);
                        }

                        Toast.makeText(CommentsActivity.this.getApplicationContext(), "Something went wrong while retrieving the details of the post. It might be the post was already deleted.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRequestStart(Object arg, String message, URLRequest request) {
                }

                @Override
                public void onRequestFailure(Object arg, String message) {
                    if (CommentsActivity.this.initialLoadingIndicatorViewParent != null) {
                        CommentsActivity.this.initialLoadingIndicatorViewParent.setVisibility(View.GONE);
                    }

                    Toast.makeText(CommentsActivity.this.getApplicationContext(), "Something went wrong while retrieving the details of the post. It might be you are not logged in or there's a connection error.", Toast.LENGTH_SHORT).show();
                }
            };
            AppNetworkManager.sharedInstance.getPostDetails(callback, postId, groupId, accessToken);
        } else {
            // With neither a posted object nor a full set of ids and token there is nothing to
            // show, so the activity closes.
            Toast.makeText(this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shared success callback for comment fetches, attachment uploads and sent comments. It
     * branches on the exact class via getClass(), so a subclass of any of these types matches no
     * branch. A String result returns early and leaves willUploadFile and the overlay unchanged.
     */
    @Override
    public void onRequestSuccess(Object data, String message) {
        // if listview header and footer views are not yet added we should add them
        if (!didAlreadyAddHeaderAndFooterViews) addHeaderAndFooterViews();

        // this is a callback
        if (data != null) {
            // Fetched comments are appended. For example, 2 existing comments plus 5 fetched gives
            // 7 rows, and the list then scrolls to the last one.
            if (data.getClass() == ArrayList.class) {
                // this is generaly called during retrieval of all comments
                this.comments.ensureCapacity(this.comments.size() + ((ArrayList<Comment>) data).size());
                this.comments.addAll((ArrayList<Comment>) data);
                adapter.notifyDataSetChanged();
            } else if (data.getClass() == GJFile.class) {
                // this is called when an attachment is uploaded
                Gson gson = new Gson();
                // The uploaded file description is stored as JSON and then URL-encoded in UTF-8.
                // UTF-8 is always supported, so the catch branch does not run in practice.
                String attachmentString = gson.toJson(data);
                if (attachmentString != null) {
                    try {
                        this.attachments.add(URLEncoder.encode(attachmentString, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (data.getClass() == Comment.class) {
                // this is called after successful sending of comment
                Comment comment = (Comment) data;

                // The new comment is recorded only once the adapter exists; before that it is
                // neither added to the list nor counted.
                if (listView != null && listView.getAdapter() != null) {
                    if (this.comments == null) {
                        this.comments = new ArrayList<Comment>(1);
                    } else {
                        this.comments.ensureCapacity(this.comments.size() + 1);
                    }
                    if (this.post.getComments() == null) this.post.setComments(new ArrayList<Comment>(0));

                    // Keeps the post's embedded preview at three entries or fewer. For example, a
                    // preview of size 3 loses index 0 and gains the new comment, so it stays at 3.
                    if (this.post.getComments().size() < 3) {
                        this.post.getComments().ensureCapacity(this.post.getComments().size() + 1);
                        this.post.getComments().add(comment);
                    } else {
                        // This drops the oldest entry, so the newest three stay.
                        this.post.getComments().remove(0);
                        this.post.getComments().ensureCapacity(3);
                        this.post.getComments().add(comment);
                    }

                    // increment actual total comment
                    int count = this.post.getActualTotalComments();
                    // The actual total is raised by one. For example, 4 becomes 5, which keeps the
                    // more-than-three test in onCreate consistent if this post object is reused.
                    this.post.setActualTotalComments(++count);

                    this.comments.add(comment);
                    adapter.notifyDataSetChanged();
                }

                if (this.footerViewLoadingIndicator != null)
                    this.footerViewLoadingIndicator.setVisibility(View.GONE);
            } else if (data.getClass() == String.class) {
                return;
            }

            // set last selection of listview
            if (this.comments != null && this.comments.size() > 0)
                this.listView.setSelection(this.comments.size() - 1);
        }

        // Reached after every non-String result, so touches are re-enabled once an upload
        // finishes.
        willUploadFile = false;

        if (this.initialLoadingIndicatorViewParent != null)
            this.initialLoadingIndicatorViewParent.setVisibility(View.GONE);
    }


    @Override
    public void onRequestStart(Object arg, String message, URLRequest request) {
        // Only acts while an upload is pending. It reuses the initial loading overlay as a dimmed
        // "Uploading / Please wait..." screen and makes it visible.
        if (this.initialLoadingIndicatorViewParent != null && this.willUploadFile && this.initialLoadingIndicatorView != null) {
            TextView textView = (TextView) this.initialLoadingIndicatorView.findViewById(R.id.initialLoadingIndicatorTitle);
            if (textView != null) {
                textView.setTextColor(Color.WHITE);
                if (!textView.equals("Uploading")) {
                    textView.setText("Uploading");
                    textView = (TextView) this.initialLoadingIndicatorView.findViewById(R.id.initialLoadingIndicatorSubtitle);
                    if (textView != null) textView.setText("Please wait...");

                    this.initialLoadingIndicatorViewParent.setBackgroundResource(R.color.black_with_alpha);
                }
            }

            this.initialLoadingIndicatorViewParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared failure callback. It ends any pending upload state and hides both spinners, then
     * picks a message based on the type of arg.
     */
    @Override
    public void onRequestFailure(Object arg, String message) {
        willUploadFile = false;

        if (this.initialLoadingIndicatorViewParent != null) {
            this.initialLoadingIndicatorViewParent.setVisibility(View.GONE);
        }

        // hide footer view loading indicator after request
        if (this.footerViewLoadingIndicator != null)
            this.footerViewLoadingIndicator.setVisibility(View.GONE);

        // A Boolean false together with a message shows the server-provided message.
        if (arg != null && arg.getClass() == Boolean.class && message != null) {
            Boolean result = (Boolean) arg;
            if (result.equals(false)) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }

        if (arg != null && arg.getClass() == URLRequest.URLRequestStatus.class) {
            URLRequest.URLRequestStatus status = (URLRequest.URLRequestStatus) arg;
            if (status == URLRequest.URLRequestStatus.UPLOAD_ERROR) {
                Toast.makeText(this, "Something went wrong while uploading.", Toast.LENGTH_LONG).show();

                // Undoes the counter increment made in onActivityResult for the failed upload and
                // reopens a slot. The thumbnail that was already added stays in the layout.
                this.attachmentCounter--;
                if (this.attachmentCounter < 0) this.attachmentCounter = 0;

                didReachAttachmentLimit = false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) {
        // While an upload runs, every touch is swallowed and reported as unhandled, so the user
        // cannot send, remove or add attachments until the upload callback resets the flag.
        return (!willUploadFile) ? super.dispatchTouchEvent(pEvent) : false;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // The item index follows the order of the items array in onClickAttachment: 0 is Camera
        // and 1 is Gallery. Each choice closes the dialog.
        Intent intent;
        switch (item) {
            case 0: // take photo
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera writes the photo to this timestamp-named file
                // in external storage, and onActivityResult reads the path from capturedImageUri.
                File image = new File(Environment.getExternalStorageDirectory(), "tmp_image_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                capturedImageUri = Uri.fromFile(image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FROM_CAMERA);
                break;
            case 1: // pick from gallery
                intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FROM_GALLERY);
                break;
            default:
                break;
        }
        dialog.cancel();
    }

    /**
     * Opens the camera or gallery chooser, and does nothing once the attachment limit has been
     * reached.
     */
    public void onClickAttachment(View v) {
        if (!this.didReachAttachmentLimit) {
            // open dialog to choose if want to use camera or gallery
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            CharSequence[] items = {"Camera", "Gallery"};
            builder.setTitle("Choose Photo From");
            builder.setItems(items, this);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sends the composer text together with the collected attachments. An empty message sends
     * nothing, even when attachments are present.
     */
    public void onClickComment(View view) {
        if (this.post != null && !TextUtils.isEmpty(this.accessToken)) {
            EditText editText = (EditText) quickComposerView.findViewById(R.id.quickComposerEditText);
            String message = editText.getText().toString();
            if (message != null && message.length() > 0) {
                // A copy of attachments is passed because cleanQuickComposer clears the original
                // list right after this call.
                AppNetworkManager.sharedInstance.sendComment(this, post.getId(), message, new ArrayList<String>(this.attachments), accessToken);

                // set last selection
                if (listView != null && comments != null && comments.size() > 1) {
                    listView.setSelection(comments.size() - 1);
                }
                // The footer spinner stays visible until the Comment result or a failure hides it.
                if (footerViewLoadingIndicator != null)
                    footerViewLoadingIndicator.setVisibility(View.VISIBLE);
                cleanQuickComposer();
            }
        }
    }

    /**
     * Resets the composer after a send: it removes the thumbnails, clears the text, empties
     * attachments, zeroes the counter and lifts the limit.
     */
    protected void cleanQuickComposer() {
        if (quickComposerView != null) {
            View scrollView = quickComposerView.findViewById(R.id.quickComposerAttachmentScrollView);
            if (scrollView != null) {
                ViewGroup viewGroup = (ViewGroup) scrollView.findViewById(R.id.quickComposerAttachmentLayout);
                if (viewGroup != null) viewGroup.removeAllViews();
            }

            EditText editText = (EditText) quickComposerView.findViewById(R.id.quickComposerEditText);
            if (editText != null) editText.setText("");
        }

        if (this.attachments != null) {
            this.attachments.clear();

            this.attachmentCounter = 0;
            this.didReachAttachmentLimit = false;
        }
    }

    /**
     * Removes one attachment by the index stored in the view's tag. The counter is decremented and
     * the limit lifted even when the index is out of range. For example, with the counter at 3 and
     * the limit reached, one removal leaves the counter at 2 and lets the picker open again.
     */
    public void onClickRemoveAttachmentButton(View view) {
        if (view != null) {
            Object objectIndex = view.getTag();
            if (objectIndex.getClass() == Integer.class) {
                int index = (Integer) objectIndex;
                if (this.attachments != null && this.attachments.size() > 0 && index >= 0 && index < this.attachments.size()) {
                    this.attachments.remove(index);
                }
            }
            this.attachmentCounter--;
            if (this.attachmentCounter < 0) this.attachmentCounter = 0;

            didReachAttachmentLimit = false;
        }
    }

    /**
     * Handles a returned photo. It resolves a file path, adds a downsampled thumbnail with a
     * remove button, then starts the upload. Cancelled results and unknown request codes leave
     * filePath null and do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            String filePath = null;
            switch (requestCode) {
                case REQUEST_CODE_ATTACHMENT_FROM_CAMERA:
                    if (capturedImageUri != null)
                        filePath = capturedImageUri.getPath();
                    break;
                case REQUEST_CODE_ATTACHMENT_FROM_GALLERY:
                    if (intent == null || intent.getData() == null) break;
                    // Gallery results are content URIs, so AppFileManager turns them into a file
                    // path before decoding and uploading.
                    filePath = AppFileManager.sharedInstance.getRealPathFromURI(intent.getData(), this);
                    break;
                default:
                    break;
            }

            if (filePath != null && quickComposerView != null && !didReachAttachmentLimit) {
                View view = quickComposerView.findViewById(R.id.quickComposerAttachmentScrollView);
                if (view != null) {
                    ViewGroup attachmentLayout = (ViewGroup) view.findViewById(R.id.quickComposerAttachmentLayout);
                    if (attachmentLayout != null) {
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View attachmentView = inflater.inflate(R.layout.composer_attachment_view, null);
                        if (attachmentView != null) {
                            ImageView imageView = (ImageView) attachmentView.findViewById(R.id.composerAttachmentImageView);
                            if (imageView != null) {
                                // The thumbnail is decoded at reduced size by decodeFile. If
                                // decoding fails, the view is still added, just without an image.
                                Bitmap bitmap = decodeFile(new File(filePath));
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                }

                                attachmentLayout.addView(attachmentView);
                            }

                            ImageView removeButton = (ImageView) attachmentView.findViewById(R.id.composerAttachmentRemoveButton);
                            if (removeButton != null && this.attachmentCounter >= 0 && !didReachAttachmentLimit) {
                                // A click sets the tag to the thumbnail's current place, which
                                // onClickRemoveAttachmentButton reads back as an index into
                                // attachments.
                                removeButton.setTag(this.attachmentCounter);// set index
                                removeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.setTag(attachmentLayout.indexOfChild(attachmentView));
                                        onClickRemoveAttachmentButton(v);
                                        attachmentLayout.removeView(attachmentView);
                                    }
                                });
                            }
                        }

                        // upload to server
                        this.willUploadFile = true;
                        this.attachmentCounter++;
                        // The limit counts picks rather than finished uploads. For example, the
                        // third pick raises the counter to 3, which is at least 3, so the picker
                        // stops opening.
                        if (this.attachmentCounter >= ATTACHMENT_LIMIT) this.didReachAttachmentLimit = true;
                        AppNetworkManager.sharedInstance.uploadFile(this, filePath);
                    }
                }
            }
        }
    }

    @Override
    public void onActionBarItemClick(int actionCode, View actionButton) {
        if (post != null && likeButton != null && adapter != null) {
            Boolean isLikeByUser = AppUtils.sharedInstance.isItemLikedByUser(post.getLikes());

            User user = AppNetworkManager.sharedInstance.getUser();
            if (isLikeByUser) {
                this.likeButton.setText("Like");

                Jumper jumperToRemove = null;
                // Finds the current user's entry by id; if several match, the last one found is
                // removed.
                for (Jumper jumper : post.getLikes()) {
                    if (jumper.getId().equals(user.getId())) {
                        jumperToRemove = jumper;
                    }
                }
                if (jumperToRemove != null) this.post.getLikes().remove(jumperToRemove);
            } else {
                this.likeButton.setText("Unlike");

                // The new entry copies the avatar, id and full name from the logged-in user so the
                // adapter can show it right away.
                Jumper jumperToAdd = new Jumper();
                jumperToAdd.setAvatar(user.getAvatar());
                jumperToAdd.setId(user.getId());
                jumperToAdd.setFullName(user.getFullName());

                if (this.post.getLikes() == null)
                    this.post.setLikes(new ArrayList<Jumper>());
                this.post.getLikes().add(jumperToAdd);
            }

            this.adapter.notifyDataSetChanged();

            // upload to server
            AppNetworkManager.sharedInstance.toggleLikeUnlikePost(CommentsActivity.this, post.getId());
        }
    }

    /**
     * Decodes a downscaled bitmap in two passes. The first pass reads only the bounds, and the
     * second decodes with a power-of-two sample size. It returns null if the file cannot be opened
     * or read.
     */
    private Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // find correct scale value. it should be the power of 2
            final int required_size = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves the size while both halves stay at least 70. For example, 1000x800 becomes
            // 500x400, then 250x200, then 125x100, with scale 8; the next halving gives 62, which
            // is under 70, so the loop stops and the bitmap comes out at about 125x100.
            while (true) {
                if (width_tmp / 2 < required_size || height_tmp / 2 < required_size) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode resized image
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();

            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
