package com.ixveren.livechat_hookup_random_holla.ui.main

import android.content.Intent
import android.net.Uri

import androidx.lifecycle.Observer

import com.ixveren.livechat_hookup_random_holla.bean.cloud.SettingResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort

/**
 * Reacts to the settings response by offering an update dialog whose button opens the
 * server-supplied link.
 */
class SettingObserver (private val mainActivity: MainActivity): Observer<SettingResponse> {
    override fun onChanged(response: SettingResponse) {
        if (response.errorCode == HttpCode.SUCCESS.code) {
            if (response.data != null) {
                if (response.data.last != null) {
                    LogUtil.i("/////version:" + response.data.last.version)
                    // Compared as strings, character by character: "1.0.4" is after "1.0.3" and
                    // shows the dialog, "1.0.3" itself does not.
                    if (response.data.last.version.compareTo("1.0.3") > 0) {
                        mainActivity.updateVersionDialog.showDialog(false)
                    }
                    // The listener is set even when the dialog is not shown; a null or blank link
                    // makes the button do nothing.
                    mainActivity.updateVersionDialog.setOnListener {
                        if (!response.data.last.link.isNullOrBlank()) {
                            val uri: Uri = Uri.parse(response.data.last.link)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            mainActivity.startActivity(intent)
                        }
                    }
                }
            }
        } else {
            // Any non-success code only toasts the server message; success with null data or no
            // last is silently ignored.
            mainActivity.toastShort(response.message)
        }
    }
}
