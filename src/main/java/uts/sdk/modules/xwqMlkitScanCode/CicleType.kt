package uts.sdk.modules.xwqMlkitScanCode

import io.dcloud.uts.UTSObject

/**
 * 多码标记的圆心坐标
 */
open class CicleType(
    open var x: Number,
    open var y: Number,
) : UTSObject()
