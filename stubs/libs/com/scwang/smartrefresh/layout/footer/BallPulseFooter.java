// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.widget.ProgressBar;

/** The load-more footer: a small spinner shown while loading more. */
public class BallPulseFooter extends ProgressBar {
    public BallPulseFooter(Context context) {
        // This stub is only a small indeterminate ProgressBar spinner, whereas the library's
        // BallPulseFooter draws its own row of pulsing balls and serves as the refresh layout's
        // footer.
        super(context, null, android.R.attr.progressBarStyleSmall);
        setIndeterminate(true);
    }
}
