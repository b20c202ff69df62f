/*
 * Handles the settings response. On success with a last-version entry, it compares that version
 * with the fixed current version 1.0.3 and shows the update dialog only when the server's is
 * newer. It sets the dialog's listener to open the link in a browser either way. An error code
 * shows the response message as a short toast. A success with null data or no last entry does
 * nothing.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import android.content.Intent
import android.net.Uri

import androidx.lifecycle.Observer

import com.ixveren.livechat_hookup_random_holla.bean.cloud.SettingResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort

class SettingObserver (private val mainActivity: MainActivity): Observer<SettingResponse> {
    override fun onChanged(response: SettingResponse) {
        if (response.errorCode == HttpCode.SUCCESS.code) {
            if (response.data != null) {
                if (response.data.last != null) {
                    LogUtil.i("/////version:" + response.data.last.version)
                    // Compared part by part as numbers: "1.0.4" and "1.0.10" are after "1.0.3" and
                    // show the dialog, "1.0.3" itself does not.
                    val latest = response.data.last.version.split(".").map { it.toIntOrNull() ?: 0 }
                    val current = "1.0.3".split(".").map { it.toIntOrNull() ?: 0 }
                    // Parts that are missing or not numbers count as 0, so "1.0" equals "1.0.0".
                    // The first nonzero difference decides: 1.2.0 against 1.0.3 gives 2, which is
                    // above 0.
                    val diff = (0 until maxOf(latest.size, current.size))
                        .map { latest.getOrElse(it) { 0 } - current.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
                    if (diff > 0) {
                        mainActivity.updateVersionDialog.showDialog(false)
                    }
                    mainActivity.updateVersionDialog.setOnListener {
                        // A null or blank link leaves a tap on the dialog with no effect.
                        if (!response.data.last.link.isNullOrBlank()) {
                            val uri: Uri = Uri.parse(response.data.last.link)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            mainActivity.startActivity(intent)
                        }
                    }
                }
            }
        } else {
            mainActivity.toastShort(response.message)
        }
    }
}
