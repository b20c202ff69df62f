/*
 * Process-wide event bus: post pushes any object into one PublishSubject, and receive filters it
 * by class.
 */
package com.ixveren.livechat_hookup_random_holla.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    private val subject = PublishSubject.create<Any>()

    fun post(event: Any) {
        subject.onNext(event)
    }

    fun <T> receive(event: Class<T>): Observable<T> {
        return subject.hide().ofType(event)
    }
}
