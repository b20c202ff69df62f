/*
 * Shows a bottom dialog with a title, a close control that dismisses it and a continue control
 * that forwards to OptionListener.toCharge, which must be set before continue is tapped.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class RechargeTipDialog(context: Context) : AbstractBottomDialog(context) {

    private var title: String? = null
    private var onOptionListener: OptionListener? = null

    interface OptionListener {
        fun toCharge()
    }

    fun setOptionListener(listener: OptionListener) {
        this.onOptionListener = listener
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<LinearLayoutCompat>(R.id.close_btn).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.continue_tv).setOnClickListener {
            onOptionListener!!.toCharge()
        }

        // A null or blank stored title leaves the layout's own title_tv text in place; setTitle,
        // by contrast, writes whatever it is given once the view exists.
        if (!title.isNullOrBlank()) {
            findViewById<TextView>(R.id.title_tv).text = title
        }
    }

    fun setTitle(title: String) {
        this.title = title
        if (findViewById<TextView>(R.id.title_tv) != null) {
            findViewById<TextView>(R.id.title_tv).text = title
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.layout_later_min
    }
}
