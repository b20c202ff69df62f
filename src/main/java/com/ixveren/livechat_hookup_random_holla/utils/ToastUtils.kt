package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    private var toast: Toast? = null

    /**
     * One Toast is reused, so repeated calls replace its text instead of queueing. It keeps the
     * first call's context.
     */
    fun showToast(context: Context?, str: String?) {

        if (toast==null){
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT)
        }else{
            toast!!.setText(str)
        }
        toast!!.show()
    }
}
