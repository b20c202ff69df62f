/*
 * Shows the latest gift received: the sender's avatar, name and gift icon, plus a one- or
 * two-digit image counter of how many times in a row the same gift id arrived. sendGift updates
 * the inflated views and the two fields that remember the previous gift. getNumberIcon maps each
 * digit to its image.
 */
package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.Glide
import com.ixveren.livechat_hookup_random_holla.R
import de.hdodenhof.circleimageview.CircleImageView

class GiftReceivedLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    private val mRootView =
        LayoutInflater.from(context).inflate(R.layout.widget_gift_receive_layout, this)

    /**
     * These hold the gift id and streak count from the previous sendGift call, and a different id
     * resets the count to 1.
     */
    private var mLastGiftId: Int = 0

    private var mLastGiftCount = 1
    fun sendGift(headUrl: String?, name: String?, giftIcon: Int, context: Context, giftId: Int) {
        // A null or blank URL skips loading, so the avatar keeps whatever image it already had.
        if (!headUrl.isNullOrBlank()) {
            Glide.with(context).load(headUrl)
                .placeholder(R.drawable.img_place_holder) // 占位图
                .error(R.drawable.img_place_holder)
                .into(mRootView.findViewById<CircleImageView>(R.id.iv_avatar))
        }

        mRootView.findViewById<AppCompatTextView>(R.id.tv_name).text = name ?: ""
        mRootView.findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(giftIcon)

        if (giftId == mLastGiftId) {
            mLastGiftCount++
        } else {
            mLastGiftId = giftId
            mLastGiftCount = 1
        }
        // Counts of 10 and up are split into tens and units, so 12 shows 1 and 2; below 10 the
        // second digit is hidden.
        if (mLastGiftCount > 9) {
            val first = mLastGiftCount / 10
            val second = mLastGiftCount % 10
            mRootView.findViewById<AppCompatImageView>(R.id.iv_num_first)
                .setImageResource(getNumberIcon(first))
            mRootView.findViewById<AppCompatImageView>(R.id.iv_num_second)
                .setImageResource(getNumberIcon(second))
            mRootView.findViewById<AppCompatImageView>(R.id.iv_num_second).visibility =
                View.VISIBLE
        } else {
            mRootView.findViewById<AppCompatImageView>(R.id.iv_num_first)
                .setImageResource(getNumberIcon(mLastGiftCount))
            mRootView.findViewById<AppCompatImageView>(R.id.iv_num_second).visibility = View.GONE
        }
    }


    /**
     * Digits 1 to 9 have their own images, while 0 and any other value use the zero image.
     */
    private fun getNumberIcon(num: Int): Int {
        return when (num) {
            1 -> R.drawable.ic_number_1
            2 -> R.drawable.ic_number_2
            3 -> R.drawable.ic_number_3
            4 -> R.drawable.ic_number_4
            5 -> R.drawable.ic_number_5
            6 -> R.drawable.ic_number_6
            7 -> R.drawable.ic_number_7
            8 -> R.drawable.ic_number_8
            9 -> R.drawable.ic_number_9
            else -> {
                R.drawable.ic_number_0
            }
        }
    }
}
