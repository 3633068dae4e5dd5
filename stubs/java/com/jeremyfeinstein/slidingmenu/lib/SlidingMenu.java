/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working replacement with
 * only the members this app calls. The content lies over a left menu and a right (secondary) menu;
 * showing a menu slides the content aside, leaving the behind offset of it on screen.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private final FrameLayout content;
    private int mode = LEFT;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        menu = addLayer();
        secondaryMenu = addLayer();
        content = addLayer();
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
    }

    private FrameLayout addLayer() {
        FrameLayout layer = new FrameLayout(getContext());
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }

    private static void fill(FrameLayout layer, View view) {
        layer.removeAllViews();
        layer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        fill(menu, view);
    }

    public void setSecondaryMenu(int layoutId) {
        fill(secondaryMenu, LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenu, false));
    }

    public void setContent(View view) {
        fill(content, view);
    }

    /** LEFT, RIGHT or LEFT_RIGHT: which menus there are. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** How a swipe over the content opens a menu; this stand-in follows no swipes. */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    /** The part of the content that stays on screen beside an open menu. */
    public void setBehindOffsetRes(int dimenId) {
        behindOffset = getResources().getDimensionPixelSize(dimenId);
        ((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
        ((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = behindOffset;
        requestLayout();
    }

    public void showMenu() {
        if (mode != RIGHT) slide(menu, secondaryMenu, 1);
    }

    public void showSecondaryMenu() {
        if (mode != LEFT) slide(secondaryMenu, menu, -1);
    }

    public void showContent() {
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
        content.setTranslationX(0);
    }

    private void slide(View shown, View hidden, int direction) {
        hidden.setVisibility(GONE);
        shown.setVisibility(VISIBLE);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        content.setTranslationX(direction * (width - behindOffset));
    }
}
