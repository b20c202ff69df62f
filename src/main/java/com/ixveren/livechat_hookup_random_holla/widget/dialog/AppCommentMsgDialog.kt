/*
 * Collects a free-text comment and passes it to the caller's callback when done is pressed with
 * non-blank text. The close and maybe buttons dismiss the dialog, but done does not, so closing
 * after a submit is left to the callback.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class AppCommentMsgDialog(context: Context) : AbstractCenterDialog(context) {
    private var listener: ((String) -> Unit)? = null
    fun setOnListener(listener: (String) -> Unit) {
        this.listener = listener
    }


    override fun setContentLayout(): Int = R.layout.app_comment_content_dialog
    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.app_comment_close_btn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.maybe_btn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.done_btn).setOnClickListener {
            val comment = findViewById<EditText>(R.id.app_comment_content_et).text.toString()
            // isBlank treats whitespace-only input as empty and shows a toast instead. Accepted
            // text is passed untrimmed, and setOnListener must have been called before done is
            // pressed.
            if (comment.isBlank()) {
                toastShort(context,context.getString(R.string.input_comment_message))
            } else {
                listener!!.invoke(findViewById<EditText>(R.id.app_comment_content_et).text.toString())
            }

        }
    }

}
