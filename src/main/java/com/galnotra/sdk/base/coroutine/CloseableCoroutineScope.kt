/*
 * A coroutine scope tied to an SDK context that runs launched work on the main thread until close
 * cancels it.
 */
package com.galnotra.sdk.base.coroutine

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

/**
 * The SDK's scope: main-thread coroutines that outlive each other's failures until close().
 */
class CloseableCoroutineScope(name: String, val context: SDKContext) : CoroutineScope, Closeable {

    /**
     * SupervisorJob keeps one child's failure from cancelling the others; uncaught failures are
     * logged under the scope name.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main +
            CoroutineName(name) + CoroutineExceptionHandler { _, e -> LLog.e(name, "coroutine failed", e) }

    override fun close() {
        // Cancels the scope's job along with its running children.
        coroutineContext.cancel()
    }
}
