/*
 * A bottom dialog lets the user pick one of four body-type buttons and hands the chosen button's
 * label to a registered listener when the next button is tapped. All the click lambdas built in
 * onCreate share one captured local that holds the current choice. Every option click restyles all
 * four buttons, so only the tapped one shows option_select with white text and the other three
 * show option_shape with color_4D1111. setOptionListener has to be called before next is tapped,
 * because next dereferences the listener with !!. After the callback runs, the dialog dismisses
 * itself.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class BodyTypeDialog(context: Context): AbstractBottomDialog(context) {

    /**
     * Receives the visible label text of the chosen option, not an id or index.
     */
    interface OptionListener {
        fun toBodyType(text: String)
    }

    /**
     * Stays null until setOptionListener is called; the next button's handler needs it to be set
     * by then.
     */
    private var onOptionListener: OptionListener? = null

    /**
     * The layout must contain slender_btn, average_btn, athletic_btn, heavyset_btn and next_btn,
     * because onCreate looks up each of them.
     */
    override fun setContentLayout(): Int = R.layout.layout_body_type_pop

    override fun onCreate() {
        super.onCreate()
        // This local is captured by all five click lambdas, so it outlives onCreate and is shared
        // among them; it stays null until the first option tap.
        var selectedText:String?=null
        // Each option handler restyles all four buttons rather than only the previous choice. For
        // example, tapping slender and then heavyset makes the heavyset handler reset slender to
        // option_shape, so only heavyset stays highlighted and selectedText ends as heavyset's
        // text.
        findViewById<TextView>(R.id.slender_btn).setOnClickListener {
            findViewById<TextView>(R.id.slender_btn).setBackgroundResource(R.drawable.option_select)
            findViewById<TextView>(R.id.slender_btn).setTextColor(context.resources.getColor(
                R.color.white))

            findViewById<TextView>(R.id.average_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.average_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.athletic_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.athletic_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.heavyset_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.heavyset_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))
            // The label is read at click time, so it follows whatever text the layout or a later
            // change gives the button.
            selectedText=findViewById<TextView>(R.id.slender_btn).text.toString()
        }

        findViewById<TextView>(R.id.average_btn).setOnClickListener {
            findViewById<TextView>(R.id.slender_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.slender_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.average_btn).setBackgroundResource(R.drawable.option_select)
            findViewById<TextView>(R.id.average_btn).setTextColor(context.resources.getColor(
                R.color.white))

            findViewById<TextView>(R.id.athletic_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.athletic_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.heavyset_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.heavyset_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))
            selectedText=findViewById<TextView>(R.id.average_btn).text.toString()
        }

        findViewById<TextView>(R.id.athletic_btn).setOnClickListener {
            findViewById<TextView>(R.id.slender_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.slender_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.average_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.average_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.athletic_btn).setBackgroundResource(R.drawable.option_select)
            findViewById<TextView>(R.id.athletic_btn).setTextColor(context.resources.getColor(
                R.color.white))

            findViewById<TextView>(R.id.heavyset_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.heavyset_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))
            selectedText=findViewById<TextView>(R.id.athletic_btn).text.toString()
        }

        findViewById<TextView>(R.id.heavyset_btn).setOnClickListener {
            findViewById<TextView>(R.id.slender_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.slender_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.average_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.average_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.athletic_btn).setBackgroundResource(R.drawable.option_shape)
            findViewById<TextView>(R.id.athletic_btn).setTextColor(context.resources.getColor(
                R.color.color_4D1111))

            findViewById<TextView>(R.id.heavyset_btn).setBackgroundResource(R.drawable.option_select)
            findViewById<TextView>(R.id.heavyset_btn).setTextColor(context.resources.getColor(
                R.color.white))
            selectedText=findViewById<TextView>(R.id.heavyset_btn).text.toString()
        }
        // This is the only path that reports a choice. Closing the dialog any other way gives no
        // callback.
        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            // Without a selection the first option is used
            if(selectedText!=null) {
                onOptionListener!!.toBodyType(selectedText!!)
            }else{
                onOptionListener!!.toBodyType(findViewById<TextView>(R.id.slender_btn).text.toString())
            }
            // The dialog dismisses only after the listener returns, so the listener runs while the
            // dialog is still showing.
            dismiss()
        }
    }

    /**
     * The listener must be set before next is tapped. Calling this again replaces the earlier
     * listener.
     */
    fun setOptionListener(listener: OptionListener) {
        this.onOptionListener = listener
    }
}
