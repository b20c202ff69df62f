/*
 * Extends WebView only to pass each scroll position change to one optional callback, after the
 * base class has handled it.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/// webview 多加了个滚动监听器
class CustomWebView : WebView
{
    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    private var onScrollChangeListener: ((Int, Int, Int, Int) -> Unit)? = null

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)
        onScrollChangeListener?.invoke(left, top, oldLeft, oldTop)
    }

    // Only one listener is kept; a later call replaces the earlier one.
    fun setOnSchollChangedListener(listener: (Int, Int, Int, Int) -> Unit){
        this.onScrollChangeListener = listener
    }
}
