/*
 * Draws a circular countdown made of a filled disc, an outer ring whose arc shrinks as the seconds
 * drop, and the seconds as centered text. startTimer animates the property named mTime from its
 * current value to 0, which calls setMTime for each value. setMTime stores the value and
 * invalidates, and onDraw then draws it and passes it to the setOnListener callback. stopTimer
 * ends the animation at 0.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.ixveren.livechat_hookup_random_holla.R

class DetailTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mTime = 20
    /**
     * Full-ring value: the sweep is mTime divided by this, so 20 seconds left draws the whole
     * ring.
     */
    private var mTimeMax = 20
    private val mTimeSize = resources.getDimension(R.dimen.sp_18)
    private val mTimeColor = ContextCompat.getColor(context, R.color.white)

    private val mStrokeWidth = 10f
    private val mStrokeColor = ContextCompat.getColor(context, R.color.text_e7)
    private val mGap = 10f

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mTimeAnimator: ObjectAnimator? = null

    private var showTiplistener: ((Int) -> Unit)? = null


    fun setOnListener(listener: (Int) -> Unit) {
        this.showTiplistener = listener
    }

    /**
     * Forces a square by passing the smaller offered size for both sides and keeping each side's
     * mode, so 300 by 200 becomes 200 by 200.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width.coerceAtMost(height), modeWidth),
            MeasureSpec.makeMeasureSpec(width.coerceAtMost(height), modeHeight)
        )
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // With width 200 the radius is 100 - 10 - 10 = 80, which keeps the disc clear of the ring.
        val radius = (width shr 1) - mStrokeWidth - mGap
        val cX = width shr 1
        val cY = height shr 1

        mPaint.style = Paint.Style.FILL
        mPaint.color = mStrokeColor
        canvas.drawCircle(cX.toFloat(), cY.toFloat(), radius, mPaint)

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mStrokeWidth
        val startAngle: Float
        val sweepAngle: Float
        val left = mStrokeWidth / 2
        val top = mStrokeWidth / 2
        val right = width - mStrokeWidth / 2
        val bottom = height - mStrokeWidth / 2
        // With 10 of 20 seconds the sweep is 180 and the start is 180, so the arc always ends at
        // 360 (three o'clock) and shrinks toward that point.
        sweepAngle = (mTime / mTimeMax.toFloat() * 360)
        startAngle = 360 - sweepAngle
        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, false, mPaint)

        val timeStr = mTime.toString()
        mPaint.style = Paint.Style.FILL
        mPaint.textSize = mTimeSize
        val strW = mPaint.measureText(timeStr)
        val startX = (width - strW) / 2
        val startY = (height - mPaint.descent() - mPaint.ascent()) / 2
        mPaint.color = mTimeColor
        showTiplistener?.invoke(mTime)

        canvas.drawText(timeStr, startX, startY, mPaint)
    }


    /**
     * The animator finds this setter from the property name mTime, so it must keep this name and
     * its Int parameter.
     */
    fun setMTime(currentPlayTime: Int) {
        mTime = currentPlayTime
        invalidate()
    }


    //开始计时
    fun startTimer() {
        mTimeAnimator = ObjectAnimator.ofInt(this, "mTime", mTime, 0).apply {
            interpolator = LinearInterpolator()
            // Each remaining second is one second of animation, so 20 gives 20000 ms at a linear
            // rate.
            duration = (mTime * 1000).toLong()
        }
        mTimeAnimator?.run {
            start()
        }
    }

    //重置计时
    fun stopTimer() {
        //时间走完
        mTimeAnimator?.run {
            // end() jumps to the final value, so setMTime(0) runs before the reference is cleared.
            end()
            mTimeAnimator = null
        }
    }
}
