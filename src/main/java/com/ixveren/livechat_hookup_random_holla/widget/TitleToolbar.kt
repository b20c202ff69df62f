package com.ixveren.livechat_hookup_random_holla.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/**
 * The title bar of AbstractActivity's layout (R.id.abstract_tool_bar).
 */
class TitleToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Toolbar(context, attrs)
