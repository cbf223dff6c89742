package uts.sdk.modules.xwqMlkitScanCode

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 权限申请结果：isPass 是否全部通过，nullPerList 未获得的权限，allPerList 见 getSystemPermission
 */
open class Perssion(
    open var isPass: Boolean,
    open var nullPerList: UTSArray<String>,
    open var allPerList: UTSArray<String>,
) : UTSObject()
