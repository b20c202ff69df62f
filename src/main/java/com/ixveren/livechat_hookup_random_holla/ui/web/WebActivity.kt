/*
 * Shows a payment web page in an AgentWeb view that fills the web_content container, and checks
 * every page the page tries to open against result URLs passed in the intent. initView reads the
 * "url", "successUrl" and "failUrl" extras once, and the WebView callbacks and the refresh button
 * keep using them. Each navigation goes through executeActivity. That method either posts an
 * amount update and finishes the screen, or loads the URL itself. Page titles reported by the
 * chrome client are written into the toolbar.
 */
package com.ixveren.livechat_hookup_random_holla.ui.web

import android.os.Build
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar

class WebActivity : ArchActivity<WebViewModel>() {
    /**
     * Assigned in initView before the refresh listener is installed; that listener dereferences it
     * with !!.
     */
    private var web: AgentWeb? = null

    override fun setContentLayout() = R.layout.activity_web
    override fun initView() {
        immersiveStyle()
        hideToolbar()
        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            finish()
        }
        // The intent must carry an extras bundle, since a missing one throws here. Each value may
        // be null, and a null successUrl or failUrl just never equals any intercepted URL.
        val webUrl = intent.extras!!.getString("url")
        val successUrl = intent.extras!!.getString("successUrl")
        val failUrl = intent.extras!!.getString("failUrl")


        web = AgentWeb.with(this)//传入Activity
            .setAgentWebParent(
                    findViewById<FrameLayout>(R.id.web_content),
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )//传入AgentWeb的父控件
            .useDefaultIndicator()// 使用默认进度条
            .setWebViewClient(
                    object : WebViewClient() {

                        // 7.0 及以上走此回调，所有跳转都交给 executeActivity 处理
                        override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                request: WebResourceRequest?
                        ): Boolean {
                            // The version checks let only one overload pass a navigation on: this
                            // one on API 24 and above, the String overload on API 23 and below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                LogUtil.i("webUrl", "重定向地址7.0+：${request?.url.toString()}")
                                executeActivity(
                                        view,
                                        request?.url.toString(),
                                        successUrl,
                                        failUrl
                                )
                            }
                            // Returning true stops the WebView from loading the URL itself. Any
                            // page that should still open is loaded by executeActivity's else
                            // branch.
                            return true
                        }

                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                LogUtil.i("webUrl", "重定向地址6.0+：${url}")
                                executeActivity(
                                        view,
                                        url.toString(),
                                        successUrl,
                                        failUrl
                                )
                            }
                            // Also returns true, so on older devices loading likewise happens only
                            // through executeActivity.
                            return true
                        }

                        override fun onReceivedError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                error: WebResourceError?
                        ) {
                            super.onReceivedError(view, request, error)
                        }

                    }
            )
            .setWebChromeClient(
                    object : WebChromeClient() {
                        override fun onReceivedTitle(view: WebView?, title: String?) {
                            super.onReceivedTitle(view, title)
                            // A null title clears the toolbar text instead of leaving the previous
                            // page's title in place.
                            if (title != null) {
                                findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(title)
                            } else {
                                findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle("")
                            }

                        }
                    }
            )
            .createAgentWeb()
            .ready()
            .go(webUrl)
        // Reloads the starting URL from the intent, not the page currently shown. A null "url"
        // extra throws here through the !!.
        findViewById<ImageView>(R.id.refresh_btn).setOnClickListener {
            web!!.webCreator.webView.loadUrl(webUrl!!)
        }
    }

    /**
     * Matches the intercepted URL by exact string equality, testing successUrl before failUrl, so
     * if both extras are equal the success branch wins. Only success clears the recharge flag in
     * AppPreferences. All three finishing branches post UpdateAmount, so subscribers can refresh
     * the balance.
     */
    private fun executeActivity(
        webView: WebView?,
        url: String,
        successUrl: String?,
        failUrl: String?
    ) {
        LogUtil.i("webUrl", "拦截到Url:$url")
        when {
            url == successUrl -> {
                toastShort(this@WebActivity, getString(R.string.pay_success))
                AppPreferences.getInstance().recharge = false
                RxBus.post(RxEvents.UpdateAmount())
                finish()
            }
            url == failUrl -> {
                toastShort(this@WebActivity, getString(R.string.pay_failed))
                RxBus.post(RxEvents.UpdateAmount())
                finish()
            }
            // A substring match anywhere in the URL against a fixed payment-page prefix. It closes
            // the screen without any toast.
            url.contains("https://qa.a.pay.example/p/f?") -> {
                RxBus.post(RxEvents.UpdateAmount())
                finish()
            }
            else -> {
                // Any other URL is loaded into the same WebView, so its later redirects come back
                // through this method.
                webView?.loadUrl(url)
            }
        }
    }


}
