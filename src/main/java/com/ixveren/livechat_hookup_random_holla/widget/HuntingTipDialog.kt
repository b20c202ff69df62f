/*
 * Bottom dialog showing the hunting tip text with the words 60s and history colored white, plus a
 * close button that dismisses it.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog
import java.util.regex.Pattern

class HuntingTipDialog(context: Context) : AbstractBottomDialog(context) {


    override fun onCreate() {
        super.onCreate()

        findViewById<LinearLayoutCompat>(R.id.close_btn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.hunting_tv_tip).let {
            val color = context.resources.getColor(R.color.white)
            val text = context.getString(R.string.hunting_tip)
            it.text = matcherSearchText(color, text, "60s", "history")
        }

    }

    /**
     * Supplies the layout whose close_btn and hunting_tv_tip views onCreate looks up.
     */
    override fun setContentLayout(): Int {
        return R.layout.layout_hunting_tip
    }


    /**
     * Each keyword is compiled as a regular expression, so characters such as . or * would act as
     * pattern syntax. Every match, not only the first, gets its own color span, and a keyword
     * absent from the text leaves the string unchanged.
     */
    fun matcherSearchText(
        color: Int, text: String, keyword1: String, keyword2: String
    ): SpannableString {
        val spannableString = SpannableString(text)
        var p = Pattern.compile(keyword1)
        var m = p.matcher(spannableString)
        while (m.find()) {
            val start = m.start()
            // Exclusive at both ends, so text inserted at a match's edge would not take the color.
            val end = m.end()
            // 设置字体的颜色
            spannableString.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        p = Pattern.compile(keyword2)
        m = p.matcher(spannableString)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            // 设置字体的颜色
            spannableString.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }
}
