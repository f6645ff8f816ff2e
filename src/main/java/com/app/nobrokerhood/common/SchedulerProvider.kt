package com.app.nobrokerhood.common

import io.reactivex.Scheduler

/**
 * Provides RxJava schedulers.
 */
interface SchedulerProvider {
    /**
     * Scheduler used for binding results back onto the main thread.
     */
    fun mainThreadScheduler(): Scheduler

    /**
     * Scheduler used for IO/background work.
     */
    fun ioScheduler(): Scheduler
}
