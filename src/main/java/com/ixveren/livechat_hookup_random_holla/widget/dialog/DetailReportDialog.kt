/*
 * Bottom dialog holding a report text field: the commit button hands the entered text to the
 * SetReport callback, or shows a short toast asking for input when the field is blank.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class DetailReportDialog(context: Context) : AbstractBottomDialog(context) {

    private var setShow=false
    interface SetReport{
        fun report(msg:String)
    }

    interface SetBlock{
        fun block()
    }

    private var setReport: SetReport?=null

    fun setOnReportListener(setReport: SetReport) {
        this.setReport = setReport
    }

    private var setBlock: SetBlock?=null
    fun setOnBlockListener(setBlock: SetBlock){
        this.setBlock=setBlock
    }
    override fun setContentLayout(): Int {
        return R.layout.layout_anchor_details_report_pop
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            dismiss()
        }

        // Whitespace-only text counts as blank and only shows the input_report toast. Otherwise
        // the text is passed as typed, not trimmed, and the dialog is not dismissed here. A
        // SetReport callback must be registered before a non-blank commit.
        findViewById<TextView>(R.id.commit_report).setOnClickListener {
            val report=findViewById<EditText>(R.id.report_et).text.toString()
            if (report.isNullOrBlank()){
                toastShort(context,context.getString(R.string.input_report))
            }else{
                setReport!!.report(findViewById<EditText>(R.id.report_et).text.toString())
            }
        }
    }
}
