/*
 * Receives the permission result. RxPermissions' request emits true only when every requested
 * permission is granted; then the activity's selectPicture runs, otherwise a no_permission toast
 * is shown.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import io.reactivex.functions.Consumer

class PictureRequestConsumer(private val owner: PictureClickListener) : Consumer<Boolean> {
    override fun accept(aBoolean: Boolean) {
        if (aBoolean) {
            owner.activity.selectPicture()
        } else {
            owner.activity.toastShort(owner.activity.getString(R.string.no_permission))
        }
    }
}
