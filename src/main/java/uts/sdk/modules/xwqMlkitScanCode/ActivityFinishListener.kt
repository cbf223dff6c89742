/*
 * Keeps at most one close listener, replaced by each setOnCloseActivity call; with none set, a
 * click only finishes the activity.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.app.Activity
import android.view.View

/**
 * 返回图标：先通知监听者，再关闭页面
 */
class ActivityFinishListener(private val activity: Activity) : View.OnClickListener {
    private var onCloseActivity: OnCloseActivityListener? = null

    fun setOnCloseActivity(listener: OnCloseActivityListener) {
        onCloseActivity = listener
    }

    override fun onClick(v: View) {
        onCloseActivity?.onCloseActivity()
        activity.finish()
    }
}
