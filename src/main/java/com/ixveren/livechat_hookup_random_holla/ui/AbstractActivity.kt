/*
 * Gives every screen a shared frame and lifecycle helpers. onCreate puts the subclass layout below
 * the title bar and makes the bar's back arrow call finish(). Rx subscriptions go into two
 * CompositeDisposables: one is emptied at each onStop and the other is disposed once at onDestroy.
 * A single LoadingDialog is created lazily and dismissed at destroy. The other methods set
 * status-bar styles and start activities with optional extras or a request code.
 */
package com.ixveren.livechat_hookup_random_holla.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import com.ixveren.livechat_hookup_random_holla.widget.dialog.LoadingDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every screen: the layout from setContentLayout() goes below a title bar (hidden until
 * showToolbar()), then initActivity() and initView() run. Rx subscriptions given to subscribeEvent are
 * disposed in onDestroy (those of the Disposable.subscribeEvent() form in onStop).
 */
abstract class AbstractActivity : AppCompatActivity() {

    /**
     * Disposed in onDestroy; after that, CompositeDisposable disposes anything added to it at
     * once, so a late subscribeEvent call ends its subscription immediately.
     */
    private val rxEvents = CompositeDisposable()
    /**
     * Cleared rather than disposed in onStop, so it still accepts subscriptions when the screen
     * starts again.
     */
    private val startEvents = CompositeDisposable()
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abstract)
        val root = findViewById<LinearLayoutCompat>(R.id.abstract_root)
        // Passing root only resolves the layout's attributes, since the view is not attached here;
        // the params given to addView replace them.
        val content = layoutInflater.inflate(setContentLayout(), root, false)
        // Height 0 with weight 1 makes the content fill all the vertical space left below the
        // title bar.
        root.addView(content, LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setNavigationOnClickListener { finish() }
        // Subclasses can rely on initActivity having finished when initView starts.
        initActivity()
        initView()
    }

    protected abstract fun setContentLayout(): Int

    /** Runs before initView. */
    protected open fun initActivity() {}

    protected abstract fun initView()

    fun subscribeEvent(event: Disposable) {
        rxEvents.add(event)
    }

    /** The form ArchActivity.onStart uses: held until onStop, so a screen started again subscribes once, not once more. */
    @JvmName("subscribeEventOf")
    fun Disposable.subscribeEvent() {
        // clear() disposes the held subscriptions but leaves startEvents usable for the next
        // start. @JvmName is needed because this extension and subscribeEvent(Disposable) would
        // otherwise have the same JVM signature.
        startEvents.add(this)
    }

    protected fun isLogin(): Boolean = AppPreferences.getInstance().isLogin

    /**
     * The dialog is built on the first call only, so its cancelable flag comes from that call;
     * later calls only show it again if it is hidden.
     */
    fun showLoadingDialog(cancelable: Boolean = true) {
        if (loadingDialog == null) loadingDialog = LoadingDialog(this, cancelable)
        if (!loadingDialog!!.isShowing) loadingDialog!!.show()
    }

    /**
     * Dismisses only a showing dialog, so calling this twice or before any show changes nothing on
     * screen.
     */
    fun dismissLoadingDialog(cancelable: Boolean = true) {
        if (loadingDialog == null) loadingDialog = LoadingDialog(this, cancelable)
        if (loadingDialog!!.isShowing) loadingDialog!!.dismiss()
    }

    fun showToolbar() {
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).visibility = View.VISIBLE
    }

    fun hideToolbar() {
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).visibility = View.GONE
    }

    /** Transparent status bar above the content. */
    fun immersiveStyle() {
        statusBar(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    /** Transparent status bar drawn over the content, for full-screen pages. */
    fun immersiveStatus() {
        statusBar(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
     * statusBarColor take effect.
     */
    private fun statusBar(flags: Int) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Assignment replaces every earlier system UI flag, so switching between the two styles
        // leaves nothing behind.
        window.decorView.systemUiVisibility = flags
        window.statusBarColor = Color.TRANSPARENT
    }

    fun launchActivity(targetActivity: Class<*>) {
        startActivity(Intent(this, targetActivity))
    }

    fun launchActivity(targetActivity: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, targetActivity).putExtras(bundle))
    }

    /**
     * The result comes back through onActivityResult with this requestCode.
     */
    fun launchActivityForResult(targetActivity: Class<*>, bundle: Bundle, requestCode: Int) {
        startActivityForResult(Intent(this, targetActivity).putExtras(bundle), requestCode)
    }

    override fun onStop() {
        // Cleared before the base class handles the stop.
        startEvents.clear()
        super.onStop()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy. A showing loading dialog is dismissed so that it does
        // not outlive the activity's window.
        rxEvents.dispose()
        loadingDialog?.dismiss()
        super.onDestroy()
    }
}
