/*
 * On click, requests camera and external-storage read and write permissions at runtime. It hands
 * the single combined result to a PictureRequestConsumer, which opens the picture picker or shows
 * a toast.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.Manifest
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

class PictureClickListener(val activity: ChatActivity, private val rxPermissions: RxPermissions) :
    View.OnClickListener {

    override fun onClick(view: View) {
        val d: Disposable = rxPermissions
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe(PictureRequestConsumer(this))
        // The subscription is passed to the activity's subscribeEvent instead of being kept by
        // this listener.
        activity.subscribeEvent(d)
    }
}
