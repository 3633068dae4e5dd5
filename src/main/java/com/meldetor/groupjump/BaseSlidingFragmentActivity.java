package com.meldetor.groupjump;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * The base of the screens with sliding side menus: the menus of SlidingFragmentActivity under an
 * ActionBarSherlock action bar.
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
}
