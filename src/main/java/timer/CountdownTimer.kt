/*
 * Runs one delayed callback at a time. `start` cancels any pending countdown, waits on the
 * background context, then calls the listener on the main context. The listener is cleared after
 * that call, so it fires at most once.
 */
package timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import context.ContextProvider

class CountdownTimer(contextProvider: ContextProvider) {
  /**
   * The SupervisorJob keeps a failed launch from cancelling the scope, so later calls to `start`
   * still work.
   */
  private val scope = CoroutineScope(SupervisorJob() + contextProvider.main())
  private var job: Job? = null
  private val contextProvider = contextProvider
  private var listener: TimerListener? = null

  private suspend fun awaitDelayThenFire(delayMs: Long) {
    withContext(contextProvider.background()) {
      delay(delayMs)
      withContext(contextProvider.main()) {
        listener?.onFinished()
        listener = null
      }
    }
  }

  public fun start(delayMs: Long, timerListener: TimerListener) {
    cancel()
    listener = timerListener
    job = scope.launch {
      awaitDelayThenFire(delayMs)
    }
  }

  val isRunning: Boolean
    get() = job?.isActive ?: false

  public fun cancel() {
    job?.cancel()
    listener = null
  }
}
