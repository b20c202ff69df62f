/*
 * Keeps all of the centred dialog's setup and changes only where the window sits: at the bottom,
 * screen-wide, and as tall as its content.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog.base;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen, full width.
 */
public abstract class AbstractBottomDialog extends AbstractCenterDialog {

    public AbstractBottomDialog(Context context) {
        super(context);
    }

    @Override
    protected void placeWindow(Window window) {
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
