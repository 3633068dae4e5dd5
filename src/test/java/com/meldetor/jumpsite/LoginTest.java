/*
 * Checks LoginActivity in three ways. A correct owner log-in stores the session in preferences and
 * AppNetworkManager and moves to HomeActivity. A rejected password keeps the screen open with a
 * failure dialog and no stored token. The form validates its fields before any request is made.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.lenovo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {

    @Test
    public void goodCredentialsStoreTheSessionAndOpenHome() throws Exception {
        LoginActivity login = logIn(OWNER, OWNER_PASSWORD);
        follow(login, HomeActivity.class);
        // Log-in fills all five session keys; HomeTest's logout test expects these same five to be
        // emptied.
        for (String key : new String[]{"accessToken", "cardInfo", "companyInfo", "userInfo", "groupInfo"}) {
            assertFalse(key, preferences().getString(key, "").isEmpty());
        }
        assertTrue(preferences().getString("companyInfo", "").contains("Skyline Jumpers"));
        assertTrue(preferences().getString("groupInfo", "").contains("Skyline Dropzone"));
        assertEquals("Olive Owner", AppNetworkManager.INSTANCE.getUser().getFullName());
        // Notifications are stored as on after a successful log-in; the default false makes this a
        // real check.
        assertTrue(preferences().getBoolean("notificationEnabled", false));
    }

    @Test
    public void wrongPasswordShowsTheFailureDialog() throws Exception {
        LoginActivity login = logIn(OWNER, "wrong-password");
        AlertDialog dialog = failureDialog();
        assertEquals("Could not login this time. Try again later.", shadowOf(dialog).getMessage().toString());
        assertFalse(login.isFinishing());
        assertEquals("", preferences().getString("accessToken", ""));
    }

    @Test
    public void emptyAndMalformedFieldsShowTheirErrors() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // login is called directly with a null View instead of a button tap, and with both fields
        // empty each one gets the required error.
        login.login(null);
        EditText email = (EditText) login.findViewById(R.id.etEmail);
        EditText password = (EditText) login.findViewById(R.id.etPassword);
        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
        email.setText("no-at-sign");
        // "no-at-sign" gets the invalid-email error and "12345" the invalid-password error, and
        // focus moves to the email field.
        password.setText("12345");
        login.login(null);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        assertTrue(email.hasFocus());
        email.setText(OWNER);
        password.setText(OWNER_PASSWORD);
        login.login(null);
        assertNull(email.getError());
        assertNull(password.getError());
        // Valid fields clear both errors at once. The wait accepts either outcome of the request,
        // because only validation is checked here.
        waitFor(() -> login.isFinishing() || failureDialog() != null);
    }
}
