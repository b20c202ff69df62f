/*
 * Counts down whole seconds from 60 to 0 on a square view, with an ObjectAnimator driving the
 * count through setMTime. Each step stores the new value and invalidates the view. onDraw then
 * repaints a filled disc and a stroked arc whose sweep shrinks as the count falls, and passes the
 * current count to the listener. startTimer begins from whatever count is current, and stopTimer
 * ends the animation at once.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.ixveren.livechat_hookup_random_holla.R

class CallImageCoupnTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * mTimeMax is what a full circle stands for. Because mTime starts equal to it, the first frame
     * draws a complete ring.
     */
    private var mTimeMax = 60
    private var mTime = mTimeMax
    private var mTimeAnimator: ObjectAnimator? = null

    private var showTiplistener: ((time: Int) -> Unit)? = null

    private val mTimeSize =
        context.resources.getDimension(R.dimen.sp_18)//设置倒计时时间的字体显示大小

    private val mTimeColor =// 设置倒计时时间的字体颜色
        ContextCompat.getColor(context, R.color.white)

    private val mStrokeWidth = 10f // 设置倒计时进度条的宽度

    private val mStrokeColor = // 设置倒计时进度条的颜色
        ContextCompat.getColor(context, R.color.color_A16AE8)

    private val mGap = 10f // 设置倒计时进度条与背景的间距

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

//  ObjectAnimator进行动画时会先调用set方法       mTime
    fun setMTime(time: Int){
        // The animator finds this method from the property name "mTime" passed to ofInt, so
        // renaming it stops the countdown from updating.
        mTime = time
        invalidate() //此方法，会自动调用draw方法
    }


    public fun setOnListener(listener:((time: Int) -> Unit)){
        this.showTiplistener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // The smaller spec size becomes the width and the height. For example, a 200 by 120 spec
        // measures both against 120.
        val size = widthSpecSize.coerceAtMost(heightSpecSize)
        val measureHeight = MeasureSpec.makeMeasureSpec(size, heightSpecMode)
        val measureWidth = MeasureSpec.makeMeasureSpec(size, widthSpecMode)
        super.onMeasure(measureWidth, measureHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // 已流逝时间对应的角度
        val totalAngle = (1 - mTime.toFloat() / mTimeMax) * 360f

        // The radius leaves room for the stroke and the gap inside half the width. For a 200 pixel
        // width it is 100 - 10 - 10 = 80.
        val radius = ((width shr 1) - mStrokeWidth - mGap)

        val centerX = (width shr 1)
        val centerY = (height shr 1)

        mPaint.style = Paint.Style.FILL
        mPaint.color = mStrokeColor
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, mPaint)

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mStrokeWidth
        // The arc's bounds are inset by half the stroke so the whole stroke width stays inside the
        // view.
        val halfStrokeWidth = mStrokeWidth / 2
        // The arc starts at the elapsed angle and sweeps the rest of the circle, clockwise from
        // three o'clock. With 45 of 60 seconds left it starts at 90 degrees and sweeps 270; at 0
        // it sweeps nothing.
        canvas.drawArc(
            halfStrokeWidth, halfStrokeWidth,
            width - halfStrokeWidth, height - halfStrokeWidth,
            totalAngle, 360-totalAngle, false, mPaint
        )

        val timeStr = mTime.toString()
        val textWidth = mPaint.measureText(timeStr)
        val x = width - textWidth
        val y = height - mPaint.let { it.descent() + it.ascent() }
        mPaint.textSize = mTimeSize
        mPaint.color = mTimeColor
        mPaint.isFakeBoldText = false

        // The listener runs on every redraw, not once per value, so it can receive the same count
        // more than once.
        showTiplistener?.invoke(mTime)
    }

    public fun startTimer(){
//        在ObjectAnimator.ofInt()或者ObjectAnimator.ofFloat()方法中可以传入多个参数，
//        如果是两个参数，那么第一个参数会被指定为动画的初始值，第二个参数会被看作动画的结束值。
        mTimeAnimator = ObjectAnimator.ofInt(this, "mTime", mTime, 0)
        // Linear interpolation makes the count fall at a steady rate, which with the duration
        // below is one unit per second.
        mTimeAnimator?.interpolator = LinearInterpolator()
        // The duration scales with the starting count, so a restart after a partial run covers
        // only the remaining seconds at the same pace. A count of 0 gives a zero-length animation.
        mTimeAnimator?.duration = mTime * 1000L
        mTimeAnimator?.start()
    }

    public fun stopTimer(){
        // end() sets the final value 0 through setMTime, so the view and the listener see 0 once
        // the timer stops.
        mTimeAnimator?.end()// 直接变成终态
        mTimeAnimator = null
    }
}
