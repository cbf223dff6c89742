/*
 * Exposes the calls that open and close the ML Kit scan screen and switch its continuous mode, and
 * holds the shared settings that the screen runs with. openCamera merges the caller's non-null
 * options into the module-level defaultParams. It then checks that MyMlkitScanActivity resolves
 * with the package manager and requests the camera permission through initPerssion and
 * getSystemPermission. Only after that does it post IntentRunable to the UI thread. closeCamera
 * and setContinuousScanStatus act on the running screen through getInstance, and the ByJs variants
 * adapt JSON-style input to these calls.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast

import com.google.mlkit.vision.barcode.common.Barcode

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals

/**
 * Shared and mutable: openCamera writes every non-null option of each call into this object, so a
 * value set by one call (for example continuous = true) stays in force for later calls that leave
 * it null.
 */
var defaultParams: InitParamsType = InitParamsType(
    showToast = false,
    cameraType = "BACK",
    showToastText = "识别成功",
    continuous = false,
    continuousDelay = 800,
    autoZoom = false,
    showPhotoAlbum = true,
    showLamplight = true,
    markeTitle = "",
    lightOnText = "",
    lightOffText = "",
    photoText = "",
    formatsVal = "0",
    styleFollowIos = true,
    scanBox = false,
    scanBoxTitle = "将码放入取景框，即可自动扫描",
    scanBoxTitleColor = "#ffffffff",
    scanBoxTitleSize = 16,
    scanBoxHeight = 200,
    success = { call -> console.log("**********识别成功**********", call) },
    error = { call -> console.log("*********识别不到二维码*********", call) },
    cancel = { console.log("***********取消扫码**********") },
    moreQrCodeSelectText = "识别到多个二维码，请选择一个打开",
    moreQrCodeSelectTextColor = "#ffffff",
    moreQrCodeSelectTextSize = 16,
    firstUseUltraWideCamera = null)

/**
 * 条形码类型
 */
val barCodeFomat: Map<String, Int> = Map()

// 填充条形码类型表
val barCodeFomatFilled: Map<String, Int> = run {
    // The table is filled when the file's top-level properties are initialized, giving 14 entries;
    // the keys are strings such as those in formatsVal, and "0", the formatsVal in defaultParams,
    // maps to all formats.
    barCodeFomat.set("256", Barcode.FORMAT_QR_CODE)
    barCodeFomat.set("128", Barcode.FORMAT_ITF)
    barCodeFomat.set("1", Barcode.FORMAT_CODE_128)
    barCodeFomat.set("2", Barcode.FORMAT_CODE_39)
    barCodeFomat.set("4", Barcode.FORMAT_CODE_93)
    barCodeFomat.set("8", Barcode.FORMAT_CODABAR)
    barCodeFomat.set("32", Barcode.FORMAT_EAN_13)
    barCodeFomat.set("64", Barcode.FORMAT_EAN_8)
    barCodeFomat.set("512", Barcode.FORMAT_UPC_A)
    barCodeFomat.set("1024", Barcode.FORMAT_UPC_E)
    barCodeFomat.set("2048", Barcode.FORMAT_PDF417)
    barCodeFomat.set("16", Barcode.FORMAT_DATA_MATRIX)
    barCodeFomat.set("4096", Barcode.FORMAT_AZTEC)
    barCodeFomat.set("0", Barcode.FORMAT_ALL_FORMATS)
}

var FormatTypeDefault: Number = 0

/**
 * 获取系统权限
 */

fun getSystemPermission(perssionList: UTSArray<String>, callback: (value: Perssion) -> Unit) {
    // The result is reported as one Perssion, built by the grant handler or by the deny handler
    // below.
    UTSAndroid.requestSystemPermission(
        UTSAndroid.getUniActivity()!!,
        perssionList,
        fun(allRight: Boolean, givenPermissionList: UTSArray<String>) {
            if (allRight) {
                // 权限全部获取
                callback.invoke(Perssion(isPass = true, nullPerList = UTSArray(), allPerList = perssionList))
            } else {
                // Example: a request for [CAMERA] with nothing granted gives failPerList [CAMERA],
                // while allPerList carries the granted list, which is empty.
                val failPerList = perssionList.filter(fun(item: String, index: Number): Boolean {
                    return !givenPermissionList.includes(item)
                })
                callback.invoke(Perssion(isPass = false, nullPerList = failPerList, allPerList = givenPermissionList))
            }
        },
        fun(doNotAskAgain: Boolean, givenPermissionList: UTSArray<String>) {
            console.log("doNotAskAgain===", doNotAskAgain)
            // The deny handler reports only when further prompts are blocked or when its list is
            // as long as the request; otherwise callback is not called and the promise from
            // initPerssion does not settle.
            if (doNotAskAgain) {
                callback.invoke(Perssion(isPass = false, nullPerList = givenPermissionList, allPerList = UTSArray<String>()))
            } else if(numberEquals(givenPermissionList.length, perssionList.length)){
                callback.invoke(Perssion(isPass = false, nullPerList = givenPermissionList, allPerList = UTSArray<String>()))
            }
        }
    )
}

fun initPerssion(perssionList: UTSArray<String>): UTSPromise<Perssion>
{
    // reject is never called, so a refusal still resolves, with isPass false, and callers must
    // test isPass.
    val prom: UTSPromise<Perssion> = UTSPromise(fun(resolve, reject) {
        getSystemPermission(perssionList, fun(value: Perssion) {
            resolve(value);
        })
    })

    return prom
}

/**
 * 触发震动
 */

fun openVibrator() {
    val context : Context = UTSAndroid.getAppContext() as Context
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE)) // 震动 200 毫秒
}

/**
 * 开启扫码页面
 */

fun openCamera(paramas: InitParamsType) {
    // The JSON round trip only supplies the option names; each value is then read from paramas by
    // name and copied only when it is non-null, so the current default stays otherwise.
    val json: UTSJSONObject = JSON.parse(JSON.stringify(paramas)) as UTSJSONObject
    val keys: UTSArray<String> = UTSJSONObject.keys(json)
    var i: Number = 0;
    while(i < keys.length){
        if(paramas[keys[i]] != null){
            defaultParams[keys[i]] = paramas[keys[i]]
        }
        i++
    }
    // The callbacks are assigned directly here, outside the key loop.
    if(paramas.success != null){
        defaultParams.success = paramas.success
    }
    if(paramas.error != null){
        defaultParams.error = paramas.error
    }
    if(paramas.cancel != null){
        defaultParams.cancel = paramas.cancel
    }
    var flag = false;
    // 判断是否有定制过基座并重启，如果没有会Crash
    try {
        // An empty match list or any exception leaves flag false, and then the toast is shown in
        // place of the scan page.
        val intent = Intent(UTSAndroid.getUniActivity(), MyMlkitScanActivity().javaClass)
        val packageManager: PackageManager = UTSAndroid.getUniActivity()!!.getPackageManager()
        val infos: MutableList<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        if (infos.size == 0) {
            /**
             * 表示没有activity 匹配该intent
             */
            flag = false
        } else {
            flag = true
        }

    } catch (e: Throwable) {
        console.log(e)
    }

    if(!flag){
        Toast.makeText(UTSAndroid.getAppContext() as Context, "请打自定义基座后再运行", Toast.LENGTH_SHORT).show()
    } else {
        // The page starts only after the permission promise resolves with isPass true, and
        // IntentRunable is then run on the activity's UI thread.
        initPerssion(_uA(Manifest.permission.CAMERA)).then(fun(perssion: Perssion){
            if(perssion.isPass){
                val runnable = IntentRunable()
                UTSAndroid.getUniActivity()!!.runOnUiThread(runnable)
            } else {
                // A refused camera ends the call with cancel; the page is not opened.
                defaultParams.cancel?.invoke()
            }
        })
    }
}

/**
 * 关闭扫码页面
 */
fun closeCamera() {
    try {
        // getInstance can give null when no scan page is open, and then nothing happens; any error
        // is only logged.
        MyMlkitScanActivity.getInstance()?.finish()
    } catch (err: Throwable) {
        console.log("close scanView fail: " , err)
    }
}

/**
 * 动态设置连续扫码状态
 */
fun setContinuousScanStatus(status: Boolean) {
    try {
        // The null and error handling matches closeCamera.
        MyMlkitScanActivity.getInstance()?.setContinuousScanStatus(status)
    } catch (err: Throwable) {
        console.log("close scanView fail: " , err)
    }
}

/**
 * JS传参和TS参数格式不一致，为了友好便于使用做一次转换
 */
fun openCameraByJs(paramas: InitParamsTypeJSONObject) {
    // The arguments are positional and must follow the InitParamsType constructor order; if two
    // arguments of the same type are swapped, such as lightOnText and lightOffText, the code still
    // compiles.
    val tempParamas: InitParamsType = InitParamsType(
      paramas.showToast,
      paramas.showToastText,
      paramas.cameraType,
      paramas.continuous,
      paramas.continuousDelay,
      paramas.autoZoom,
      paramas.showPhotoAlbum,
      paramas.showLamplight,
      paramas.markeTitle,
      paramas.lightOnText,
      paramas.lightOffText,
      paramas.photoText,
      paramas.formatsVal,
      paramas.styleFollowIos,
      paramas.scanBox,
      paramas.scanBoxTitle,
      paramas.scanBoxTitleColor,
      paramas.scanBoxTitleSize,
      paramas.scanBoxHeight,
      { type -> paramas.success.invoke(type) },
      { type -> paramas.error.invoke(type)},
      {
        // The wrapper itself is never null, so openCamera always replaces defaultParams.cancel
        // with it; it does nothing when the JS side passed no cancel.
        if(paramas.cancel!= null){
          paramas.cancel?.invoke()
        }
      },
      paramas.moreQrCodeSelectText,
      paramas.moreQrCodeSelectTextColor,
      paramas.moreQrCodeSelectTextSize,
      paramas.firstUseUltraWideCamera
    )
openCamera(tempParamas)
}

fun closeCameraByJs() {
    closeCamera()
}

fun setContinuousScanStatusByJs(status: Boolean) {
  setContinuousScanStatus(status)
}
