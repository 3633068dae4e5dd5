/*
 * Tests the join flow from MainActivity into RegisterActivity against the test server. An auto-add
 * company logs the new member straight into home, otherwise the join-request screen opens. A taken
 * email fails, and each field is validated before sending. fill opens MainActivity, follows join
 * to the form and types all five fields. It keeps main in a field so each test can check
 * afterwards what happened to it.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.meldetor.jumpsite.lenovo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegisterTest extends AppTest {

    /**
     * Set by fill, and replaced with a fresh MainActivity each time fill runs.
     */
    private MainActivity main;

    private RegisterActivity fill(String email, String password) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.join(null);
        RegisterActivity register = follow(main, RegisterActivity.class);
        type(register, R.id.etFirstName, "Ann");
        type(register, R.id.etLastName, "Lee");
        type(register, R.id.etUsername, "ann");
        type(register, R.id.etEmail, email);
        type(register, R.id.etPassword, password);
        return register;
    }

    @Test
    public void anAutoAddCompanyLogsTheNewMemberIn() throws Exception {
        final RegisterActivity register = fill("ann@example.com", "secret1");
        register.register(null);
        // The wait accepts either outcome so a failure does not hang here; the lines after it then
        // require the home screen.
        waitFor(() -> register.isFinishing() || failureDialog() != null);
        follow(register, HomeActivity.class);
        // MainActivity is finished as well, so it is not left under home in the back stack.
        assertTrue(main.isFinishing());
        assertTrue(preferences().getString("userInfo", "").contains("Ann"));
        assertFalse(preferences().getString("groupInfo", "").isEmpty());
    }

    @Test
    public void otherwiseTheJoinRequestScreenOpens() throws Exception {
        // With auto-add off, registration succeeds but logs nobody in, so no access token is
        // stored.
        server.setAutoAdd(false);
        final RegisterActivity register = fill("ben@example.com", "secret1");
        register.register(null);
        waitFor(() -> register.isFinishing());
        follow(register, JoinSentActivity.class);
        assertEquals("", preferences().getString("accessToken", ""));
    }

    @Test
    public void aTakenEmailShowsTheFailureDialog() throws Exception {
        // OWNER's email already exists on the server, so the dialog text mentions "registering"
        // and the form stays open.
        final RegisterActivity register = fill(OWNER, "secret1");
        register.register(null);
        waitFor(() -> failureDialog() != null);
        assertTrue(shadowOf(failureDialog()).getMessage().toString().contains("registering"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void eachFieldIsChecked() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Submitting the empty form marks all five fields as required, and focus lands on the
        // email field.
        register.register(null);
        String required = register.getString(R.string.error_field_required);
        for (int id : new int[]{R.id.etFirstName, R.id.etLastName, R.id.etUsername, R.id.etEmail, R.id.etPassword}) {
            assertEquals(required, ((EditText) register.findViewById(id)).getError().toString());
        }
        assertTrue(register.findViewById(R.id.etEmail).hasFocus());
        // fill builds a fresh main and form. "ann.example.com" has no @ and "12345" gets the
        // password error, while the valid first name carries no error.
        register = fill("ann.example.com", "12345");
        register.register(null);
        assertEquals(register.getString(R.string.error_invalid_email), ((EditText) register.findViewById(R.id.etEmail)).getError().toString());
        assertEquals(register.getString(R.string.error_invalid_password), ((EditText) register.findViewById(R.id.etPassword)).getError().toString());
        assertNull(((EditText) register.findViewById(R.id.etFirstName)).getError());
        // follow already consumed the RegisterActivity intent, so a null here shows that failed
        // validation started no further screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
