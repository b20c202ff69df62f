/*
 * Bottom dialog that shows a fixed list of eight ethnicity strings in a RecyclerView through
 * BelongAdapter. Tapping a row marks it via selectItem and records its string in a local variable
 * that both click lambdas share. The next button reports that string to the OptionListener, or the
 * first list entry if no row was tapped, then dismisses.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.BelongAdapter
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class EthnicityDialog(context: Context) : AbstractBottomDialog(context) {
    private lateinit var belongAdapter: BelongAdapter
    interface OptionListener {
        fun toEthnicity(text: String)
    }

    override fun setContentLayout(): Int {
        return R.layout.layout_belong_pop
    }

    private var onOptionListener: OptionListener? = null

    fun setOptionListener(listener: OptionListener) {
        onOptionListener = listener
    }

    override fun onCreate() {
        super.onCreate()

        // The order here is the display order, and index 0 doubles as the fallback choice for the
        // next button.
        val messageLists = ArrayList<String>()
        messageLists.add(context.getString(R.string.caucasian))
        messageLists.add(context.getString(R.string.hispanic))
        messageLists.add(context.getString(R.string.other))
        messageLists.add(context.getString(R.string.asian))
        messageLists.add(context.getString(R.string.american))
        messageLists.add(context.getString(R.string.eastern))
        messageLists.add(context.getString(R.string.isIander))
        messageLists.add(context.getString(R.string.indian))

        belongAdapter = BelongAdapter(messageLists)
        findViewById<RecyclerView>(R.id.belong_rc).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.belong_rc).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.belong_rc).adapter = belongAdapter

        // Null until a row is tapped; a later tap overwrites it, so the last tapped row wins.
        var str: String?=null

        belongAdapter.setOnItemClickListener { adapter, _, position ->
            belongAdapter.selectItem(position)
            str    = adapter.data[position] as String
        }
        // The OptionListener must be set before this tap since it is read with !!. Example: with
        // no row tapped, the listener receives messageLists[0], the caucasian string.
        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            if(str!=null){
                onOptionListener!!.toEthnicity(str!!)
                dismiss()
            }else{
                onOptionListener!!.toEthnicity(messageLists[0])
                dismiss()
            }

        }
    }
}
