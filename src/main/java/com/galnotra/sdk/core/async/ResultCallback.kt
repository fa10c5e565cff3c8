package com.galnotra.sdk.core.async

interface ResultCallback<T, E> {
    fun onComplete(result: CallResult<T, E>)
}

/** Splits a result into onSuccess and onError. */
abstract class SimpleResultCallback<T, E> : ResultCallback<T, E> {
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(result: CallResult<T, E>) {
        when (result) {
            is CallResult.Success<*> -> onSuccess(result.value as T)
            is CallResult.Error<*> -> onError(result.code, result.message, result.ext as E)
        }
    }

    open fun onSuccess(result: T) {}

    open fun onError(code: Int, message: String, ext: E) {}
}

/** Holds a pending value (such as a callback) until it is taken or cleared. */
class ValueHolderTask<V>(@Volatile var value: V?)

class GeneralException(val code: Int, message: String) : Exception(message)
