/*
 * Reactive helpers that choose threads and group subscriptions. withSchedulers runs the upstream
 * work on the io pool and withComputation runs it on the computation pool. Both deliver results on
 * the Android main thread, so subscribers can touch views. addTo puts a subscription into a
 * container so it is disposed along with the others.
 */
package com.lordevio.core.extensions

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Adds this [Disposable] to the given container.
 *
 * @param container the container to add `this` [Disposable] to
 */
fun Disposable.addTo(container: DisposableContainer) {
    container.add(this)
}

fun <T> Observable<T>.withSchedulers(): Observable<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.withComputation(): Observable<T> =
        subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.withSchedulers(): Single<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun Completable.withSchedulers(): Completable =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())



@CheckReturnValue
@SchedulerSupport(SchedulerSupport.COMPUTATION)
fun <T : Any> Observable<T>.debounceLast(timeout: Long = 316, unit: TimeUnit = TimeUnit.MILLISECONDS): Observable<T> =
        debounce(timeout, unit, Schedulers.computation())
