/*
 * Asks the user for a star rating and acts on it. A rating below five goes to a caller callback,
 * and a five-star rating opens the app's store page. The rating bar listener stores the latest
 * rounded rating in num, and the rate button reads it, so the value used is the last one selected,
 * or 0 if none was. The close and maybe buttons only dismiss.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.hedgehog.ratingbar.RatingBar
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class AppCommentDialog(context: Context) : AbstractCenterDialog(context) {
    private var listener: ((Int) -> Unit)? = null
    fun setOnListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * The last rating rounded to a whole star; it stays 0 if the rating bar is never touched.
     */
    private var num = 0

    override fun setContentLayout(): Int = R.layout.app_comment_dialog
    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.app_comment_close_btn).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.maybe_btn).setOnClickListener {
            dismiss()
        }

        findViewById<RatingBar>(R.id.ratingbar).setOnRatingChangeListener { ratingCount ->
            num = floatToInt(ratingCount)
        }

        findViewById<TextView>(R.id.rate_btn).setOnClickListener {
            LogUtil.i("///num:${num}")
            // Any value below 5 goes to the listener, including 0 when nothing was selected. The
            // listener must already be set through setOnListener, and this branch leaves the
            // dialog open.
            if (num < 5) {
                listener!!.invoke(num)
            } else {
                if (context != null) {
                    val goToMarket = Intent(Intent.ACTION_VIEW)
                    goToMarket.data = Uri.parse("market://details?id=" + context.packageName)
                    if (goToMarket.resolveActivity(context!!.packageManager) != null) {
                        context!!.startActivity(goToMarket)
                    } else {
                        // 如果没有安装谷歌商店，使用备用链接（注意这可能会导致打开网页而不是直接进入商店）
                        goToMarket.data =
                            Uri.parse("https://play.google.com/store/apps/details?id=com.ixveren.livechat_hookup_random_holla")
                        if (goToMarket.resolveActivity(context!!.packageManager) != null) {
                            context!!.startActivity(goToMarket)
                        } else {
                            // 如果连网页都不能打开，则给用户一个错误提示
                            toastShort(context!!,context.getString(R.string.google_tip))
                        }
                    }
                    // Set only on the five-star path. It runs after the store attempt whether a
                    // page opened or only the toast was shown.
                    AppPreferences.getInstance().isShowDialog = true
                    dismiss()
                }
            }

        }
    }

    /**
     * Rounds half away from zero by working in tenths. For example, 4.5 gives (45 + 5) / 10 = 5,
     * 4.4 gives 49 / 10 = 4, and -2.5 gives (-25 - 5) / 10 = -3.
     */
    fun floatToInt(f: Float): Int {
        var num = 0
        if (f > 0) {
            num = ((f * 10) + 5).toInt() / 10
        } else if (f < 0) {
            num = ((f * 10) - 5).toInt() / 10
        }
        return num
    }

}
