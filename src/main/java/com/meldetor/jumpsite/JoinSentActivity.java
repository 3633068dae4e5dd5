package com.meldetor.jumpsite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.meldetor.jumpsite.lenovo.R;

/**
 * Confirmation screen after a join request is sent. It only shows its layout and options menu.
 */
public class JoinSentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_sent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_join_sent, menu);
		return true;
	}

}
