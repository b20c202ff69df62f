/*
 * Shows a bottom dialog with a text line and a balance figure, a close control that dismisses it
 * and a continue control that calls OptionListener.toCharge. setTitle stores both values and
 * writes them straight to the views when they can be found. onCreate writes the stored values
 * again, so setTitle may come before or after show.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class RechargeHuntingTipDialog(context: Context) : AbstractBottomDialog(context) {

    private var title: String? = null
    private var onOptionListener: OptionListener? = null
    /**
     * Shown in account_tv by onCreate; it stays 0 if setTitle is never called, so the dialog then
     * displays "0".
     */
    private var balance:Int?=0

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

        if (!title.isNullOrBlank()) {
            findViewById<TextView>(R.id.content_tv).text = title
        }

        findViewById<TextView>(R.id.account_tv).text=balance!!.toString()
    }

    fun setTitle(title: String, balance: Int) {
        this.title = title
        this.balance = balance
        if (findViewById<TextView>(R.id.content_tv) != null) {
            findViewById<TextView>(R.id.content_tv).text = title
        }
        if (findViewById<TextView>(R.id.account_tv) != null) {
            findViewById<TextView>(R.id.account_tv).text = balance.toString()
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.layout_hunting_later_min
    }
}
