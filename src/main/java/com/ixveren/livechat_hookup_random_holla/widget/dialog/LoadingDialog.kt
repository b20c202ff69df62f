/*
 * A dialog that shows the loading layout over a transparent window background, using DialogStyle
 * unless another theme is passed.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.ixveren.livechat_hookup_random_holla.R

class LoadingDialog @JvmOverloads constructor(
    context: Context,
    private val isOutSideClick: Boolean,
    themeResId: Int = R.style.DialogStyle
) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // The flag sets cancelability, so false blocks dismissal by the back key as well as by
        // outside touches.
        setCancelable(isOutSideClick)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
}
