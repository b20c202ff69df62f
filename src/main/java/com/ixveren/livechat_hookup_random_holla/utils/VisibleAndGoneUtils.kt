/*
 * Shows or hides a view with an alpha animation, returning early if it is already in that state.
 * The one-argument overloads pick a random 300–800 ms duration and also toggle isEnabled.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.view.View
import android.view.animation.AlphaAnimation
import java.util.Random

object VisibleAndGoneUtils{
    fun fadeIn(view: View, startAlpha: Float, endAlpha: Float, duration: Long) {
        // INVISIBLE and GONE both count as hidden, so either one is faded in.
        if (view.visibility == View.VISIBLE) {
            return
        }
        view.visibility = View.VISIBLE

        val animation = AlphaAnimation(startAlpha, endAlpha)
        animation.duration = duration
        view.startAnimation(animation)
    }

    fun fadeIn(view: View) {
        fadeIn(view, 0f, 1f, (300 + Random().nextInt(501)).toLong())
        view.isEnabled = true
    }

    fun fadeOut(view: View) {
        if(view.visibility != View.VISIBLE){
            return
        }
        view.isEnabled = false
        val animation = AlphaAnimation(1f,0f)
        animation.duration = (300 + Random().nextInt(501)).toLong()
        view.startAnimation(animation)
        view.visibility = View.GONE
    }
}
