/*
 * A bottom dialog collects a free-text comment. The close icon dismisses it, and the continue
 * label passes the EditText's text to the registered listener, but only when that text has some
 * non-whitespace content.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class CommentCallReportDialog(context: Context): AbstractBottomDialog(context) {

    private var type: Int? = 0

    interface OptionListener {
        fun toComment(content: String)
    }

    private var onOptionListener: OptionListener? = null

    fun setOptionListener(listener: OptionListener) {
        this.onOptionListener = listener
    }

    override fun setContentLayout(): Int = R.layout.layout_call_report_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.continue_tv).setOnClickListener {
            // Trimming makes all-space input such as "   " return early with no callback. The text
            // passed on is not trimmed, though, so "  hi " arrives with its spaces.
            if (findViewById<EditText>(R.id.content_message).text.toString().trim().isBlank()) {
                return@setOnClickListener
            }
            // The dialog stays open after this call. A listener must be set beforehand because of
            // the !!.
            onOptionListener!!.toComment(findViewById<EditText>(R.id.content_message).text.toString())
        }
    }
}
