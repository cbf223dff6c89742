/*
 * Lets the user pick a barcode by tapping the frame in activity.ivPic: on ACTION_UP the touch is
 * shifted into bitmap coordinates and tested against each recorded barcode box scaled by scaleX
 * and scaleY, and a hit goes to currentActivity.getBarcodesInfo. Every event is consumed unless
 * the drawable holds no bitmap.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View

import io.dcloud.uts.console

internal class OnSuccessTouchListener(
    private val activity: MyMlkitScanActivity,
    private val scaleX:Float,
    private val scaleY:Float,
    private val currentActivity:MyMlkitScanActivity?
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) { // 检查是否点击了二维码框
            val x = event.x
            val y = event.y
            // 获取ivPic的Drawable并检查其是否为Bitmap
            val drawable = activity.ivPic!!.drawable as BitmapDrawable
            val bitmap = drawable.bitmap ?: return false

            // 计算Bitmap在ImageView中的实际位置
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            val viewWidth = activity.ivPic!!.width
            val viewHeight = activity.ivPic!!.height
            // The offsets treat the bitmap as drawn centered at its own size: a 1080-wide view
            // with a 720-wide bitmap gives offsetX 180, so a touch at x 200 becomes adjustedX 20.
            val offsetX = (viewWidth - bitmapWidth) / 2
            val offsetY = (viewHeight - bitmapHeight) / 2
            val adjustedX = x - offsetX
            val adjustedY = y - offsetY
            if (adjustedX >= 0 && adjustedX < bitmapWidth && adjustedY >= 0 && adjustedY < bitmapHeight) {
                // 遍历识别到的条码，判断点击位置是否落在其缩放后的边框内
                for (i in activity.recordBarCodes.indices) {
                    val box = activity.recordBarCodes.get(i).getBoundingBox()
                    if (box != null) {
                        // Box coordinates are multiplied into bitmap space, so left 100 with
                        // scaleX 0.5 becomes 50.
                        val adjustedBox = RectF(
                            box.left * scaleX,
                            box.top * scaleY,
                            box.right * scaleX,
                            box.bottom * scaleY
                        )
                        // Only the first matching box in list order is reported.
                        if (adjustedBox.contains(adjustedX, adjustedY)) {
                            currentActivity!!.getBarcodesInfo(activity.recordBarCodes.get(i))
                            return true // 点击了二维码框
                        }
                    }
                }
                return true
            }
            console.log("点击在Bitmap范围外")
            return true
        }
        return true
    }
}
