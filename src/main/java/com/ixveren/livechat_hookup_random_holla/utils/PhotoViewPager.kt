/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the base class and
 * returns false, so that event is not intercepted and the app keeps running.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class PhotoViewPager  :ViewPager{
    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        }catch (e:IllegalArgumentException){
            false
        }
    }
}
