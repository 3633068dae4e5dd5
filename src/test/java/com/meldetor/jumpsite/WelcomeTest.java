package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldetor.jumpsite.lenovo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTest {

    @Test
    public void welcomeShowsLogInAndJoin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup appView = (ViewGroup) main.findViewById(R.id.appView);
        Button login = (Button) appView.getChildAt(1);
        Button join = (Button) appView.getChildAt(2);
        assertEquals("Log in", login.getText().toString());
        assertEquals("Join", join.getText().toString());
        System.out.println(screenshot(main, "welcome"));
        login.performClick();
        follow(main, LoginActivity.class);
        join.performClick();
        follow(main, RegisterActivity.class);
    }
}
