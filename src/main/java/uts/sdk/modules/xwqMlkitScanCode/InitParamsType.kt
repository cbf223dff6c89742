/*
 * Carries the options for one scan request as a UTSObject, so openCamera can read and write each
 * field by its name string. Every field except success and error is nullable and defaults to null,
 * and null means the value already in defaultParams is kept. success and error must be given and
 * are marked @JsonNotNull.
 */
package uts.sdk.modules.xwqMlkitScanCode

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * openCameraByJs passes all parameters positionally, so their order here must stay in step with
 * that call; formatsVal is a key of the barCodeFomat table, such as "0".
 */
open class   InitParamsType (
    // 是否展示提示语
    open var showToast: Boolean? = null,
    // 提示语
    open var showToastText: String? = null,
    // 相机类型 BACK：后置 FRONT：前置
    open var cameraType: String? = null,
    // 是否连续扫码
    open var continuous: Boolean? = null,
    // 连续扫码的延时时间
    open var continuousDelay: Number? = null,
    // 是否支持二维码场景下自动变焦
    open var autoZoom: Boolean? = null,
    // 是否显示相册
    open var showPhotoAlbum: Boolean? = null,
    // 是否显示闪光灯
    open var showLamplight: Boolean? = null,
    // 标记说明
    open var markeTitle: String? = null,
    // 开启闪光灯文字
    open var lightOnText: String? = null,
    // 关闭闪光灯文字
    open var lightOffText: String? = null,
    open var photoText: String? = null,
    // 条形码格式
    open var formatsVal: String? = null,
    open var styleFollowIos: Boolean? = null,
    // 展示取景框
    open var scanBox:Boolean? = null,
    open var scanBoxTitle:String? = null,
    open var scanBoxTitleColor:String? = null,
    open var scanBoxTitleSize:Number? = null,
    open var scanBoxHeight:Number? = null,
    // 成功
    @JsonNotNull
    open var success:(CallbackValType) -> Unit,
    // 失败
    @JsonNotNull
    open var error:(ErrorCallbackValType) -> Unit,
    // 取消
    open var cancel: (() -> Unit)? = null,
    // 识别到多个二维码时 dialog 的文字
    open var moreQrCodeSelectText: String? = null,
    open var moreQrCodeSelectTextColor:String? = null,
    open var moreQrCodeSelectTextSize:Number? = null,
    // 是否优先使用超广角镜头
    open var firstUseUltraWideCamera: Boolean? = null,
) : UTSObject()
