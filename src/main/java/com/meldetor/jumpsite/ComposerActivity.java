/*
 * Lets the user write a post to one or more groups with up to three images and send it. onCreate
 * restores the user and access token from preferences into both network manager singletons. It
 * then either fixes the recipient to a group passed in the intent extras or wires up the group
 * picker, and it wires up the gallery and camera buttons. Picked images come back through
 * onActivityResult. There they are size-checked and downsampled, then shown as thumbnails while
 * their paths are kept in attachmentPaths. Tapping done validates the post and uploads attachments
 * one at a time, each success starting the next. After the last upload it sends the post. The
 * server response is parsed into posts and returned to the caller as JSON strings under
 * "newPosts".
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;
import com.meldetor.jumpsite.lenovo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The activity for composing a post.
 *
 */
public class ComposerActivity extends SherlockFragmentActivity implements GroupPickerDialogFragment.GroupPickerCallback {
    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_FROM_GALLERY = 1;
    private static final int REQUEST_CODE_FROM_CAMERA = 2;
    private EditText etMessage;
    private TextView tvRecipients;
    private ArrayList<Group> recipients;
    /**
     * Paths of attached images in the order they were added; uploads follow this order.
     */
    private ArrayList<String> attachmentPaths;
    private GroupPickerDialogFragment groupPicker;
    private ImageView ivAvatar;
    private String avatar;
    private ImageView ivAddRecipient;
    private ImageView ivPhotoFromGallery;
    private ImageView ivPhotoFromCamera;
    private LinearLayout attachmentArea;
    /**
     * Checks use strict comparisons, so files of exactly 102400 or 7340032 bytes are accepted.
     */
    private static final long MIN_FILE_SIZE = 100*1024;    // 100KB
    private static final long MAX_FILE_SIZE = 7*1024*1024; // 7MB
    /**
     * Set when the camera is launched and read back in onActivityResult, because the camera writes
     * its image to this file rather than returning it.
     */
    private Uri capturedImageUri;
    /**
     * Enforced in the two picker click handlers, not in attachImage.
     */
    private static final int ATTACHMENT_LIMIT = 3;

    /**
     * Callback used by group picker dialog.
     * @param picks Selected groups
     */
    @Override
    public void onFinishPicking(ArrayList<Group> picks) {
        // Null picks leave the current recipients and label unchanged; otherwise the list is
        // replaced with the picks.
        if(picks != null){
            if(recipients == null){
                recipients = new ArrayList<Group>(0);
            }else{
                // Removing the list from itself empties it while keeping the same instance.
                recipients.removeAll(recipients);
                recipients.ensureCapacity(0);
            }
            recipients.addAll(picks);
            if(recipients.size() > 0){
                String text = "- ";
                // Builds the label from the picks, skipping null groups; for groups A and B the
                // text is "- A, B".
                for(int i = 0; i < picks.size(); i++){
                    Group group = picks.get(i);
                    if(group != null){
                        if(i == picks.size()-1){
                            text += group.getName();
                        }else{
                            text += group.getName() + ", ";
                        }
                    }
                }
                tvRecipients.setText(text);
                tvRecipients.setVisibility(View.VISIBLE);
            }else{
                tvRecipients.setText("");
                tvRecipients.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore user and access token from shared preferences if missing.
        User user = AppNetworkManager.INSTANCE.getUser();
    	if(user == null) {
    		user = CommonUtils.INSTANCE.getUserInfoFromSharedPreferences(this, "userInfo");
            AppNetworkManager.INSTANCE.setUser(user);
    	}
    	// The second network manager is given the same user even when it is still null.
    	com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setUser(user);
    	String accessToken = AppNetworkManager.INSTANCE.getAccessToken();
    	if(accessToken == null || accessToken.length() == 0) {
    		accessToken = CommonUtils.INSTANCE.getAccessTokenFromSharedPreferences(this, "accessToken");
    		AppNetworkManager.INSTANCE.setAccessToken(accessToken);
    	}
    	com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(accessToken);
    	
    	// The layout below is still set up; the activity only finishes when Dismiss is pressed.
    	if(user == null || TextUtils.isEmpty(accessToken)) {

    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Sorry for the inconvenience. Try again composing later. It might be you have too many processes running in the background or you are not authorized to post. Contact support@mail.example if this message keeps appearing. Thanks.").setTitle("Application Issues").setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					finish();
				}
			});

    		AlertDialog d = builder.create();
    		d.show();
    	}
        setContentView(R.layout.activity_composer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etMessage = (EditText) findViewById(R.id.message);
        tvRecipients = (TextView) findViewById(R.id.recipients);
        recipients = new ArrayList<Group>(0);
        attachmentPaths = new ArrayList<String>(0);
        // One picker instance is reused for every tap. Being non-cancelable, it cannot be closed
        // by back or an outside touch.
        groupPicker = GroupPickerDialogFragment.create(this, getApplicationContext());
        groupPicker.setCancelable(false);
        ivAvatar = (ImageView) findViewById(R.id.user_avatar);
        ivAddRecipient = (ImageView) findViewById(R.id.add_recipient);
        ivPhotoFromCamera = (ImageView) findViewById(R.id.add_photo_from_camera);
        ivPhotoFromGallery = (ImageView) findViewById(R.id.add_photo_from_gallery);
        attachmentArea = (LinearLayout) findViewById(R.id.attachment_content);

        //No recipients picker. Group is already set.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("groupName") && getIntent().getExtras().containsKey("groupId")){
            // The group built from the extras goes through onFinishPicking, so the list and label
            // are filled as if it had been picked.
            Group group = new Group();
            group.setName(getIntent().getStringExtra("groupName"));
            group.setId(getIntent().getStringExtra("groupId"));

            ArrayList<Group> picks = new ArrayList<Group>(1);
            picks.add(group);

            onFinishPicking(picks);
            ivAddRecipient.setVisibility(View.GONE);
        }else{
            // Recipients picker.
            ivAddRecipient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupPicker.show(getSupportFragmentManager(), "groupPicker");
                }
            });
            ivAddRecipient.setVisibility(View.VISIBLE);
        }

        // Attach picture from gallery
        ivPhotoFromGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // At the limit, taps are ignored without a message.
                if(attachmentPaths.size() < ATTACHMENT_LIMIT){
                    Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhotoIntent, REQUEST_CODE_FROM_GALLERY);
                }
            }
        });

        //Attach picture from camera
        ivPhotoFromCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(attachmentPaths.size() < ATTACHMENT_LIMIT){
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The millisecond timestamp gives each capture its own file; EXTRA_OUTPUT
                    // tells the camera to write the full image there.
                    File tmpFile = new File(Environment.getExternalStorageDirectory(),"tmp_image_" +
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    capturedImageUri = Uri.fromFile(tmpFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                    takePictureIntent.putExtra("return-data", true);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_FROM_CAMERA);

                }

            }
        });

        // The avatar is loaded only when a user exists, and the image loader is created on first
        // use.
        if(user != null){
            avatar = user.getAvatar();
            if(GroupJumpApplication.getImageLoader() == null){
                GroupJumpApplication.setImageLoader(this);
            }
            GroupJumpApplication.getImageLoader().displayImage(avatar, ivAvatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_composer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home button behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else if (item.getItemId() == R.id.menu_done) {
            // When the post is not valid the tap does nothing, and the item still counts as
            // handled.
            if(isValidToPost()){

                final ProgressDialog dialog = new ProgressDialog(ComposerActivity.this);
                dialog.setMessage("Sending Post...");
                dialog.setCancelable(false);

                // Callback for the final post request. The progress dialog is shown when the
                // request starts and dismissed on failure or once the response is handled.
                URLRequestCallback urlCallback = new URLRequestCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onRequestSuccess(Object info, String message) {
                        // A response with the posted message as confirmation.
                        String responseString = (String) info;
                        Gson gson = new Gson();
                        // Gson parses untyped JSON into StringMap and ArrayList objects. The
                        // expected shape is an object whose "data" array holds, as its first
                        // element, an object of posts keyed "0", "1" and so on.
                        Object results = gson.fromJson(responseString, Object.class);
                        if(results != null && results.getClass() == StringMap.class){
                            StringMap<Object> object = (StringMap<Object>) results;
                            if(object.size() > 0){
                                Object rawData = object.get("data");
                                if(rawData != null && rawData.getClass() == ArrayList.class){
                                    ArrayList<Object> data = (ArrayList<Object>) rawData;
                                    if(data.size() > 0){
                                        Object rawDataInfo = data.get(0);
                                        if(rawDataInfo != null && rawDataInfo.getClass() == StringMap.class){
                                            StringMap<Object> dataInfo = (StringMap<Object>) rawDataInfo;
                                            if(dataInfo.size() > 0){
                                                //post was a success.
                                                ArrayList<String> postInfoStrings = new ArrayList<String>(0);
                                                // Keys are looked up as "0" through "size-1"; a
                                                // missing key or a value that is not an object is
                                                // skipped.
                                                for(int i = 0; i < dataInfo.size(); i++){
                                                    Object rawPostInfo = dataInfo.get(""+i);
                                                    if(rawPostInfo != null && rawPostInfo.getClass() == StringMap.class){
                                                        StringMap<Object> postInfo = (StringMap<Object>) rawPostInfo;
                                                        if(postInfo.size() > 0){
                                                            Post post = new Post();
                                                            URLRequestParser.sharedInstance.parsePostInfo(postInfo, post);
                                                            String postString = gson.toJson(post);
                                                            postInfoStrings.ensureCapacity(postInfoStrings.size()+1);
                                                            postInfoStrings.add(postString);
                                                        }
                                                    }
                                                }

                                                // The launching intent is reused as the result, with
                                                // the parsed posts added to it.
                                                Intent returnIntent = getIntent();
                                                returnIntent.putStringArrayListExtra("newPosts", postInfoStrings);
                                                setResult(RESULT_OK,returnIntent);

                                                dialog.dismiss();
                                                finish();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The success path dismisses the dialog before finishing. A dialog still
                        // showing therefore means the response did not have the expected shape.
                        if(dialog.isShowing()){
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Something went wrong while sending your post. Try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestStart(Object info, String message, URLRequest request) {
                        dialog.show();
                    }

                    @Override
                    public void onRequestFailure(Object info, String message) {
                        dialog.dismiss();
                    }
                };

                // Ids of the non-null recipients, sent with the post.
                ArrayList<String> gIds = new ArrayList<String>(0);
                for(Group group : recipients){
                    if(group != null){
                        gIds.ensureCapacity(gIds.size()+1);
                        gIds.add(group.getId());
                    }
                }

                String accessToken = AppNetworkManager.INSTANCE.getAccessToken();
                //Upload the attachments one by one before sending the post.
                if(attachmentPaths.size() > 0){
                    final ProgressDialog uploadingDialog = new ProgressDialog(ComposerActivity.this);
                    uploadingDialog.setMessage("Uploading...");
                    uploadingDialog.setCancelable(false);

                    final ArrayList<String> attachmentStrings = new ArrayList<String>(0);
                    // Chains the uploads through one callback. onRequestStart raises uploadCount,
                    // so on each success it equals the number of uploads started. With two images,
                    // the first success sees 1 < 2 and uploads index 1. The second sees 2 < 2
                    // false and sends the post. This relies on onRequestStart firing once per
                    // upload before its success.
                    URLRequestCallback aCallback = new URLRequestCallback(){     
                        int uploadCount = 0;

                        @Override
                        public void onRequestSuccess(Object info, String message) {
                            if(info != null && info.getClass() == GJFile.class){
                                Gson gson = new Gson();
                                String attachmentString = gson.toJson(info);
                                if(attachmentString != null){
                                    try {
                                        // Each uploaded file's JSON description is URL-encoded
                                        // before being collected for the post.
                                        attachmentString = URLEncoder.encode(attachmentString, "UTF-8");
                                        attachmentStrings.ensureCapacity(attachmentStrings.size()+1);
                                        attachmentStrings.add(attachmentString);
                                        if(uploadCount < attachmentPaths.size()){
                                            String imagePath = attachmentPaths.get(uploadCount);
                                            // Passing this makes the same callback and counter
                                            // handle the next upload.
                                            com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.uploadAttachment(this, imagePath , accessToken);
                                        }else{
                                            uploadingDialog.dismiss();
                                            com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.sendPost(urlCallback,
                                                    etMessage.getEditableText().toString(), gIds, attachmentStrings, AppNetworkManager.INSTANCE.getAccessToken());
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onRequestStart(Object info, String message, URLRequest request) {
                            uploadCount++;
                        }

                        @Override
                        public void onRequestFailure(Object info, String message) {
                            // A failed upload ends the chain: no post is sent and the collected
                            // descriptions are cleared.
                            uploadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Something went wrong while sending your post. Try again later.", Toast.LENGTH_SHORT).show();
                            attachmentStrings.removeAll(attachmentStrings);
                            attachmentStrings.ensureCapacity(0);

                        }

                    };
                    // Only the first upload starts here; the rest are started from
                    // onRequestSuccess.
                    String imagePath = attachmentPaths.get(0); //get the first image.
                    com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.uploadAttachment(aCallback, imagePath, accessToken);
                    uploadingDialog.show();
                }else{
                    // Without attachments, the post is sent directly with a null attachment list.
                    com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.sendPost(urlCallback,etMessage.getEditableText().toString(), gIds, null,accessToken);
                }

            }
        }
        return true;
    }

    /**
     * A post must have a message and at least one recipient.
     */
    private boolean isValidToPost(){
        // TextUtils.isEmpty checks only length, so a message of spaces counts as present.
        return ((recipients != null && recipients.size() > 0) && (!TextUtils.isEmpty(etMessage.getEditableText().toString())));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored without a message.
        if(resultCode == RESULT_OK){
           switch (requestCode) {
            case REQUEST_CODE_FROM_GALLERY :
                if(data != null && data.getData() != null){
                	// The gallery returns a content URI, which is turned into a file path so the
                	// file can be size-checked and read.
                	String imagePath = AppFileManager.sharedInstance.getRealPathFromURI(data.getData(),this);
                    attachImage(imagePath);
                }else{
                    Toast.makeText(this, "Something went wrong while attaching your photo. Try again later.", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_FROM_CAMERA :
                if(capturedImageUri != null){
                    // The camera's returned data is not used; the image is read from the file
                    // named in EXTRA_OUTPUT.
                    attachImage(capturedImageUri.getPath());
                }else{
                    Toast.makeText(this, "Something went wrong while attaching your photo. Try again later.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    
    /**
     * A path is recorded only when its thumbnail is added, so attachmentPaths and the shown
     * thumbnails stay in step. Images that fail the size check or do not decode are dropped.
     */
    private void attachImage(String selectedImagePath){
        if(selectedImagePath != null){
        	File imageFile = new File(selectedImagePath);
        	if(isFileSizeOk(imageFile)){
                Bitmap bp = decodeFile(imageFile);
                if(bp != null){
                    ImageView ivAttachment = new ImageView(this);
                    // On a density of 2.0 this gives 150 * 2.0 = 300, which LayoutParams takes as
                    // pixels. The margins are likewise in pixels.
                    int dimenInDp = 150;
                    float scale = getResources().getDisplayMetrics().density;
                    int dimenInPixels = (int) (dimenInDp*scale);
                    int width = dimenInPixels;
                    int height = dimenInPixels;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    // Margins of 4 are in pixels, unlike the density-scaled size above.
                    params.setMargins(4, 0, 4, 0);
                    ivAttachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivAttachment.setImageBitmap(bp);
                    attachmentPaths.add(selectedImagePath);
                    attachmentArea.addView(ivAttachment, params);
                }
        	}
        }
    }
    
    private boolean isFileSizeOk(File imageFile){
    	if(imageFile != null){
    		long fileSize = imageFile.length();
    		// A missing file has length 0 and is reported as too small. A null file returns false
    		// without a message.
    		if(fileSize < MIN_FILE_SIZE){
                Toast.makeText(this, "Size of the file is too small.", Toast.LENGTH_SHORT).show();
    		}else if(fileSize > MAX_FILE_SIZE){
                Toast.makeText(this, "Size of the file is too big.", Toast.LENGTH_SHORT).show();
    		}else{
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * This method decodes the bitmap to a small version so it can save memory.
     * @param f The file of image
     */
    private Bitmap decodeFile(File f){
		// Target minimum side in pixels; each side stays at least this size after sampling.
		final int REQUIRED_SIZE=70;
		 
		//Decode image size
		
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixel memory.
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
	        BitmapFactory.decodeStream(fis, null, o);
	        fis.close();
	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
	        int scale = 1;
	        while(true){
	            // Halves while both halves stay at least 70. For 1000x800 this gives 500x400 at
	            // scale 2, 250x200 at 4 and 125x100 at 8; the next halving gives 62 and stops,
	            // leaving scale 8.
	            if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE) break;
	            width_tmp/=2;
	            height_tmp/=2;
	            scale*=2;
	        }
	         
	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        // The second pass decodes every scale-th pixel, so memory shrinks by about scale
	        // squared.
	        o2.inSampleSize=scale;
	        fis = new FileInputStream(f);
	        Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
	        fis.close();
	        
	        return b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		}
		return null;
    }
}
