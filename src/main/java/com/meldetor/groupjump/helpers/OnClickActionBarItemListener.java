/*
 * Binds a fixed action code to each listener instance, so one callback can serve several action
 * bar buttons and tell them apart; AppUtils.setUpActionBarItem1 attaches it to the button it
 * inflates.
 */
package com.meldetor.groupjump.helpers;

import android.view.View;

/**
 * Passes a tap on a custom action bar item to its callback with the item's action code.
 */
public class OnClickActionBarItemListener implements View.OnClickListener {

    public interface OnClickActionBarItemCallback {
        public void onActionBarItemClick(int actionCode, View actionButton);
    }

    private final OnClickActionBarItemCallback callback;
    private final int actionCode;

    public OnClickActionBarItemListener(OnClickActionBarItemCallback callback, int actionCode) {
        this.callback = callback;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(View v) {
        callback.onActionBarItemClick(actionCode, v);
    }
}
