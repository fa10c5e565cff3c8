/*
 * Holds the SDK's lifecycle state, plus a list of appended segments, in one `StateFlow` and moves
 * it between states through priority-ordered interceptors. State changes are made through
 * `Transaction`, which `runTransactionBlocking` or `runTransaction` creates. A transaction
 * snapshots the whole state when it starts and restores that snapshot if its block throws. A state
 * change notifies the interceptors that observe the target state before and after a
 * compare-and-set swap; the async path suspends on async interceptors. `destroy` closes the scope,
 * drops every interceptor and resets to `None` with no segments.
 */
package com.galnotra.sdk.lifecycle

import com.galnotra.sdk.base.coroutine.CloseableCoroutineScope
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.PriorityBlockingQueue

class SDKLifecycleNotifier(override val sdkContext: SDKContext) : SDKLifecycle {

    override val lifecycleScope = CloseableCoroutineScope("LilithSDK", context = sdkContext)

    private val mStateFlow = MutableStateFlow(SDKState(SDKLifecycle.State.None))
    override val lifecycleState: SDKLifecycle.State get() = mStateFlow.value.state
    override val stateFlow: StateFlow<SDKState> get() = mStateFlow

    /**
     * The comparator subtracts priorities, so lower values sort first. Iterating a
     * `PriorityBlockingQueue` does not follow that order, which is why the list is sorted again
     * when it is read.
     */
    private val mInterceptors =
        PriorityBlockingQueue(8, Comparator<SDKLifecycleInterceptor> { a, b -> a.priority - b.priority })

    @Synchronized
    override fun addLifecycleInterceptor(interceptor: SDKLifecycleInterceptor) {
        mInterceptors.put(interceptor)
    }

    @Synchronized
    override fun removeLifecycleInterceptor(interceptor: SDKLifecycleInterceptor) {
        mInterceptors.remove(interceptor)
    }

    /**
     * Works on a copied list, so interceptors added or removed during callbacks do not change the
     * current round.
     */
    private fun interceptorsOrderedForState(newState: SDKLifecycle.State): List<SDKLifecycleInterceptor> =
        synchronized(mInterceptors) {
            // For example, interceptors with priorities 5, 1 and 3 that observe the new state run
            // in the order 1, 3, 5. Interceptors whose `observeStates` lack the new state are
            // skipped.
            mInterceptors.toList().filter { it.observeStates.contains(newState) }.sortedBy { it.priority }
        }

    /**
     * 当前状态 >= state
     */
    override fun stateAtLease(state: SDKLifecycle.State): Boolean {
        // Compares by the natural ordering of `State`, so this is true for the given state and
        // every state after it.
        return lifecycleState >= state
    }

    /**
     * 向当前状态追加一个片段
     */
    override fun emitSegment(segment: String) {
        // A compare-and-set retry loop: if another thread changed the value in between, it rereads
        // and appends again, so no concurrent segment or state change is lost.
        while (true) {
            val oldState = mStateFlow.value
            val segments = oldState.segments.toMutableList().also {
                it.add(segment)
            }
            if (mStateFlow.compareAndSet(oldState, oldState.copy(segments = segments))) {
                return
            }
        }
    }

    fun destroy() {
        lifecycleScope.close()
        synchronized(mInterceptors) {
            mInterceptors.clear()
        }
        // The reset replaces the whole value, so the accumulated segments are cleared as well as
        // the state.
        while (true) {
            val oldState = mStateFlow.value
            if (mStateFlow.compareAndSet(oldState, SDKState(SDKLifecycle.State.None))) {
                break
            }
        }
    }

    class Transaction(private val sdkLifecycle: SDKLifecycleNotifier) {
        /**
         * The snapshot includes the segments, so `revokeState` also drops any segments emitted
         * during the transaction, and it overwrites the value without checking what changed since.
         */
        private val startState = sdkLifecycle.mStateFlow.value

        @Throws(IllegalStateException::class)
        fun checkState(state: SDKLifecycle.State, msg: String? = null) {
            // Checks the live state, not `startState`, so it reflects earlier `setCurrentState`
            // calls in the same transaction.
            val curState = sdkLifecycle.mStateFlow.value.state
            if (curState != state) {
                throw IllegalStateException(msg ?: "current state: $curState, expect: $state")
            }
        }

        fun setCurrentState(newState: SDKLifecycle.State, data: Any? = null) {
            sdkLifecycle.setCurrentState(newState = newState, data = data)
        }

        suspend fun setCurrentStateAsync(newState: SDKLifecycle.State, data: Any? = null) {
            sdkLifecycle.setCurrentStateAsync(newState = newState, data = data)
        }

        internal fun revokeState() {
            sdkLifecycle.mStateFlow.value = startState
        }

        override fun toString(): String {
            return "Transaction(curState=${sdkLifecycle.mStateFlow.value.state}, startState=${startState.state})"
        }
    }

    /**
     * The state is reverted and the exception is then rethrown to the caller. `tx` is null only if
     * building the `Transaction` itself failed.
     */
    fun <T> runTransactionBlocking(block: Transaction.() -> T): T {
        var tx: Transaction? = null
        try {
            tx = Transaction(this)
            return block.invoke(tx)
        } catch (e: Throwable) {
            LLog.e(SDKLifecycle.TAG, "runTransactionBlocking error! transaction=$tx")
            tx?.revokeState()
            throw e
        }
    }

    /**
     * Failures are returned inside the `Result` instead of being thrown, after the state has been
     * reverted to the snapshot.
     */
    suspend fun <T> runTransaction(block: suspend Transaction.() -> T): Result<T> {
        var tx: Transaction? = null
        return runCatching {
            val transaction = Transaction(this)
            tx = transaction
            block.invoke(transaction)
        }.onFailure {
            LLog.e(SDKLifecycle.TAG, "runTransaction error! transaction=$tx")
            tx?.revokeState()
        }
    }

    private fun setCurrentState(newState: SDKLifecycle.State, data: Any? = null) {
        val curState = mStateFlow.value.state
        // Asking for the current state does nothing, and no interceptor is called.
        if (newState == curState) {
            return
        }
        val stateChangeData = SDKLifecycleInterceptor.StateChangeData(curState, newState, data)
        val interceptors = interceptorsOrderedForState(newState)

        // 通知拦截器：即将发生状态切换
        interceptors.forEach { it.beforeStateChange(stateChangeData, this) }

        // `copy` keeps the segments and replaces only the state field.
        while (true) {
            val oldState = mStateFlow.value
            if (mStateFlow.compareAndSet(oldState, oldState.copy(state = newState))) {
                break
            }
        }

        // 通知拦截器：状态已被切换
        interceptors.forEach { it.onStateChanged(stateChangeData, this) }
    }

    private suspend fun setCurrentStateAsync(newState: SDKLifecycle.State, data: Any? = null) {
        val curState = mStateFlow.value.state
        if (newState == curState) {
            return
        }
        val stateChangeData = SDKLifecycleInterceptor.StateChangeData(curState, newState, data)
        val interceptors = interceptorsOrderedForState(newState)

        // 通知拦截器：即将发生状态切换
        interceptors.forEach {
            // Interceptors that implement the async interface get the suspending callbacks and the
            // rest get the plain ones, so both kinds can be registered together.
            if (it is SDKLifecycleAsyncInterceptor) {
                it.beforeStateChangeAsync(stateChangeData, this)
            } else {
                it.beforeStateChange(stateChangeData, this)
            }
        }

        while (true) {
            val oldState = mStateFlow.value
            if (mStateFlow.compareAndSet(oldState, oldState.copy(state = newState))) {
                break
            }
        }

        // 通知拦截器：状态已被切换
        interceptors.forEach {
            if (it is SDKLifecycleAsyncInterceptor) {
                it.onStateChangedAsync(stateChangeData, this)
            } else {
                it.onStateChanged(stateChangeData, this)
            }
        }
    }

}
