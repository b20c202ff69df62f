/*
 * Base class for screen fragments: the subclass supplies its layout through setContentLayout, then
 * the lifecycle calls initFragment, then initView, then a deferred loadData. Loading waits until
 * both the view setup and a visible user hint have happened. Rx subscriptions registered through
 * subscribeEvent are disposed on detach, along with any loading dialog. Helpers reuse one loading
 * dialog, hide or show the soft keyboard, and start activities with optional extras or a request
 * code.
 */
package com.ixveren.livechat_hookup_random_holla.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.dialog.LoadingDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbstractFragment : Fragment() {

    /**
     * Collects every subscription passed to subscribeEvent; once it is disposed in onDetach,
     * RxJava's CompositeDisposable disposes anything added afterwards right away.
     */
    private val rxEvents = CompositeDisposable()
    private var isViewCreated = false
    private var isShow = false
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setContentLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so initFragment has already run when initView does;
        // isViewCreated is set only after initView finishes.
        initView()
        isViewCreated = true
        lazyLoadData()
    }

    fun subscribeEvent(event: Disposable) {
        rxEvents.add(event)
    }

    protected fun isLogin(): Boolean = AppPreferences.getInstance().isLogin

    /**
     * Keeps a single dialog per fragment, creating it on the first call and calling show only when
     * it is not already showing.
     */
    fun showLoadingDialog() {
        if (loadingDialog != null) {
            if (!loadingDialog!!.isShowing) {
                loadingDialog?.show()
            }
        } else {
            loadingDialog = LoadingDialog(requireContext(), true)
            loadingDialog?.show()
        }
    }


    protected fun dismissLoadingDialog() {

        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        } else {
            loadingDialog = LoadingDialog(requireContext(), true)
            loadingDialog?.dismiss()
        }
    }

    protected fun hideKeyboard() {
        // hideSoftInputFromWindow needs a window token; the decor view's token is used, so no
        // focused view is needed.
        val mImm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
        (mImm as InputMethodManager).hideSoftInputFromWindow(
            activity?.window?.peekDecorView()?.windowToken, 0
        )

    }

    protected fun showKeyboard() {
        val mImm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
        (mImm as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    protected abstract fun setContentLayout(): Int

    protected abstract fun initFragment()

    protected abstract fun initView()

    protected abstract fun loadData()

    protected fun launchActivity(targetActivity: Class<*>) {
        startActivity(Intent(activity, targetActivity))
    }

    protected fun launchActivity(targetActivity: Class<*>, bundle: Bundle) {
        val intent = Intent(activity, targetActivity)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    protected fun launchActivityForResult(targetActivity: Class<*>, requestCode: Int) {
        startActivityForResult(Intent(activity, targetActivity), requestCode)
    }

    protected fun launchActivityForResult(targetActivity: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(activity, targetActivity)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    override fun onDetach() {
        rxEvents.dispose()
        // A loading dialog still shown would outlive the screen that owns its window.
        loadingDialog?.dismiss()
        super.onDetach()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isShow = isVisibleToUser
        lazyLoadData()
    }

    // Loads data once, when the view is ready and the fragment is visible.
    private fun lazyLoadData() {
        // Example: if the visible hint arrives first, isShow is true but isViewCreated is false,
        // so nothing loads; onActivityCreated then sets isViewCreated, and that call loads. After
        // that, a visible hint alone cannot reload, because isViewCreated stays false until the
        // view is created again.
        if (isShow && isViewCreated) {
            loadData()
            isShow = false
            isViewCreated = false
        }
    }

}
