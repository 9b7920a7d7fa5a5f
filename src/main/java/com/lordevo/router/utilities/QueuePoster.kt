/*
 * Buffers strings and passes them to ShowMessageCallback on the Timer's thread, oldest first, at
 * most one every showMessageDelay milliseconds. The list is guarded by its own lock, so
 * showMessage may be called from any thread. Delivery begins only after startWatchingForMessages,
 * and calling it again replaces the timer.
 */
package com.lordevo.router.utilities

import com.lordevo.router.extensions.avoidException
import java.util.Timer
import java.util.TimerTask

/** Queue of messages handed to the callback one at a time with a fixed delay */
class QueuePoster @JvmOverloads constructor(var showMessageDelay: Long, var callback: ShowMessageCallback) {
     
    internal var timer: Timer? = null
    private val queueList: MutableList<String> = mutableListOf()
    companion object {
        private const val TAG = "QueuePoster"
        private const val FIRST_INDEX = 0
    }

    fun showMessage(message : String)  {
        synchronized(queueList) { queueList.add(message) }
    }

    fun startWatchingForMessages()  {
        avoidException(TAG) {
            // Cancel any running timer before starting a new one
            stopTimerAndTask()
            // A cancelled Timer cannot be scheduled again, so each start creates a new one.
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run()     {
                    checkForMessages()
                }

            }, showMessageDelay, showMessageDelay)
        }
    }

     private fun checkForMessages()  {
         // The item is removed under the lock, but the callback runs outside it, so showMessage is
         // not blocked while a message is being shown.
         val message = synchronized(queueList) {
             if(queueList.isEmpty()) null else queueList.removeAt(FIRST_INDEX)
         }
         if(message != null) {
             callback.onShowMessage(message)
         }
     }

     fun stopWatchingForMessages()  {
         avoidException(TAG) {
             stopTimerAndTask()
         }
     }

    private fun stopTimerAndTask()    {
        // Messages that are still queued stay in the list and are delivered after the next start.
        timer?.cancel()
    }
}
