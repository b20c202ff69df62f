/*
 * Shows a closing dialog. Its close button dismisses it, and its done button only calls the
 * caller's callback, which must be set through setOnListener beforehand and is left to dismiss the
 * dialog.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class AppCommentOverDialog(context: Context) : AbstractCenterDialog(context) {
    private var listener: (() -> Unit)? = null
    fun setOnListener(listener: () -> Unit) {
        this.listener = listener
    }


    override fun setContentLayout(): Int = R.layout.app_comment_over_dialog
    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.app_comment_close_btn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.done_btn).setOnClickListener {
            listener!!.invoke()
        }
    }

}
