/*
 * Shows the app comment dialog when a ShowAppComment event arrives. The check runs on the UI
 * thread and passes only when all of these hold: the activity holds an ini response, its data has
 * the feedback flag set, the shared isShowDialog preference is false, and the activity's isShow
 * flag is false.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import com.ixveren.livechat_hookup_random_holla.bean.cloud.IniResponse
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences

class AppCommentConsumer (private val mainActivity: MainActivity) : io.reactivex.functions.Consumer<RxEvents.ShowAppComment> {

        override fun accept(comment: RxEvents.ShowAppComment) {
            mainActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    // iniBean is read into a local, so the null check and the data reads below all
                    // work on one reference.
                    val iniBean: IniResponse? = mainActivity.iniBean
                    if (!AppPreferences.getInstance().isShowDialog && iniBean != null) {
                        if (iniBean.data != null) {
                            if (iniBean.data.isFeedback) {
                                if (!AppPreferences.getInstance().isShowDialog && !mainActivity.isShow) {
                                    mainActivity.appCommentDialog.showDialog(false)
                                }
                            }
                        }
                    }

                }
            })
        }
    }
