/*
 * Open, so a subclass can return other contexts in place of Main and IO.
 */
package context

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** The coroutine contexts the tracker runs on: the main thread and background work. */
open class ContextProvider {
    open fun main(): CoroutineContext = Dispatchers.Main

    open fun background(): CoroutineContext = Dispatchers.IO
}
