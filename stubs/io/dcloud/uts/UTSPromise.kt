// Stand-in for the app runtime hosting the plug-in (io.dcloud.uts, in no registry):
// a promise settling once, callbacks run later on the main looper.
package io.dcloud.uts

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var state = 0 // 0 pending, 1 fulfilled, 2 rejected
    private var result: Any? = null
    private val waiting = ArrayList<(T) -> Unit>()

    init {
        try {
            executor({ settle(1, it) }, { settle(2, it) })
        } catch (e: Throwable) {
            settle(2, e)
        }
    }

    @Synchronized
    private fun settle(to: Int, value: Any?) {
        if (state != 0) return
        state = to
        result = value
        if (to == 1) waiting.forEach { later(it) } else postMain(0) { console.warn("Uncaught (in promise)", value) }
        waiting.clear()
    }

    @Synchronized
    fun then(onFulfilled: (T) -> Unit) {
        if (state == 0) waiting.add(onFulfilled) else if (state == 1) later(onFulfilled)
    }

    @Suppress("UNCHECKED_CAST")
    private fun later(callback: (T) -> Unit) = postMain(0) { callback(result as T) }
}
