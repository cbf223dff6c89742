/*
 * Transparent layer over the preview that shows a banded hint when the frozen frame holds several
 * codes, and a short focus circle where the preview was tapped. rects and focusPoint are its only
 * state; addRect, startFocusAnimation and closeOverly change them, and each calls invalidate so
 * onDraw repaints from them.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.google.mlkit.vision.barcode.common.Barcode

import io.dcloud.uts.UTSArray

/**
 * 预览上层的覆盖层：多码时的选择提示、点击对焦的对焦圈
 */
class ScanOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var rects: UTSArray<RectF> = UTSArray()
    private var focusPoint: PointF? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val focusPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bandPaint = Paint()

    init {
        textPaint.textAlign = Paint.Align.CENTER
        focusPaint.style = Paint.Style.STROKE
        focusPaint.strokeWidth = 4F
        focusPaint.color = Color.WHITE
        // 提示文字下的半透明底，冻结画面再亮也看得清
        bandPaint.color = 0x99000000.toInt()
    }

    /**
     * rects 为冻结画面上各码的位置，多于一个时显示 moreQrCodeSelectText；
     * 传入 activity 时（点击选中了某个码）把 barcodes 的第一个交给它
     */
    fun addRect(rects: UTSArray<RectF>, barcodes: List<Barcode>, activity: MyMlkitScanActivity?) {
        this.rects = rects
        invalidate()
        // Only the first barcode is delivered; an empty list or a null activity only redraws.
        if (activity != null && barcodes.size > 0) {
            activity.getBarcodesInfo(barcodes.get(0))
        }
    }

    fun closeOverly() {
        rects = UTSArray()
        focusPoint = null
        invalidate()
    }

    /** 在 (x, y) 显示对焦圈，500 毫秒后消失 */
    fun startFocusAnimation(x: Float, y: Float) {
        focusPoint = PointF(x, y)
        invalidate()
        // Each call posts its own clear, so a second tap within 500 ms loses its circle when the
        // first tap's clear fires.
        postDelayed({
            focusPoint = null
            invalidate()
        }, 500)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rects.size > 1) {
            textPaint.color = Color.parseColor(defaultParams.moreQrCodeSelectTextColor)
            textPaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                defaultParams.moreQrCodeSelectTextSize!!.toFloat(),
                resources.displayMetrics
            )
            val y = height * 0.85F
            // At height 1600 with 28 px text, y is 1360 and the band covers 1318 to 1388 across
            // the full width.
            canvas.drawRect(0F, y - textPaint.textSize * 1.5F, width.toFloat(), y + textPaint.textSize, bandPaint)
            canvas.drawText(defaultParams.moreQrCodeSelectText!!, width / 2F, y, textPaint)
        }
        val point = focusPoint
        if (point != null) {
            // Fixed 60 px radius, not scaled by density.
            canvas.drawCircle(point.x, point.y, 60F, focusPaint)
        }
    }
}
