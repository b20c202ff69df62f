/*
 * Shows a countdown from 50 to 0 as a square dial. An ObjectAnimator lowers mTime through setMTime
 * once per second, and each change invalidates the view. onDraw then paints a filled disc, a ring
 * that shrinks as time passes, and the remaining count centred on top, handing that count to the
 * listener just before the text is drawn. stopTimer finishes the animation immediately instead of
 * cancelling it.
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

class CallTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * mTimeMax sets what a full ring means. Because mTime starts equal to it, the ring begins
     * complete.
     */
    private var mTimeMax = 50
    private var mTime = 50
    private var mTimeAnimator: ObjectAnimator? = null

    private var showTiplistener: ((time: Int) -> Unit)? = null

    private val mTimeSize =
        context.resources.getDimension(R.dimen.sp_18)//设置倒计时时间的字体显示大小

    private val mTimeColor =// 设置倒计时时间的字体颜色
        ContextCompat.getColor(context, R.color.white)

    private val mStrokeWidth = 10f // 设置倒计时进度条的宽度

    private val mStrokeColor = // 设置倒计时进度条的颜色
        ContextCompat.getColor(context, R.color.color_F9455B)

    private val mGap = 10f // 设置倒计时进度条与背景的间距

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

//  ObjectAnimator进行动画时会先调用set方法
    fun setMTime(time: Int){
        // The animator calls this by reflection for the property name "mTime", so the setter's
        // name must stay matched to the string in startTimer.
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
        // Both sides are limited to the smaller of the two spec sizes, keeping the dial square.
        val size = widthSpecSize.coerceAtMost(heightSpecSize)
        val measureHeight = MeasureSpec.makeMeasureSpec(size, heightSpecMode)
        val measureWidth = MeasureSpec.makeMeasureSpec(size, widthSpecMode)
        super.onMeasure(measureWidth, measureHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // 已流逝时间对应的角度
        val totalAngle = (1 - mTime.toFloat() / mTimeMax) * 360f

        // This uses the same rule as the other timer: half the width minus the stroke and the gap,
        // so a 120 pixel view gives 60 - 10 - 10 = 40.
        val radius = ((width shr 1) - mStrokeWidth - mGap)

        val centerX = (width shr 1)
        val centerY = (height shr 1)

        mPaint.style = Paint.Style.FILL
        mPaint.color = mStrokeColor
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, mPaint)

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mStrokeWidth
        val halfStrokeWidth = mStrokeWidth / 2
        // With 20 of 50 seconds left, the start angle is (1 - 20/50) * 360 = 216 degrees and the
        // sweep is 144, so the visible ring is the share of time not yet used.
        canvas.drawArc(
            halfStrokeWidth, halfStrokeWidth,
            width - halfStrokeWidth, height - halfStrokeWidth,
            totalAngle, 360-totalAngle,
            false, mPaint
        )

        val timeStr = mTime.toString()
        // The text must be measured after textSize is set, because measureText uses the paint's
        // current size. The style goes back to FILL so the glyphs are filled, not outlined.
        mPaint.style = Paint.Style.FILL
        mPaint.textSize = mTimeSize
        val textWidth = mPaint.measureText(timeStr)
        val x = (width - textWidth) / 2
        // ascent is negative and descent is positive, so subtracting their sum from the height and
        // halving puts the baseline where the glyphs sit vertically centred.
        val y = (height - mPaint.let { it.descent() + it.ascent() }) / 2
        mPaint.color = mTimeColor

        // This is invoked from onDraw, so it fires on every repaint, including repaints the timer
        // did not cause, and it may repeat a count.
        showTiplistener?.invoke(mTime)

        canvas.drawText(timeStr, x, y, mPaint)
    }

    public fun startTimer(){
//        在ObjectAnimator.ofInt()或者ObjectAnimator.ofFloat()方法中可以传入多个参数，
//        如果是两个参数，那么第一个参数会被指定为动画的初始值，第二个参数会被看作动画的结束值。
        mTimeAnimator = ObjectAnimator.ofInt(this, "mTime", mTime, 0)
        mTimeAnimator?.interpolator = LinearInterpolator()
        // After stopTimer, end() leaves mTime at 0, so a restart gives a zero duration unless
        // mTime is set again first.
        mTimeAnimator?.duration = mTime * 1000L
        mTimeAnimator?.start()
    }

    public fun stopTimer(){
        mTimeAnimator?.end()// 直接变成终态
        mTimeAnimator = null
    }
}
