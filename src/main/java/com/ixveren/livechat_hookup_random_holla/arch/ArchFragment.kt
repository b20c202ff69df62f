/*
 * Provides a generic base fragment whose view model is decided once in onViewCreated: it is either
 * shared with the host activity or created for the fragment alone. The fragment then registers
 * itself as a lifecycle observer, and its owner-taking hooks are empty for subclasses to override.
 */
package com.ixveren.livechat_hookup_random_holla.arch

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import com.ixveren.livechat_hookup_random_holla.ui.AbstractFragment
import java.lang.reflect.ParameterizedType

abstract class ArchFragment<VM : BaseViewModel> : AbstractFragment(), IArchLifecycle {

    lateinit var viewModel: VM
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity's instance is reused only when the host is an ArchActivity whose direct
        // type argument equals the fragment's, so both share state; otherwise a fragment-scoped
        // instance is created, which requires the fragment to extend ArchFragment with a concrete
        // type directly.
        viewModel = ((javaClass.genericSuperclass as (ParameterizedType)).actualTypeArguments[0]==(activity!!.javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0))
            .takeIf {
                activity is ArchActivity<*>
                        && (javaClass.genericSuperclass as (ParameterizedType)).actualTypeArguments[0]==(activity!!.javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
            }?.let {

                (activity as ArchActivity<*>).viewModel as VM
            } ?: ViewModelProviders.of(this).get((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>)
        lifecycle.addObserver(this)
    }
    override fun onCreate(owner: LifecycleOwner) {
    }
    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event) {

    }
}
