/*
 * Ties an Observable's lifetime to a view model. Each helper runs upstream work on a background
 * scheduler and delivers results on the Android main thread. It then adds the Disposable to
 * viewModel.disposable. The HTTP variants require a BaseResponse and use the io scheduler, while
 * the plain variants accept any type and use computation.
 */
package com.ixveren.livechat_hookup_random_holla.rx

import com.ixveren.livechat_hookup_random_holla.App
import com.ixveren.livechat_hookup_random_holla.arch.BaseViewModel
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BaseResponse
import com.ixveren.livechat_hookup_random_holla.network.intercepter.HttpError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * On failure the consumer is not called; the error goes to HttpError.execute with App.instance,
 * which reacts only to HttpException.
 */
fun<T : BaseResponse> rxHttpSubscribe(viewModel: BaseViewModel, observable: Observable<out T>, consumer: Consumer<in T>){
    viewModel.disposable.add(
       observable.subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(consumer, Consumer<Throwable> {
               // shared handling of http errors
               HttpError.execute(App.instance, it)
           })
    )
}

/**
 * The caller's tConsumer replaces the shared handling, so HttpError runs only if tConsumer calls
 * it.
 */
fun<T : BaseResponse> rxHttpSubscribe(viewModel: BaseViewModel, observable: Observable<out T>, consumer: Consumer<in T>, tConsumer:Consumer<in Throwable>){
    viewModel.disposable.add(
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer,tConsumer)
    )
}


/** The same, called inside a view model without naming it. */
@JvmName("rxHttpSubscribeIn")
fun <T : BaseResponse> BaseViewModel.rxHttpSubscribe(observable: Observable<out T>, consumer: Consumer<in T>, tConsumer: Consumer<in Throwable>) =
    rxHttpSubscribe(this, observable, consumer, tConsumer)

/**
 * With no error consumer, an upstream error reaches RxJavaPlugins.onError as an
 * OnErrorNotImplementedException. The computation scheduler suits CPU-bound work, not blocking
 * I/O.
 */
fun<T> rxSubscribe(viewModel: BaseViewModel, observable: Observable<out T>, consumer: Consumer<in T>){
    viewModel.disposable.add(
       observable.subscribeOn(Schedulers.computation())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(consumer)
    )
}

fun<T> rxSubscribe(viewModel: BaseViewModel, observable: Observable<out T>, consumer: Consumer<in T>, tConsumer:Consumer<Throwable>){
    viewModel.disposable.add(
        observable.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer,tConsumer)
    )
}
