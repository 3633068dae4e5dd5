/*
 * Stand-in for the SlidingMenu library's fragment activity (the library is not served): an
 * ActionBarSherlock fragment activity whose content sits in a SlidingMenu. findViewById also
 * searches the menus, which fragments are put into.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) slidingMenu = new SlidingMenu(this);
        return slidingMenu;
    }

    public void setBehindContentView(int layoutId) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutId, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(int layoutId) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutId, getSlidingMenu(), false));
        super.setContentView(getSlidingMenu());
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        return view != null || slidingMenu == null ? view : slidingMenu.findViewById(id);
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }
}
