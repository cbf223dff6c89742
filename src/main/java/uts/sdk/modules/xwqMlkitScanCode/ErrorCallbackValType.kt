package uts.sdk.modules.xwqMlkitScanCode

import io.dcloud.uts.UTSObject

/**
 * error 回调的参数
 */
open class ErrorCallbackValType(
    open var errType: String,
    open var errMsg: String,
) : UTSObject()
