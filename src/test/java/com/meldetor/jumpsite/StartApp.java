package com.meldetor.jumpsite;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launcher (README): the stub server on this machine, then the app's launcher screen in
 * Robolectric, its host; prints the path of a screenshot of what the screen shows. Not a test.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Screenshot: " + screenshot(main, "start"));
    }
}
