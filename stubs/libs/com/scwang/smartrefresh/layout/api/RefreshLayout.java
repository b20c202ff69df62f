// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout.api;

/** The layout handed to the refresh and load-more listeners. */
public interface RefreshLayout {
}
