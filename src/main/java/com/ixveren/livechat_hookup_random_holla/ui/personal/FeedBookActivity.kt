/*
 * Collects free-text feedback, checks it locally, sends it through the view model and reacts to
 * the server's reply. initView wires up the submit button and the input filter, and it subscribes
 * to the view model's feedback LiveData before any submit can happen. submitData builds a JSON
 * body with one "content" field, calls postFeedData and shows a loading dialog, which the observer
 * dismisses when the response arrives. On success the screen shows a toast and closes; any other
 * error code shows the server message and keeps the text for another try.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.graphics.Color
import android.os.Build
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.PersonViewModel
import com.ixveren.livechat_hookup_random_holla.utils.NameLengthFilter
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import org.json.JSONObject

class FeedBookActivity : ArchActivity<PersonViewModel>(){
    override fun setContentLayout() = R.layout.activity_feed_book

    override fun initView() {
        showToolbar()
        setStatusBarColor()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.feedback)

        findViewById<TextView>(R.id.submit_btn).setOnClickListener {
            submitData()
        }
        // Assigning the array replaces any filters the layout set on this field with this single
        // one.
        val filter = arrayOf<InputFilter>(NameLengthFilter(280))
        findViewById<EditText>(R.id.feed_book_et).filters = filter

        viewModel.getFeedBookData().observe(this, Observer<BaseResponse> {
            dismissLoadingDialog()
            // Both branches run after the dialog is dismissed, so the dialog never stays up
            // whatever the result.
            if (it.errorCode == HttpCode.SUCCESS.code) {
                toastShort(this, getString(R.string.submit_success))
                finish()
            } else {
                toastShort(this, it.message)
            }
        })
    }

    private fun submitData() {
        val content = findViewById<EditText>(R.id.feed_book_et).text.toString()
        // Length counts every character, spaces included, with no trimming; for example, nine
        // characters shows the tip and returns before any request or dialog.
        if (content.length < 10) {
            toastShort(this, getString(R.string.feed_book_tip))
            return
        }

        val jsonObject = JSONObject()
        jsonObject.put("content", content)
        viewModel.postFeedData(jsonObject)
        showLoadingDialog()
    }

    fun setStatusBarColor() {
        // Below API 23 the status bar keeps its default look.
        if (Build.VERSION.SDK_INT >= 23) {
            val window = window
            // 清除 FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // 改变 System UI 的显示
            val decorView = window.decorView
            // This replaces all the flags set on the decor view with LAYOUT_STABLE alone.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.statusBarColor = Color.TRANSPARENT
            // This colour is drawn only because the translucent flag was cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS was added above.
            window.statusBarColor = resources.getColor(R.color.themeColor)
        }
    }
}
