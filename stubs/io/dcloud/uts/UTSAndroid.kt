// Stand-in for the app runtime hosting the plug-in (io.dcloud.uts, in no registry):
// current page, app context, permission requests, main-looper dispatch.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

internal fun postMain(delay: Long, task: Runnable) {
    Handler(Looper.getMainLooper()).postDelayed(task, delay)
}

class UTSTaskDispatcher {
    fun async(block: () -> Unit) = postMain(0) { block() }
}

object UTSAndroid {
    @Volatile private var current: Activity? = null

    // Set by whoever plays the host.
    fun setUniActivity(activity: Activity?) { current = activity }

    fun getUniActivity(): Activity? = current

    fun getAppContext(): Context? = current?.applicationContext

    fun getDispatcher(name: String?): UTSTaskDispatcher = UTSTaskDispatcher()

    // Answers on the next main-looper turn if all are granted, else 1000 ms later (a person at the
    // dialog), reading the system's state again then.
    fun requestSystemPermission(
        context: Activity,
        requestPermission: UTSArray<String>,
        success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, deniedList: UTSArray<String>) -> Unit
    ) {
        val asked = UTSArray(requestPermission)
        val denied = {
            asked.filterTo(UTSArray<String>()) { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        }
        // This only reads the current grant state: no permission dialog is ever shown and
        // doNotAskAgain is always false, whereas the host runtime asks the user for the
        // permissions.
        postMain(if (denied().isEmpty()) 0L else 1000L) {
            val left = denied()
            if (left.isEmpty()) success(true, UTSArray(asked)) else fail(false, left)
        }
    }
}
