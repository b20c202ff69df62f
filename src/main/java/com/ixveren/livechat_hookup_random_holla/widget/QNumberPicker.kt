package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * Number picker of the birthday page.
 */
class QNumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs)
