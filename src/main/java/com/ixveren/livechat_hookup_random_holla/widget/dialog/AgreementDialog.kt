/*
 * Shows a centered terms notice and reports which of its two buttons was tapped through two
 * separately set callbacks. Both callbacks are optional, and neither button dismisses the dialog
 * here, so the caller decides what happens after agree or refuse. The notice text is set in code
 * and made scrollable when the dialog is created.
 */
package com.ixveren.livechat_hookup_random_holla.widget.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.widget.dialog.base.AbstractCenterDialog

class AgreementDialog(context: Context) : AbstractCenterDialog(context) {

    /**
     * Invoked by the refuse button; while it is null, a tap on refuse does nothing.
     */
    private var listener: (() -> Unit)? = null
    fun setOnListener(listener: (() -> Unit)) {
        this.listener = listener
    }

    /**
     * Invoked by the agree button; while it is null, a tap on agree does nothing.
     */
    private var agreeListener: (() -> Unit)? = null
    fun setOnAgreeListener(agreeListener: (() -> Unit)) {
        this.agreeListener = agreeListener
    }

    override fun setContentLayout(): Int = R.layout.notice_dialog
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.agree_btn).setOnClickListener {
            agreeListener?.invoke()
        }
        findViewById<TextView>(R.id.refuse_btn).setOnClickListener {
            listener?.invoke()
        }

        findViewById<TextView>(R.id.notice_tv).text = "Please read these Terms carefully before you post any content in our app: \n\nwe have zero tolerance for any\nobjectionable content which \nincludes, but is not limited to: \n\nSexually Explicit Material, Violence and Bullying, Hate Speech, \nSensitive Event, Illegal Activity, and Intellectual Property Infringement. Your account will be suspended once you were found violating our Terms.  \n\nIf you found any behavior that \nviolates our Terms, please inform us via the Report System built in our app. We will deal with users' reports as soon as we can."

        // Lets the long notice be scrolled by dragging inside the TextView, so text past its
        // visible height can still be read.
        findViewById<TextView>(R.id.notice_tv).movementMethod =
            ScrollingMovementMethod.getInstance()
    }
}
