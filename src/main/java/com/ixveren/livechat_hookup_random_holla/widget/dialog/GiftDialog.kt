/*
 * Shows a bottom sheet with a four-column grid of gifts and the user's balance, and closes when
 * the close button is tapped. Gifts must be passed with setData before creation, because onCreate
 * builds the grid only once. Tapping a gift hands its id, name, icon and animation path to the
 * listener, and the recharge button forwards to recharge.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.GiftResponse
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.adapter.GiftAdapter
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractBottomDialog

class GiftDialog(context: Context) : AbstractBottomDialog(context) {

    private var onOptionListener: OptionListener? = null
    private var giftBean: GiftResponse? = null
    private var balance: Int = 0
    /**
     * Created only when the response holds a non-empty gift list; otherwise it stays
     * uninitialized.
     */
    private lateinit var adapter: GiftAdapter
    interface OptionListener {
        fun recharge()
        fun sendGift(giftId:Int,name:String,icon:Int,svagaPath:String)

    }

    fun setOptionListener(listener: OptionListener) {
        this.onOptionListener = listener
    }

    override fun setContentLayout() = R.layout.layout_gift_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close_gift_btn).setOnClickListener {
            dismiss()
        }
        // When the data or its list is null or empty, the grid, the gift taps and the recharge
        // button get no listeners; only close and the balance work.
        giftBean?.run {
            if (data!=null){
                val gift=data.gifts
                if (gift != null && gift.isNotEmpty()) {
                    adapter = GiftAdapter(gift)
                    findViewById<RecyclerView>(R.id.gift_rc).layoutManager =GridLayoutManager(context,4)
                    findViewById<RecyclerView>(R.id.gift_rc).itemAnimator = DefaultItemAnimator()
                    findViewById<RecyclerView>(R.id.gift_rc).adapter=adapter
                    adapter.setOnItemClickListener{ _, _, i ->
                        val gifts=giftBean!!.data.gifts
                        val giftBean=gifts[i]
                        // Taps on positions 0 to 2 leave the dialog open after sending; a tap on
                        // position 3 or later closes it and still sends.
                        if (i >= 3){
                            dismiss()
                        }
                        onOptionListener?.run {
                            sendGift(giftBean.id,giftBean.name,giftBean.giftIcon,giftBean.svagaPath)
                        }
                    }
                    findViewById<ImageView>(R.id.recharge_btn).setOnClickListener {
                        onOptionListener?.run {
                            recharge()
                        }
                    }
                }
            }
        }

        // Set outside the gift checks, so the balance shows even when no gifts were loaded.
        findViewById<TextView>(R.id.balance_tv).text=balance.toString()
    }

    fun setData(giftBean: GiftResponse?) {
        this.giftBean = giftBean
    }

    /**
     * Updates the view directly only when it can be found; otherwise onCreate shows the stored
     * value.
     */
    fun setBalance(balance: Int) {
        this.balance = balance
        if (findViewById<TextView>(R.id.balance_tv) != null) {
            findViewById<TextView>(R.id.balance_tv).text = balance.toString()
        }
    }
}
