// Stand-in for the app runtime hosting the plug-in (io.dcloud.uts, in no registry):
// main-looper timers, Number operators, console.
package io.dcloud.uts

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

private val lastTimerId = AtomicInteger(0)
private val liveTimers = ConcurrentHashMap.newKeySet<Int>()

private fun startTimer(callback: () -> Unit, delay: Number, repeat: Boolean): Number {
    val id = lastTimerId.incrementAndGet()
    val ms = maxOf(delay.toLong(), if (repeat) 1L else 0L)
    liveTimers.add(id)
    postMain(ms, object : Runnable {
        override fun run() {
            if (!liveTimers.contains(id)) return
            if (!repeat) liveTimers.remove(id)
            callback()
            if (repeat && liveTimers.contains(id)) postMain(ms, this)
        }
    })
    return id
}

fun setTimeout(callback: () -> Unit, delay: Number): Number = startTimer(callback, delay, false)

fun setInterval(callback: () -> Unit, delay: Number): Number = startTimer(callback, delay, true)

fun clearTimeout(id: Number?) {
    if (id != null) liveTimers.remove(id.toInt())
}

fun clearInterval(id: Number?) = clearTimeout(id)

private fun Number.integral() = this is Int || this is Long || this is Short || this is Byte

private fun norm(v: Long): Number = if (v in Int.MIN_VALUE..Int.MAX_VALUE) v.toInt() else v

private inline fun arith(a: Number, b: Number, onLong: (Long, Long) -> Long, onDouble: (Double, Double) -> Double): Number {
    // A Long overflow or % 0 falls back to Double, as JavaScript numbers do.
    if (a.integral() && b.integral()) try { return norm(onLong(a.toLong(), b.toLong())) } catch (e: ArithmeticException) {}
    return onDouble(a.toDouble(), b.toDouble())
}

operator fun Number.compareTo(other: Number): Int =
    if (integral() && other.integral()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = arith(this, 1, Math::addExact, Double::plus)

operator fun Number.times(other: Number): Number = arith(this, other, Math::multiplyExact, Double::times)

operator fun Number.rem(other: Number): Number = arith(this, other, { x, y -> x % y }, { x, y -> x % y })

infix fun Number.or(other: Number): Number = norm(toLong() or other.toLong())

fun numberEquals(a: Any?, b: Any?): Boolean = when {
    a !is Number || b !is Number -> a == b
    a.integral() && b.integral() -> a.toLong() == b.toLong()
    else -> a.toDouble() == b.toDouble()
}

object console {
    fun log(vararg args: Any?) = write("log", args)
    fun warn(vararg args: Any?) = write("warn", args)
    fun error(vararg args: Any?) = write("error", args)

    /**
     * Output goes to the JVM's standard output, or to standard error for error, with each line
     * tagged by its level, rather than to the host app's log console.
     */
    private fun write(level: String, args: Array<out Any?>) {
        val line = args.joinToString(" ", "[$level] ") { if (it is UTSObject) JSON.stringify(it) else it.toString() }
        (if (level == "error") System.err else System.out).println(line)
    }
}
