/*
 * Draws a countdown ring: a filled circle, an outer arc that shrinks as the count falls, and the
 * count as centered text. startTimer animates the count down to zero through setMTime, which
 * redraws each time. Every draw passes the current count to the registered listener.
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

class MatchTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val mTimeSize: Float
    private var mTimeMax = 20
    private var mTime: Int = mTimeMax
    private val mTimeColor: Int

    private val mStrokeWidth: Float
    private val mStrokeColor: Int
    private val mGap: Float
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mTimeAnimator: ObjectAnimator? = null
    private var showTiplistener: ((Int) -> Unit)? = null

    init {
        mTimeSize = context.resources.getDimension(R.dimen.sp_18)
        mTimeColor = ContextCompat.getColor(context, R.color.white)


        mStrokeWidth = 10f
        mStrokeColor = ContextCompat.getColor(context, R.color.color_F9455B)
        mGap = 10f
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpec = View.MeasureSpec.getMode(widthMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSpec = View.MeasureSpec.getMode(heightMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        // Uses the smaller side for both dimensions so the view is square; 300 by 200 becomes 200
        // by 200, with each mode kept.
        val size = if (width > height) height else width
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(size, widthSpec),
            View.MeasureSpec.makeMeasureSpec(size, heightSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Leaves room for the ring and gap: a 200 px wide view gives 100 - 10 - 10 = 80.
        val radius = (width shr 1) - mStrokeWidth - mGap
        val centerX = width shr 1
        val centerY = height shr 1
        mPaint.style = Paint.Style.FILL
        mPaint.color = mStrokeColor
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, mPaint)

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mStrokeWidth
        // Insets the arc by half the stroke so the ring is not clipped at the edges.
        val delta = mStrokeWidth / 2
        // With 15 of 20 left, the arc starts at 90 degrees and sweeps 270.
        val offsetDegree = (1 - (mTime.toFloat() / mTimeMax)) * 360
        canvas.drawArc(
            delta,
            delta,
            width.toFloat() - delta,
            height.toFloat() - delta,
            offsetDegree,
            360 - offsetDegree,
            false,
            mPaint
        )

        val text = mTime.toString()
        mPaint.style = Paint.Style.FILL
        mPaint.textSize = mTimeSize
        val textLength = mPaint.measureText(text)
        val sx = (width - textLength) / 2
        // ascent is negative, so subtracting the sum moves the baseline down to center the glyphs.
        val textHeight = mPaint.ascent() + mPaint.descent()
        val sy = (height - textHeight) / 2
        mPaint.color = mTimeColor
        // Runs on every draw, so the listener may see the same value more than once.
        showTiplistener?.invoke(mTime)
        canvas.drawText(text, sx, sy, mPaint)
    }

    fun setOnListener(listener: (Int) -> Unit) {
        showTiplistener = listener
    }

    // Set through the "mTime" property by ObjectAnimator
    @Suppress("UNUSED")
    fun setMTime(time: Int) {
        mTime = time
        invalidate()

    }

    fun startTimer() {
        // The property name "mTime" makes the animator call setMTime.
        mTimeAnimator =
            ObjectAnimator.ofInt(this, "mTime", mTime, 0)
        mTimeAnimator!!.interpolator = LinearInterpolator()
        // One second per remaining unit, linear, so the count drops evenly.
        mTimeAnimator!!.duration = mTime * 1000L
        mTimeAnimator!!.start()
    }

    fun stopTimer() {
        // end() jumps the animator to its final value, setting the count to zero.
        mTimeAnimator?.end()
        mTimeAnimator = null
    }
}
