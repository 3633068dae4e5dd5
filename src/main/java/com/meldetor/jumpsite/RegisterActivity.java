/*
 * Registration screen: it checks the form, sends a premium registration, then either logs the new
 * member in or opens JoinSentActivity. The activity itself is the callback for the registration
 * request, while loginCallback handles the chained replies of the login that follows. Each login
 * step saves its result to the "com.meldetor.jumpsite" preferences and the jumpsite
 * AppNetworkManager, and MainActivity reads the same keys for auto login. The field mDialog holds
 * the spinner for both registration and login, replaced on each use.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.lenovo.R;
import com.meldetor.jumpsite.models.MemberResultInfo;

public class RegisterActivity extends SherlockFragmentActivity implements URLRequestCallback {

	/**
	 * Only one progress dialog is kept at a time. showLoading dismisses the old one before making
	 * a new one, and onDestroy dismisses whatever is left.
	 */
	protected ProgressDialog mDialog;

	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mUsernameEditText;
	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	/**
	 * Set in onCreate and used by redirectSuccessfulRegistration for the login request.
	 */
	protected URLRequestCallback loginCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bkg_nav_bar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Setup views
		mFirstNameEditText = (EditText) findViewById(R.id.etFirstName);
		mLastNameEditText = (EditText) findViewById(R.id.etLastName);
		mUsernameEditText = (EditText) findViewById(R.id.etUsername);
		mEmailEditText = (EditText) findViewById(R.id.etEmail);
		mPasswordEditText = (EditText) findViewById(R.id.etPassword);

		// Animate form
		ViewGroup formView = (ViewGroup) findViewById(R.id.registerForm);
    	Animation animation = AnimationUtils.loadAnimation(this, com.meldetor.groupjump.R.anim.fade_in_slide_to_right);
    	formView.startAnimation(animation);

    	// Captured so the anonymous callback can build its failure dialog on this activity.
    	final RegisterActivity activity = this;
    	// The whole login chain runs through this one callback. A MemberResultInfo reply stores
    	// the token, card and company and asks for the user. The User reply stores the user and
    	// asks for the default group. The Group reply stores the group and opens home. Any other
    	// reply, null included, shows the failure dialog.
    	loginCallback = new URLRequestCallback() {

			@Override
			public void onRequestSuccess(Object info, String message) {
				// The token goes to both managers, while card, company, user and group are kept
				// only on the jumpsite one.
				AppNetworkManager nmGroupJump = AppNetworkManager.sharedInstance;
				com.meldetor.jumpsite.helpers.AppNetworkManager nmJumpsite = com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE;
				SharedPreferences preferences = getSharedPreferences("com.meldetor.jumpsite" , Context.MODE_PRIVATE);

				if(info != null){

					if(info.getClass() == MemberResultInfo.class){
						MemberResultInfo resultInfo = (MemberResultInfo) info;
						boolean shouldFetchUserInfo = false;

						if(resultInfo.getAccessToken() != null){
							nmJumpsite.setAccessToken(resultInfo.getAccessToken());
							nmGroupJump.setAccessToken(resultInfo.getAccessToken());
							//Access Token
							preferences.edit().putString("accessToken" , nmJumpsite.getAccessToken()).commit();
							shouldFetchUserInfo = true;
						}

						if(resultInfo.getCard() != null){
							//Card Info
							Gson gson = new Gson();
							String jsonCardInfo = gson.toJson(resultInfo.getCard());
							if(jsonCardInfo != null){
								preferences.edit().putString("cardInfo" , jsonCardInfo).commit();
							}
							nmJumpsite.setCard(resultInfo.getCard());

							//Company Info
							if(resultInfo.getCompany() != null){
								String jsonCompanyInfo = gson.toJson(resultInfo.getCompany());
								if(jsonCardInfo != null){
									preferences.edit().putString("companyInfo" , jsonCompanyInfo).commit();
								}
								if(resultInfo.getCard() != null){
									// Adds the company to the card kept on nmJumpsite, which is
									// why this comes after setCard.
									nmJumpsite.getCard().setCompany(resultInfo.getCompany());
								}
							}
						}

						// User info is requested only when the reply carried a token. Without one,
						// the chain stops here with the failure dialog.
						if(shouldFetchUserInfo){
							//Requesting User Info
							nmGroupJump.getUserInfo(this);
						}else{
							onRequestFailure(null, null);
						}

					}else if(info.getClass() == User.class){
						User resultInfo = (User) info;
						nmJumpsite.setUser(resultInfo);
						//User Info
						if(nmJumpsite.getUser() != null){
							Gson gson = new Gson();
							String jsonUserInfo = gson.toJson(nmJumpsite.getUser());
							if(jsonUserInfo != null){
								preferences.edit().putString("userInfo" , jsonUserInfo).commit();
								// Uses the id of the card saved in the MemberResultInfo step, so
								// this step has to follow it. The Group reply also arrives back
								// here.
								com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.getDefaultGroup(this
										, nmJumpsite.getCard().getId());
							}
						}
					}else if(info.getClass() == Group.class){
						Group aGroup = (Group) info;
						nmJumpsite.setGroup(aGroup);
						if(nmJumpsite.getGroup() != null){
							Gson gson = new Gson();
							String jsonGroupInfo = gson.toJson(nmJumpsite.getGroup());
							if(jsonGroupInfo != null){
								preferences.edit().putString("groupInfo" , jsonGroupInfo).commit();
								// Notifications are marked enabled, and home opens, only after a
								// group has been saved.
								preferences.edit().putBoolean("notificationEnabled" , true).commit();
								redirectToHome();
							}
						}
					}else{
						// Any other reply type ends the chain with the failure dialog.
						onRequestFailure(null, null);
					}
				}else{
					onRequestFailure(null, null);
				}
			}
			@Override
			public void onRequestStart(Object info, String message, URLRequest request) {

			}
			@Override
			public void onRequestFailure(Object info, String message) {
				// The spinner is hidden before the dialog appears.
				showLoginLoading(false);

				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				// Not cancelable, so it closes only through OK.
				alertDialog.setCancelable(false);
				alertDialog.setMessage("Could not login this time. Try again later.");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
			}
		};

	}

	/**
	 * Message 0 makes the handler finish MainActivity, so the start screen is not left below home.
	 * The handler is null until some MainActivity has run onCreate, and then this step is skipped.
	 */
	private void redirectToHome(){
		if(MainActivity.finishHandler != null){
			MainActivity.finishHandler.sendEmptyMessage(0);
		}

		Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	public void attemptRegister(){
		// Reset errors.
    	mFirstNameEditText.setError(null);
    	mLastNameEditText.setError(null);
    	mUsernameEditText.setError(null);
    	mEmailEditText.setError(null);
        mPasswordEditText.setError(null);

        // Store values at the time of the registration attempt.
        String firstName = mFirstNameEditText.getText().toString();
        String lastName = mLastNameEditText.getText().toString();
        String username = mUsernameEditText.getText().toString();
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Every field is checked, so all errors show at once. Focus goes to the last failing field
        // in the order first name, last name, username, password, email. For example, an empty
        // username and email both get errors, and focus lands on email.
        if (TextUtils.isEmpty(firstName)) {
            mFirstNameEditText.setError(getString(R.string.error_field_required));
            focusView = mFirstNameEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(lastName)) {
            mLastNameEditText.setError(getString(R.string.error_field_required));
            focusView = mLastNameEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
            mUsernameEditText.setError(getString(R.string.error_field_required));
            focusView = mUsernameEditText;
            cancel = true;
        }

    	if(TextUtils.isEmpty(password)) {
    		mPasswordEditText.setError(getString(R.string.error_field_required));
            focusView = mPasswordEditText;
            cancel = true;
        } else if (mPasswordEditText.length() < 6) {
        	mPasswordEditText.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordEditText;
            cancel = true;
        }

        if(TextUtils.isEmpty(email)){
        	mEmailEditText.setError(getString(R.string.error_field_required));
            focusView = mEmailEditText;
            cancel = true;
        }else if(!email.contains("@")){
        	mEmailEditText.setError(getString(R.string.error_invalid_email));
            focusView = mEmailEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // last checked form field with an error.
        	focusView.requestFocus();
        } else {
            // Show a progress spinner and send the registration request.
            showRegisterLoading(true);
            // The activity is the callback, so the reply arrives in onRequestSuccess or
            // onRequestFailure below. AppAtlas.PREMIUM_ID is sent as a string.
            com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.requestRegistrationInPremium(this, firstName, lastName
            		, username, email, password, AppAtlas.PREMIUM_ID.getValue().toString());
        }
	}
	public void register(View v){
		attemptRegister();
	}


	/**
	 * Logs in only when the reply has a card, a company with auto-add set, and a jumper on the
	 * card. A null result or any missing part goes to JoinSentActivity, not to the failure dialog.
	 */
	public void redirectSuccessfulRegistration(MemberResultInfo result){

		// If the company auto-adds the new jumper, log in and go
		// to home; otherwise show the join request screen
		if(result != null && result.getCard() != null
				&& result.getCompany() != null
				&& result.getCompany().isAutoAdd()
				&& result.getCard().getJumper() != null){

			// Replaces the registration spinner with the login one.
			showLoginLoading(true);

			// Email and password are read again from the form, so the login uses the values that
			// were just registered unless the fields changed meanwhile.
			String email = mEmailEditText.getText().toString();
	        String password = mPasswordEditText.getText().toString();

			com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.requestLoginInPremium(loginCallback, email, password);

		}else{
			Intent intent = new Intent(RegisterActivity.this, JoinSentActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onRequestSuccess(Object info, String message) {

		// Cast without a type check. A null reply passes the cast and leads to JoinSentActivity.
		MemberResultInfo result = (MemberResultInfo)info;
		redirectSuccessfulRegistration(result);

	}
	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {

	}
	@Override
	public void onRequestFailure(Object info, String message) {
		// Hides the spinner, then shows a dialog that can only be dismissed. The form stays
		// filled, so the user can try again.
		showRegisterLoading(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Oh Fag!, We encountered some problems while registering your Account.")
               .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        builder.create().show();
	}

	/**
	 * Each call dismisses the previous dialog and creates a new one with ProgressDialog.show,
	 * which already displays it. The show flag then decides whether the new dialog stays up or is
	 * dismissed at once.
	 */
	private void showLoading(Boolean show, String message){
		if(mDialog != null){
			mDialog.dismiss();
		}
		mDialog = null;
		mDialog = ProgressDialog.show(this, "", message, true);
        if(show)
        	mDialog.show();
        else
        	mDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity's window.
		if(mDialog != null) mDialog.dismiss();
		super.onDestroy();
	}

	protected void showLoginLoading(Boolean show){
		showLoading(show, "Connecting...");
	}

	private void showRegisterLoading(Boolean show){
		showLoading(show, "Registering. Please wait...");
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	switch (item.getItemId())
        {
	        // The action bar up arrow enabled in onCreate just finishes this screen. Every item,
	        // handled or not, returns true.
	        case android.R.id.home:
	        	finish();
	            break;
	        default:
	        	break;
        }

        return true;
    }
}
