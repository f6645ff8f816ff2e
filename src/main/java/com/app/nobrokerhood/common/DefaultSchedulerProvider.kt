/*
 * Lets callers get the Android main-thread scheduler and RxJava's IO scheduler through
 * SchedulerProvider.
 */
package com.app.nobrokerhood.common

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Default app implementation backed by RxAndroid/RxJava defaults.
 */
class DefaultSchedulerProvider : SchedulerProvider {
    override fun mainThreadScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    override fun ioScheduler(): Scheduler {
        // Schedulers.io() runs on a cached thread pool that grows as needed, so it suits blocking
        // work.
        return Schedulers.io()
    }
}
