/*
 * Bottom dialog with report, block and close buttons: report and block taps are forwarded to the
 * SetReport and SetBlock callbacks registered through their setters, and the close icon dismisses
 * the dialog.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class DetailReportBlackDialog(context: Context) : AbstractBottomDialog(context) {

    private var setShow=false
    interface SetReport{
        fun report()
    }

    interface SetBlock{
        fun block()
    }

    private var setReport: SetReport?=null
    fun setOnToReportListener(setReport: SetReport){
        this.setReport=setReport
    }

    private var setBlock: SetBlock?=null
    fun setOnBlockListener(setBlock: SetBlock){
        this.setBlock=setBlock
    }
    override fun setContentLayout(): Int {
        return R.layout.layout_anchor_details_pop
    }

    override fun onCreate() {
        super.onCreate()

        // Report and block taps leave the dialog open, and each callback must be registered before
        // its button is tapped since it is read with !!.
        findViewById<LinearLayoutCompat>(R.id.report_btn).setOnClickListener {
            setReport!!.report()
        }

        findViewById<LinearLayoutCompat>(R.id.block_btn).setOnClickListener {
            setBlock!!.block()
        }

        findViewById<ImageView>(R.id.report_close_btn).setOnClickListener {
            dismiss()
        }
    }
}
