/*
 * Starts the scan page from the runtime's current activity; with none set, the !! throws
 * NullPointerException.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.content.Intent

import io.dcloud.uts.UTSAndroid

/**
 * 从 app 当前页面打开扫码页面（openCamera 在 UI 线程上执行）
 */
class IntentRunable : Runnable {
    override fun run() {
        val activity = UTSAndroid.getUniActivity()!!
        activity.startActivity(Intent(activity, MyMlkitScanActivity::class.java))
    }
}
