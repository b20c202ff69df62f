/*
 * Drops an insertion only when the inserted text is exactly one space; returning null keeps all
 * other input, such as pasted text containing spaces.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.text.InputFilter
import android.text.Spanned

object SpaceInhibitFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (source?.toString() == " ") {
            return ""
        }
        return null
    }

}
