/*
 * A centered dialog shows the token count given to setData before creation. Claiming passes that
 * count back to the listener, and the close icon only dismisses.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class NewPersonCouponDialog(context: Context) : AbstractCenterDialog(context) {

    private var token = 0
    private var listener: ((Int) -> Unit)?=null

    fun setOnListener(listener: (Int) -> Unit){
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.coupon_btn).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.claim_btn).setOnClickListener {
            // The count is parsed back from the displayed text, so that text must stay a plain
            // integer, and a listener must be set before claim is tapped.
            listener!!.invoke(findViewById<TextView>(R.id.claim_num).text.toString().toInt())
        }
        findViewById<TextView>(R.id.claim_num).text = token.toString()
    }

    override fun setContentLayout(): Int {
        return R.layout.news_coupon_dialog
    }

    fun setData(token:Int){
        this.token = token
    }

}
