package com.galnotra.sdk.core.async

/** The outcome of an SDK call: a value, or an error code with its message and extra data. */
sealed class CallResult<out T, out E> {
    class Success<T>(val value: T) : CallResult<T, Nothing>()

    class Error<E>(val code: Int, val message: String, val ext: E?) : CallResult<Nothing, E>()
}
