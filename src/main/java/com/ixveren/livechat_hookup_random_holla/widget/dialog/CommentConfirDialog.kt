/*
 * A centered two-button dialog built on confir_dialog. setData stores the button texts, the body
 * text and an int type, and onCreate copies them into the views. For the values to appear, setData
 * must be called before the dialog is first created; any null or blank value leaves the layout's
 * own text. The pos button runs the optional close callback and then dismisses. The nav button
 * passes the stored type to the listener and leaves the dialog open.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class CommentConfirDialog(context: Context) : AbstractCenterDialog(context) {

    private var listener: ((Int) -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    private var pos: String? = null
    private var nav: String?= null
    private var content: String?= null
    private var type: Int? = 0
    override fun setContentLayout(): Int = R.layout.confir_dialog
    fun setOnListener(listener: ((Int) -> Unit)) {
        this.listener = listener
    }

    fun setOnCloseListener(closeListener: (() -> Unit)) {
        this.closeListener = closeListener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.pos_tv).setOnClickListener {
            closeListener?.invoke()
            dismiss()
        }
        // A blank argument, such as "" or "  ", is skipped, so the layout's default text stays on
        // the button.
        if (!nav.isNullOrBlank()) {
            findViewById<TextView>(R.id.nav_tv).text = nav
        }

        if (!pos.isNullOrBlank()) {
            findViewById<TextView>(R.id.pos_tv).text = pos
        }

        if (!content.isNullOrBlank()) {
            findViewById<TextView>(R.id.content_tv).text = content
        }

        findViewById<TextView>(R.id.nav_tv).setOnClickListener {
            // If setData was never called, the type passed is 0. setOnListener must have been
            // called first.
            listener!!.invoke(type!!)
        }
    }

    fun setData(nav: String, pos: String, content: String, type: Int) {
        this.nav = nav
        this.pos = pos
        this.content = content
        this.type = type
    }
}
