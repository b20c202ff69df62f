/*
 * Singleton LiveData observer for BaseResponse values; onChanged ignores every value it receives,
 * null included.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import androidx.lifecycle.Observer
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse

object BaseResponseObserver : Observer<BaseResponse> {
    override fun onChanged(response: BaseResponse?) {
    }
}
