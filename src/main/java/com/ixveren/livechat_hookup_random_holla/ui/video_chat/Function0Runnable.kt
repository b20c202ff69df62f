/*
 * Wraps a no-argument Kotlin function so it can be passed where a Runnable is required.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

internal class Function0Runnable constructor(private val function: Function0<Unit>) : Runnable {

    override fun run() {
        function.invoke()
    }

}
