/*
 * Turns a list of anchor tags into rounded, colored TextView chips laid out by the FlowLayout
 * parent. setData copies the list and rebuilds every child, and addItemView styles one chip from a
 * tag's name and background color.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorDetailResponse
import com.ixveren.livechat_hookup_random_holla.compat.DimensionCompat
import com.ixveren.livechat_hookup_random_holla.widget.flowlayout.FlowLayout

class LabelFlowLayout : FlowLayout {
    private var listener: ((View, String) -> (Unit))? = null
    private var dataList = arrayListOf<AnchorDetailResponse.Data.Anchor.Tags>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    fun setOnItemClickListener(listener: ((View, String) -> (Unit))) {
        this.listener = listener
    }

    /**
     * The list is copied into dataList, so later changes to the caller's list do not affect the
     * chips until setData is called again.
     */
    fun setData(dataList: List<AnchorDetailResponse.Data.Anchor.Tags>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)

        initView()
    }

    private fun initView() {
        // Existing chips are removed first, so repeated calls replace the chips instead of
        // appending to them.
        removeAllViews()
        dataList.forEach {
            addItemView(it)
        }
    }

    private fun addItemView(data: AnchorDetailResponse.Data.Anchor.Tags) {
        val paddH = DimensionCompat.dp2px(context, 15f)
        val paddV = DimensionCompat.dp2px(context, 5f)
        val paddT = DimensionCompat.dp2px(context, 4f)
        val drawable = GradientDrawable()
        // Color.parseColor throws IllegalArgumentException when background_color is not a valid
        // color string such as #RRGGBB.
        drawable.setColor(Color.parseColor(data.style.background_color))
        // The corner radius is in raw pixels, unlike the dp-based padding and margins.
        drawable.cornerRadius = 25f
        TextView(context).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(paddT, paddT, paddT, paddT)
            }
            setPadding(paddH, paddV, paddH, paddV)
            this.text = data.name
            this.setTextColor(ContextCompat.getColor(this.context, R.color.white))
            this@apply.background = drawable
            // Inside apply, addView resolves to this layout, which adds the TextView as its child.
            addView(this)
        }
    }
}
