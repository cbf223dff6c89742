package uts.sdk.modules.xwqMlkitScanCode

import io.dcloud.uts.UTSObject

/**
 * success 回调的参数：type 为码的内容类型（text、url、wifi、email、phone、ISBN、product、UNKNOWN）
 */
open class CallbackValType(
    open var type: String,
    open var ext: OptionType,
) : UTSObject()
