/*
 * Runs a subclass job on a private HandlerThread and throttles repeat requests. A run posts
 * doSomeJob, then a timer of delay milliseconds keeps the instance busy. Calls during that window
 * only mark a pending re-run, which starts when the timer ends. Both flags are guarded by the
 * instance lock.
 */
package com.lordevo.router.ui.fragments.home.async

import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread

abstract class BaseBackgroundScheduler(private val delay: Long) {
    private val handlerThread: HandlerThread = HandlerThread(
        SCHEDULER_NAME
    )
    private val handler: Handler
    /**
     * Stays true from posting until the timer ends, after doSomeJob plus delay.
     */
    private var isMethodCalled = false
    private var shouldExecuteMethodAgain = false

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    /**
     * Runs the job on the background thread. Calls made while a run and its
     * following delay are in progress are collapsed into a single re-run.
     */
    @Synchronized
    fun executeFunctionality() {

        if (isMethodCalled) {
            shouldExecuteMethodAgain = true
        } else {
            isMethodCalled = true
            handler.post {
                doSomeJob()
                // The timer is created on the background thread, so onFinish also runs on that
                // thread's looper.
                object : CountDownTimer(delay, delay) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        synchronized(this@BaseBackgroundScheduler) {
                            isMethodCalled = false
                            if (shouldExecuteMethodAgain) {
                                shouldExecuteMethodAgain = false
                                // Calling again is allowed while holding the same lock. For
                                // example, three calls during one busy window give exactly one
                                // extra run.
                                executeFunctionality()
                            }
                        }
                    }
                }.start()
            }
        }
    }

    protected abstract fun doSomeJob()

    companion object {
        private const val SCHEDULER_NAME = "BackgroundScheduler"
    }
}
