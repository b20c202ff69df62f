package com.ixveren.livechat_hookup_random_holla.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    private var toast: Toast? = null

    /**
     * One Toast is reused, so repeated calls replace its text instead of queueing. It keeps the
     * application context, not the first caller's.
     */
    fun showToast(context: Context?, str: String?) {

        if (toast==null){
            toast = Toast.makeText(context?.applicationContext, str, Toast.LENGTH_SHORT)
        }else{
            toast!!.setText(str)
        }
        toast!!.show()
    }
}
