/*
 * Log-in screen built on the sign-up screen it extends, reusing that screen's loading view and
 * loginCallback. attemptLogin checks both fields locally and sends the request only when neither
 * field has an error; the tap handler login only forwards to it.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.lenovo.R;

/**
 * Log-in screen. It checks email and password as the sign-up form does and runs the sign-up
 * screen's login chain (loginCallback): token, card, company, user and default group are stored,
 * then home opens.
 */
public class LoginActivity extends RegisterActivity {
    private EditText mEmailEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmailEditText = (EditText) findViewById(R.id.etEmail);
        mPasswordEditText = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.loginForm).startAnimation(
                AnimationUtils.loadAnimation(this, com.meldetor.groupjump.R.anim.fade_in_slide_to_right));
    }

    /**
     * Both fields are checked, so both errors show at once; focus goes to the last failing field
     * in the order password, email.
     */
    public void attemptLogin() {
        mEmailEditText.setError(null);
        mPasswordEditText.setError(null);
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        View focusView = null;

        // Password rule: not empty and at least 6 characters, so "12345" fails and "123456"
        // passes.
        if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.error_field_required));
            focusView = mPasswordEditText;
        } else if (password.length() < 6) {
            mPasswordEditText.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordEditText;
        }

        // Email is checked second, so its focus wins: with email "abc" and password "123", both
        // fields show errors and the email field gets focus.
        if (TextUtils.isEmpty(email)) {
            mEmailEditText.setError(getString(R.string.error_field_required));
            focusView = mEmailEditText;
        } else if (!email.contains("@")) {
            mEmailEditText.setError(getString(R.string.error_invalid_email));
            focusView = mEmailEditText;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // The request goes out with the raw text of both fields, not trimmed.
            showLoginLoading(true);
            AppNetworkManager.INSTANCE.requestLoginInPremium(loginCallback, email, password);
        }
    }

    /**
     * Takes a View so that it fits the signature of a layout onClick handler.
     */
    public void login(View v) {
        attemptLogin();
    }
}
