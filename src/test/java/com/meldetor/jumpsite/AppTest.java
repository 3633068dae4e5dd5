/*
 * Base class for the app's tests. Before each test it clears both network managers' sessions and
 * the named NotificationCenter observers, and it starts a fresh stub server on the fixed port, so
 * no state leaks from one test to the next. The main looper is paused, so queued UI work runs only
 * when a helper calls idle, and waitFor alternates idling with short sleeps while requests finish
 * on their own threads. Some helpers drive the screens as a user does; others talk to the server
 * directly over HTTP to seed data and to read back what it stored.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.lenovo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub server on this machine for each test, the app's shared
 * state cleared, and helpers that wait for requests and follow the screens a tap starts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Credentials of the account the stub server seeds; ownerToken and the log-in helpers depend
     * on them.
     */
    protected static final String OWNER = "owner@skyline.example";
    protected static final String OWNER_PASSWORD = "jump123";
    /** The seeded groups: the company's default group, where members post, and a view-only one. */
    protected static final String DROPZONE = "102";
    /**
     * The view-only group, whose comments screen hides the composer.
     */
    protected static final String INSTRUCTORS = "105";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The enums are singletons that live for the whole JVM, so a token or user from an earlier
        // test would otherwise still be set.
        AppNetworkManager.INSTANCE.setAccessToken(null);
        AppNetworkManager.INSTANCE.setUser(null);
        AppNetworkManager.INSTANCE.setCard(null);
        AppNetworkManager.INSTANCE.setGroup(null);
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(null);
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setUser(null);
        // Drops observers registered under these names, so listeners left by earlier tests'
        // activities are not called.
        for (String name : new String[]{"post", "group", "groupDetailsUpdateCallback"}) NotificationCenter.INSTANCE.remove(name);
        // A new server per test means seeded posts never carry over; checks that a feed is exactly
        // empty rely on this.
        server = new StubServer(StubServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until condition holds, while requests run on their threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; the 10 ms sleep between polls gives request threads time to run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs callbacks the request threads posted to the paused main looper before the
            // condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Starts the next activity that from asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        // getNextStartedActivity takes the intent off the queue. The assertion fails if nothing
        // was started or a different class was, and building with that intent passes its extras
        // on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static SharedPreferences preferences() {
        return context().getSharedPreferences("com.meldetor.jumpsite", Context.MODE_PRIVATE);
    }

    /** The latest dialog shown that is not a progress dialog, or null. */
    protected static AlertDialog failureDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the latest dialog may be the spinner shown while
        // a request runs; it is excluded so waits do not stop on it.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /** Logs in from the welcome screen as a user does; answers the log-in screen once home is started. */
    protected static LoginActivity logIn(String email, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view argument is null because the click handlers ignore it.
        main.login(null);
        final LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        login.login(null);
        // Finishing means the log-in succeeded and home was started; a failure dialog means it was
        // refused. Either one ends the wait.
        waitFor(() -> login.isFinishing() || failureDialog() != null);
        return login;
    }

    /** Logs in as the seeded owner and opens home with its requests answered. */
    protected static HomeActivity openHome() throws Exception {
        HomeActivity home = follow(logIn(OWNER, OWNER_PASSWORD), HomeActivity.class);
        // Delivers home's first request callbacks that were queued on the paused looper.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The options menu as the action bar builds it. */
    protected static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Asking for the options panel makes the action-bar library fill the menu as it would on a
        // device.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Sends a request to the stub server as another client would; answers the reply body. */
    protected static String http(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://localhost:" + StubServer.DEFAULT_PORT + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Status 400 or higher is read from the error stream, so error bodies can be returned and
        // asserted.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    /** Logs the owner in on the server directly; answers the token. */
    protected static String ownerToken() throws Exception {
        String reply = http("POST", "premium/login", "email=" + OWNER + "&password=" + OWNER_PASSWORD);
        // Keeps only the captured token; for a reply like {"accessToken":"abc",...} this gives
        // abc. If there is no match, the whole reply comes back unchanged.
        return reply.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
    }

    /** Registers a member on the server (joining the default group while auto-add is on); answers the email. */
    protected static String registerMember(String name) throws Exception {
        String email = name + "@example.com";
        // The server's reply is ignored; only the email is needed to log in later.
        http("POST", "premium/register", "firstName=" + name + "&lastName=Lee&userName=" + name + "&email=" + email + "&password=secret1");
        return email;
    }

    /** Posts count messages "Post 1".. to the group as the owner; answers the last post's id. */
    protected static String seedPosts(String groupId, int count) throws Exception {
        String token = ownerToken();
        String reply = "";
        for (int i = 1; i <= count; i++) {
            // Each reply replaces the one before, so only the last post's reply remains.
            reply = http("POST", "posts", "accessToken=" + token + "&groupIds=" + groupId + "&message=Post+" + i);
        }
        // The lazy match takes the first quoted numeric "id" in that last reply.
        return reply.replaceFirst("^.*?\"id\":\"(\\d+)\".*$", "$1");
    }

    /** Comments "Comment 1".. on the post as the owner. */
    protected static void seedComments(String postId, int count) throws Exception {
        String token = ownerToken();
        for (int i = 1; i <= count; i++) {
            http("POST", "posts/" + postId + "/comments", "accessToken=" + token + "&message=Comment+" + i);
        }
    }

    /** Scrolls the list to its top and drags it down as a finger does, to refresh it. */
    protected static void pull(PullToRefreshListView view) {
        // Moves the list to its top so the drag starts from the first row.
        view.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Twenty-five moves in 40 px steps, from y 40 down to y 1000.
        for (int y = 40; y <= 1000; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

    /** Draws the activity's window into target/screenshots/NAME.png; answers the file. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        // Creates target/screenshots the first time it is needed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
