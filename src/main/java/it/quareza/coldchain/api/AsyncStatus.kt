package it.quareza.coldchain.api

/**
 * Represents the async call result.
 *
 */
enum class AsyncStatus private constructor(val code: Int) {
    /**
     * Only these three codes exist: OK is zero, IN_PROGRESS positive, ERROR negative.
     */
    OK(0), IN_PROGRESS(1), ERROR(-1);
}
