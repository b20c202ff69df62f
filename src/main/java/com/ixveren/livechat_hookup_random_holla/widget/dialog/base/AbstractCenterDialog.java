/*
 * Wraps one platform Dialog and puts off its setup to the Dialog's own onCreate. Subclasses give a
 * layout id, may move the window in placeWindow, and wire their views in onCreate. Callers then
 * work only through showDialog, isShow and dismiss, which all act on that single Dialog.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixveren.livechat_hookup_random_holla.R;

/**
 * Base of the app's dialogs, shown in the middle of the screen. The layout from setContentLayout() is
 * set when the dialog is first shown, then onCreate() runs; until then findViewById returns null.
 * Java, so that callers can read isShow both as a property and as a call. It is a Context wrapping the
 * screen's context (so Glide.with(this) works) and shows a Dialog styled R.style.DialogStyle.
 */
public abstract class AbstractCenterDialog extends ContextWrapper {
    private final Dialog dialog;

    public AbstractCenterDialog(Context context) {
        super(context);
        // The Dialog is built here, but nothing in its onCreate runs until the first show().
        dialog = new Dialog(context, R.style.DialogStyle) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(setContentLayout());
                Window window = getWindow();
                if (window != null) {
                    // A transparent window background leaves only the layout's own drawing
                    // visible.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    placeWindow(window);
                }
                // Runs after placeWindow, so subclass code sees both its views and the final
                // window settings.
                AbstractCenterDialog.this.onCreate();
            }
        };
    }

    protected abstract int setContentLayout();

    /** Runs once, when the dialog is first shown and its views exist. */
    protected void onCreate() {
    }

    protected void placeWindow(Window window) {
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the wrapped screen context rather than this wrapper.
     */
    public Context getContext() {
        return getBaseContext();
    }

    public <T extends View> T findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void showDialog() {
        showDialog(true, true);
    }

    /** A dialog that is not cancelable closes neither on back nor on a touch outside. */
    public void showDialog(boolean cancelable) {
        showDialog(cancelable, cancelable);
    }

    public void showDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        // The order matters: on the platform Dialog, turning touch-outside cancelling on also
        // makes the dialog cancelable, so setCancelable runs last to keep the value passed in.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
