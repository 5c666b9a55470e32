@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/*
 * Starts the block in the current thread, inside the thread context of the completion,
 * and resumes the completion directly when the block finishes without suspending.
 */

@OptIn(ExperimentalStdlibApi::class)
fun <R, T> (suspend (R) -> T).startUndispatched(receiver: R, completion: Continuation<T>) {
    // The continuation returned by the debug probe is the one that must be resumed, so probes can
    // track this coroutine.
    val actualCompletion = probeCoroutineCreated(completion)
    // We start coroutine immediately in the current thread
    val value = try {
        val context = completion.context
        // The completion's thread context elements apply only while the block runs synchronously,
        // and are restored even if it throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw during the synchronous start goes to the completion as a failure and is not
        // propagated to the caller.
        actualCompletion.resumeWith(kotlin.Result.failure(e))
        return
    }
    if (value === COROUTINE_SUSPENDED) return // will be resumed asynchronously
    // Otherwise, the coroutine has already produced its result, so we resume the completion with it.
    @Suppress("UNCHECKED_CAST")
    actualCompletion.resumeWith(kotlin.Result.success(value as T))
}

/*
 * Runs the block in the given scope and returns its result, or COROUTINE_SUSPENDED
 * when the block or the scope's children are still running.
 */

@Suppress("UNCHECKED_CAST")
@InternalCoroutinesApi
internal fun <R, T> invokeInScope(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? = try {
    block.startCoroutineUninterceptedOrReturn(receiver, scope)
} catch (e: Throwable) {
    CompletedExceptionally(e)
}.let { result ->
    if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED as T
    } else {
        // COMPLETING_WAITING_CHILDREN means children are still running, so the scope completes
        // later and the caller must suspend.
        val state = scope.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED as T
        } else if (state is CompletedExceptionally) {
            // A failed block or child is rethrown in the caller's frame instead of being returned
            // as a value.
            throw state.cause
        } else {
            state.unboxState() as T
        }

    }
}
