/*
 * Carries the scan start options as typed fields on a UTSJSONObject; nearly every option is
 * nullable, so an option that is never set stays null and whoever reads it picks the fallback.
 */
package uts.sdk.modules.xwqMlkitScanCode

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class InitParamsTypeJSONObject: UTSJSONObject() {
    var formatsVal: String? = null
    var continuous: Boolean? = null
    var continuousDelay: Number? = null
    var autoZoom: Boolean? = null
    var showToast: Boolean? = null
    var showToastText: String? = null
    var cameraType: String? = null
    var firstUseUltraWideCamera: Boolean? = null
    var showLamplight: Boolean? = null
    /**
     * success and error are lateinit, so reading either before it is assigned throws
     * UninitializedPropertyAccessException, while cancel may be left null.
     */
    lateinit var success: UTSCallback
    var cancel: UTSCallback? = null
    lateinit var error: UTSCallback
    var scanBoxTitle: String? = null
    var markeTitle: String? = null
    var photoText: String? = null
    var lightOnText: String? = null
    var lightOffText: String? = null
    var scanBoxTitleColor: String? = null
    var scanBoxTitleSize: Number? = null
    var scanBoxHeight: Number? = null
    var styleFollowIos: Boolean? = null
    var scanBox: Boolean? = null
    var showPhotoAlbum: Boolean? = null
    var moreQrCodeSelectText: String? = null
    var moreQrCodeSelectTextSize:  Number? = null
    var moreQrCodeSelectTextColor: String? = null
}
