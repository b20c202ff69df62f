/*
 * A plain view that keeps the context from whichever constructor ran and records the height spec
 * size each time it is measured. Its drawing is left to the base class.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * @property mContext 上下文
 * @property dashHeight 线状的view高度
 * @property dashWidth 每个item的宽度
 * @property spaceWidth 每个item间的间距
 */
class DashView: View {
    /**
     * Every constructor assigns this, so it is initialized before any other method runs.
     */
    private lateinit var mContext:Context
    private var dashHeight = 0
    private var dashWidth = 0
    private var spaceWidth = 0

    constructor(context: Context): super(context){
        mContext = context
    }

    constructor(context: Context, attr: AttributeSet): super(context, attr){
        mContext = context
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr:Int): super(context, attr, defStyleAttr){
        mContext = context
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The size is read from the incoming height spec rather than the measured height, so under
        // an UNSPECIFIED spec it can differ from the view's measured height.
        dashHeight = MeasureSpec.getSize(heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

    }

}
