/*
 * Shows a centered confirm dialog whose texts and type come from setData; nav_tv dismisses it, and
 * pos_tv passes the stored type to the callback from setOnListener.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class VideoConfirDialog(context: Context) : AbstractCenterDialog(context) {

    private var listener: ((Int) -> Unit)? = null
    fun setOnListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    private var nav: String? = null
    private var pos: String? = null
    private var content: String? = null
    /**
     * Sent unchanged to the listener on a pos_tv click; it is 0 unless setData provided another
     * value.
     */
    private var type:Int?=0

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.nav_tv).setOnClickListener {
            dismiss()
        }

        if (!nav.isNullOrBlank()) {
            findViewById<TextView>(R.id.nav_tv).text = nav
        }
        if (!pos.isNullOrBlank()) {
            findViewById<TextView>(R.id.pos_tv).text = pos
        }
        if (!content.isNullOrBlank()) {
            findViewById<TextView>(R.id.content_tv).text = content
        }

        findViewById<TextView>(R.id.pos_tv).setOnClickListener {
            listener!!.invoke(type!!)
        }
    }

    /**
     * Only stores the values, and the views are filled in onCreate, so this must run before the
     * dialog is first shown. Blank strings leave the layout's default texts.
     */
    fun setData(nav: String, pos: String, content: String,type:Int) {
        this.nav = nav
        this.pos = pos
        this.content = content
        this.type = type
    }

    override fun setContentLayout(): Int {
        return R.layout.confir_dialog
    }
}
