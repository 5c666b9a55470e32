/*
 * Callback run when a timer finishes; as a fun interface it can be written as a lambda.
 */
package timer

fun interface TimerListener {
    fun onFinished()
}
