/*
 * Shows a centered update prompt whose to_update_btn runs the callback from setOnListener. The
 * dialog itself does not dismiss on that click, and the callback must be set before the button is
 * tapped.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context

import androidx.appcompat.widget.LinearLayoutCompat
import android.widget.TextView

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class UpdateVersionDialog(context: Context) : AbstractCenterDialog(context) {

    /**
     * Read only when to_update_btn is clicked.
     */
    private var listener: (() -> Unit)? = null

    fun setOnListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        // Empty listener so clicks on the content area are consumed
        findViewById<LinearLayoutCompat>(R.id.update_view).setOnClickListener { }

        findViewById<TextView>(R.id.to_update_btn).setOnClickListener {
            listener!!.invoke()
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.update_dialog
    }
}
