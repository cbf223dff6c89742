/*
 * Called by ActivityFinishListener just before it finishes the page.
 */
package uts.sdk.modules.xwqMlkitScanCode

/**
 * 扫码页面由返回图标关闭前的通知
 */
interface OnCloseActivityListener {
    fun onCloseActivity()
}
