/*
 * Voice-player PlayListener whose start, stop, completion and error callbacks all return without
 * doing anything.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.yu.bundles.voice.player.PlayListener

class ChatActivityPlayListener : PlayListener {
    override fun onComplete() {
    }

    override fun onError(e: Exception) {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

}
