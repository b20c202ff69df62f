/*
 * Bottom dialog that collects a free-text comment, with its face image and input hint chosen by a
 * type value: 1 picks the bad variant and any other value the good one. setType stores the type
 * and updates the views, and onCreate reads the stored type again, so a type set beforehand also
 * shapes the first display. The continue button passes non-blank text to the OptionListener
 * registered through setOptionListener.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class CommentVeryBadDialog(context: Context): AbstractBottomDialog(context) {
    /**
     * Starts at 0, so without a setType call the good variant is shown.
     */
    private var type:Int?=0

    fun setType(type:Int){
        this.type=type
        if(type==1){
            findViewById<ImageView>(R.id.face_image)?.setImageResource(R.drawable.verybad)
            findViewById<EditText>(R.id.content_message)?.hint=context.getString(R.string.input_comment_bad)
        }else{
            findViewById<ImageView>(R.id.face_image)?.setImageResource(R.drawable.verygood)
            findViewById<EditText>(R.id.content_message)?.hint=context.getString(R.string.input_comment_good)
        }
    }
    interface OptionListener {
        fun toComment(content: String)
    }

    override fun setContentLayout(): Int {
        return R.layout.layout_very_bad_pop
    }

    private var onOptionListener: OptionListener? = null

    fun setOptionListener(listener: OptionListener) {
        onOptionListener = listener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            dismiss()
        }

        // Blank or whitespace-only input is ignored. Non-blank text goes to the listener as typed,
        // not trimmed, and the dialog stays open. The listener must be registered before this tap
        // because it is read with !!.
        findViewById<TextView>(R.id.continue_tv).setOnClickListener {
            val content = findViewById<EditText>(R.id.content_message).text.toString().trim()
            if (content.isNullOrBlank()) {
                return@setOnClickListener
            } else {
                onOptionListener!!.toComment(findViewById<EditText>(R.id.content_message).text.toString())
            }
        }
        //根据type，设置页面图片和文字内容
        when(type){
            1 -> {
                findViewById<ImageView>(R.id.face_image).setImageResource(R.drawable.face1_select)
                findViewById<EditText>(R.id.content_message).hint=context.getString(R.string.input_comment_bad)
            }
            else -> {
                findViewById<ImageView>(R.id.face_image).setImageResource(R.drawable.face5_select)
                findViewById<EditText>(R.id.content_message).hint=context.getString(R.string.input_comment_good)
            }
        }
    }
}
