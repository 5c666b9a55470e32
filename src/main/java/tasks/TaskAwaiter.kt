/*
 * Suspends a coroutine until a Play services Task completes, then returns the task's result or
 * rethrows its failure. A task that has already completed is handled at once, without suspending.
 * Otherwise a completion listener resumes the suspended continuation.
 */
package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T {
    return awaitTask(this, null)
}

/***********************/
/*** Private helpers ***/
/***********************/

private suspend fun <T> awaitTask(task: Task<T>, cancellationTokenSource: CancellationTokenSource?): T {
    // Fast path before allocating a continuation
    if (task.isComplete) {
        // The exception is checked before the cancelled flag, so a failed task rethrows its own
        // exception.
        val e = task.exception
        if (e != null) {
            throw e
        } else if (task.isCanceled) {
            throw CancellationException("Task $task was cancelled normally.")
        } else {
            return task.result
        }
    }
    // The inline executor runs the listener on whichever thread completes the task.
    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(Executor { it.run() }, OnCompleteListener<T> { finishedTask ->
            val e = finishedTask.exception
            if (e == null) {
                if (finishedTask.isCanceled) {
                    // A cancelled task cancels the coroutine, so the caller sees a
                    // CancellationException.
                    cont.cancel()
                } else {
                    cont.resume(finishedTask.result)
                }
            } else {
                cont.resumeWithException(e)
            }
        })
        // Only applies when a token source is passed: cancelling the coroutine then cancels the
        // source too. `await` passes null.
        cancellationTokenSource?.apply {
            cont.invokeOnCancellation {
                cancel()
            }
        }
    }
}
