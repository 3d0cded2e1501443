/*
 * Throttles fetches per key: shouldFetch grants a key never seen, or one last granted more than
 * timeout ago, and records the grant time; reset forgets a key so its next check passes.
 */
package it.quareza.coldchain.api

import android.os.SystemClock
import java.util.concurrent.TimeUnit

class RateLimiter<KEY>(timeout: Int, timeUnit: TimeUnit) {

    private val timestamps = HashMap<KEY, Long>()
    private val timeout: Long = timeUnit.toMillis(timeout.toLong())

    @Synchronized
    fun shouldFetch(key: KEY): Boolean {
        val lastFetched = timestamps[key]
        val now = now()

        if (lastFetched == null) {
            timestamps[key] = now
            return true
        }

        // The comparison is strict: with a 10-second timeout (10000 ms), a check exactly 10000 ms
        // after the last grant is refused.
        if (now - lastFetched > timeout) {
            timestamps[key] = now
            return true
        }

        return false
    }

    private fun now(): Long {
        return SystemClock.uptimeMillis()
    }

    @Synchronized
    fun reset(key: KEY) {
        timestamps.remove(key)
    }
}
