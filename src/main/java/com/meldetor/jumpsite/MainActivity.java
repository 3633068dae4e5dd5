/*
 * Start screen that offers login or registration, and skips straight to HomeActivity when a token,
 * card and user are cached. It publishes a static handler so later screens can close it by sending
 * message 0; RegisterActivity does this before it opens home.
 */
package com.meldetor.jumpsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.lenovo.R;

public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Static so other activities can reach it. Each onCreate replaces it, so it holds the most
	 * recently created MainActivity.
	 */
	public static ActivityFinishHandler finishHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		finishHandler = new ActivityFinishHandler(this);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bkg_nav_bar));

		// Animate form
		ViewGroup appView = (ViewGroup) findViewById(R.id.appView);
    	Animation animation = AnimationUtils.loadAnimation(this, com.meldetor.groupjump.R.anim.fade_in_slide_to_right);
    	appView.startAnimation(animation);

		// Runs after the layout and animation are set up, and may finish this activity straight
		// away.
		setupCachedUserInfo();

	}

	public void login(View v){
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		// CLEAR_TOP closes any activities above an existing LoginActivity in the task rather than
		// stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	}
	public void join(View v){
		Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
    	startActivity(intent);
	}

	private void redirectToHome(){
		Intent intent = new Intent(MainActivity.this, HomeActivity.class);
		startActivity(intent);
    	finish();

	}

	// AUTO LOGIN
	public void setupCachedUserInfo(){
		SharedPreferences preferences = getSharedPreferences("com.meldetor.jumpsite", MODE_PRIVATE);
		String accessToken = preferences.getString("accessToken", "");
		String jsonCardInfo = preferences.getString("cardInfo", "");
		String jsonUserInfo = preferences.getString("userInfo", "");

		// checked if accessToken exists
		if(accessToken != null && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(jsonCardInfo) && !TextUtils.isEmpty(jsonUserInfo)){
			AppNetworkManager.INSTANCE.setAccessToken(accessToken);

			Gson gson = new Gson();
			MembershipCard card = gson.fromJson(jsonCardInfo, MembershipCard.class);
			User user = gson.fromJson(jsonUserInfo, User.class);
			// If either JSON string parses to null, the token is still set and home still opens,
			// but without the card and user in memory.
			if(card != null && user != null){
				AppNetworkManager.INSTANCE.setCard(card);
				AppNetworkManager.INSTANCE.setUser(user);
			}

			redirectToHome();
		}
	}

	public static class ActivityFinishHandler extends Handler {
		SherlockFragmentActivity act;

		public ActivityFinishHandler(SherlockFragmentActivity act){
			this.act = act;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what 0 finishes the held activity; other codes are ignored.
			switch(msg.what){
			case 0:
				act.finish();
				break;
			}

		}

	}

}
