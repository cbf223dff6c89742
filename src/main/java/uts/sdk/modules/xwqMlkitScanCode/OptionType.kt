package uts.sdk.modules.xwqMlkitScanCode

import io.dcloud.uts.UTSObject

/**
 * success 回调的 ext：result 总是给出，其余字段只在对应类型下给出
 */
open class OptionType(
    open var result: String? = null,
    open var email: String? = null,
    open var phoneNumber: String? = null,
    open var text: String? = null,
    open var url: String? = null,
    open var ssid: String? = null,
    open var password: String? = null,
) : UTSObject()
