/*
 * Provides shared executors, each created on first use: one background thread that runs disk tasks
 * one at a time in order, a pool of three threads for network work, and one that posts tasks to
 * the main looper.
 */
package via.rider.infra.frontend.repository.core

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {

    val diskIO: Executor by lazy { Executors.newSingleThreadExecutor() }

    val networkIO: Executor by lazy { Executors.newFixedThreadPool(3) }

    val mainThread: Executor by lazy {
        val handler = Handler(Looper.getMainLooper())
        // Runs the given commands on the main looper
        object : Executor {
            override fun execute(command: Runnable) {
                handler.post(command)
            }
        }
    }
}
