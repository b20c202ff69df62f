/*
 * Inflates view_empty into this FrameLayout from every constructor, then lets callers set that
 * layout's image and message and show or hide the whole view.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R

class EmptyView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView(context)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context, attr, defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)
    }

    /**
     * Each setter looks up its child by id on every call, so the layout must contain v_empty_img
     * and v_empty_tv.
     */
    fun setIcon(resId: Int) {
        findViewById<ImageView>(R.id.v_empty_img).setImageResource(resId)
    }

    fun setIcon(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.v_empty_img).setImageBitmap(bitmap)
    }

    fun setIcon(drawable: Drawable?) {
        findViewById<ImageView>(R.id.v_empty_img).setImageDrawable(drawable)
    }

    fun setText(resId: Int) {
        findViewById<TextView>(R.id.v_empty_tv).setText(resId)
    }

    fun setText(charSequence: CharSequence) {
        findViewById<TextView>(R.id.v_empty_tv).let {
            it.text = charSequence
        }
    }

    /**
     * Both GONE and INVISIBLE become VISIBLE.
     */
    fun show() {
        if (this@EmptyView.visibility == View.GONE || this@EmptyView.visibility == View.INVISIBLE) {
            this@EmptyView.visibility = View.VISIBLE
        }
    }

    /**
     * Only a VISIBLE view is hidden, and it becomes GONE so it frees its space; an INVISIBLE view
     * is left as it is.
     */
    fun hide() {
        if (this@EmptyView.visibility == View.VISIBLE) {
            this@EmptyView.visibility = GONE
        }
    }
}
