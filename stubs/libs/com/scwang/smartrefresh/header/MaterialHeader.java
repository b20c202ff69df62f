// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): only the members this app calls, written from its callers.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.widget.ProgressBar;

/** The refresh header: a spinning circle shown while refreshing. */
public class MaterialHeader extends ProgressBar {
    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
