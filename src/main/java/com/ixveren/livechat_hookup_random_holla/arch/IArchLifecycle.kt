/*
 * Gives a screen one observer type that has both per-event callbacks and a single hook for every
 * event. Each redeclared callback is abstract, so an implementer must write all six and
 * onLifecycleChanged; onStateChanged is the only member with a body.
 */
package com.ixveren.livechat_hookup_random_holla.arch

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Owner callbacks of a screen, registered with lifecycle.addObserver(this). The lifecycle calls the
 * DefaultLifecycleObserver callbacks (onCreate(owner) … onDestroy(owner)) and then onStateChanged,
 * which hands every event on to onLifecycleChanged.
 */
interface IArchLifecycle : DefaultLifecycleObserver, LifecycleEventObserver {
    // Redeclared without a body, so that `super.onResume()` in an activity names the Activity's
    // method alone.
    override fun onCreate(owner: LifecycleOwner)
    override fun onStart(owner: LifecycleOwner)
    override fun onResume(owner: LifecycleOwner)
    override fun onPause(owner: LifecycleOwner)
    override fun onStop(owner: LifecycleOwner)
    override fun onDestroy(owner: LifecycleOwner)

    /**
     * Receives the Lifecycle.Event itself, so one method can branch on the event instead of
     * spreading work over six callbacks.
     */
    fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event)

    /**
     * An implementer that overrides this without calling onLifecycleChanged stops that hook from
     * ever firing.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        onLifecycleChanged(source, event)
    }
}
