// Stand-in for EasySnackBar (com.sun.easysnackbar, not served here): only the members this app calls, written from its callers.
package com.sun.easysnackbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a content view over the screen of the given parent, at its top or bottom, for a time,
 * then removes it. Robolectric loads no com.sun.* class into its sandbox by default, so a runner
 * hosting the app must let it acquire com.sun.easysnackbar (else a LinkageError on first use).
 */
public class EasySnackBar {
    private final ViewGroup host;
    private final View content;
    private final int duration;
    private final boolean top;

    private EasySnackBar(ViewGroup host, View content, int duration, boolean top) {
        this.host = host;
        this.content = content;
        this.duration = duration;
        this.top = top;
    }

    /** Inflates the layout with the parent's layout parameters (not attached). */
    public static View convertToContentView(View parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, (ViewGroup) parent, false);
    }

    public static EasySnackBar make(View parent, View content, int duration, boolean top) {
        return new EasySnackBar(findHost(parent), content, duration, top);
    }

    /** The activity's content frame (or the nearest FrameLayout) above the view. */
    private static ViewGroup findHost(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) return (ViewGroup) view;
                if (fallback == null) fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public void show() {
        if (host == null) return;
        if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
        host.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, top ? Gravity.TOP : Gravity.BOTTOM));
        content.bringToFront();
        host.postDelayed(() -> host.removeView(content), duration);
    }
}
