/*
 * Runs Linkify over a TextView's current text and sets the movement method that passes taps on to
 * the link spans it added.
 */
package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView

/**
 * Makes the web addresses, e-mail addresses and phone numbers in a message's text tappable.
 */
class LinkifySpannableUtils {
    fun setSpan(context: Context, textView: TextView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        // Without this movement method the links are drawn but taps on them do nothing; text set
        // later gets links only if setSpan runs again.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
