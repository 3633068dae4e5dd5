package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.lenovo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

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
        System.out.println(screenshot(follow(main, LoginActivity.class), "login"));
        join.performClick();
        System.out.println(screenshot(follow(main, RegisterActivity.class), "register"));
    }

    @Test
    public void aCachedSessionGoesStraightHome() throws Exception {
        // A log-in that stopped before the user was kept left no session.
        preferences().edit().putString("accessToken", "token-1").putString("cardInfo", "{\"id\":\"101\"}").commit();
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        preferences().edit().putString("userInfo", "{\"id\":\"100\",\"fullName\":\"Olive Owner\"}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals("token-1", AppNetworkManager.INSTANCE.getAccessToken());
        assertEquals("101", AppNetworkManager.INSTANCE.getCard().getId());
        assertEquals("Olive Owner", AppNetworkManager.INSTANCE.getUser().getFullName());
        follow(main, HomeActivity.class);
    }

    @Test
    public void joinSentShowsItsScreenAndMenu() throws Exception {
        JoinSentActivity sent = Robolectric.buildActivity(JoinSentActivity.class).setup().get();
        TextView text = (TextView) ((ViewGroup) sent.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Your request to join was sent"));
        Menu menu = new RoboMenu(sent);
        assertTrue(sent.onCreateOptionsMenu(menu));
        System.out.println(screenshot(sent, "join-sent"));
    }

    @Test
    public void theStoreShowsThePageItsExtraNames() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra("storeUrl", "http://localhost:8765/files/104")).setup().get();
        WebView webView = (WebView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8765/files/104", shadowOf(webView).getLastLoadedUrl());
    }
}
