/*
 * Draws the scan-box frame and its title, and tints the frame with the accent colour once barcodes
 * have been reported in it. getScanPoint computes the box for both onDraw and outside callers, so
 * they share one rectangle. found is the only state: addRect sets it, closeOverly clears it, and
 * both repaint. Sizes, texts and colours are read from defaultParams at each draw, and a null one
 * among those read with !! throws.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.google.mlkit.vision.barcode.common.Barcode

import io.dcloud.uni_modules.xwq_mlkit_scan_code.R
import io.dcloud.uts.UTSArray

/**
 * 取景框（scanBox 模式）：只识别框内的码
 */
class BoxView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var found = false
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        boxPaint.style = Paint.Style.STROKE
        boxPaint.strokeWidth = 4F
        titlePaint.textAlign = Paint.Align.CENTER
        // iOS 布局里也有取景框，不在取景框模式时不显示
        if (defaultParams.scanBox != true) visibility = GONE
    }

    /**
     * 取景框在本视图中的位置：高 scanBoxHeight（dp），宽为视图的 80%，居中
     */
    fun getScanPoint(): RectF {
        // dp to pixels: a scanBoxHeight of 250 at density 2 gives a 500 px box.
        val boxHeight = defaultParams.scanBoxHeight!!.toFloat() * resources.displayMetrics.density
        val top = (height - boxHeight) / 2
        // On a 1000×1600 view that box spans x 100 to 900 and y 550 to 1050.
        return RectF(width * 0.1F, top, width * 0.9F, top + boxHeight)
    }

    /** 标记框内识别到的码 */
    fun addRect(rects: UTSArray<RectF>, barcodes: List<Barcode>, activity: Activity?) {
        // Any non-empty list highlights the frame; an empty one turns it back to white.
        found = barcodes.size > 0
        invalidate()
    }

    /** 与页面的 getBarcodesInfo 相同的回调；连续扫码时取景框随即恢复，等待下一个码 */
    fun getBarcodesInfo(barcode: Barcode, continuous: Boolean) {
        (context as MyMlkitScanActivity).getBarcodesInfo(barcode)
        if (continuous) {
            closeOverly()
        }
    }

    fun closeOverly() {
        found = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val box = getScanPoint()
        boxPaint.color = if (found) ContextCompat.getColor(context, R.color.colorAccent) else Color.WHITE
        canvas.drawRect(box, boxPaint)
        titlePaint.color = Color.parseColor(defaultParams.scanBoxTitleColor)
        titlePaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            defaultParams.scanBoxTitleSize!!.toFloat(),
            resources.displayMetrics
        )
        // iOS 布局的手电筒在框的下沿，标题画在框上方
        val titleY = if (defaultParams.styleFollowIos == true) box.top - titlePaint.textSize else box.bottom + titlePaint.textSize * 2
        // drawText takes the baseline, so the title sits two text heights below the box (bottom
        // 1050 with 28 px text gives 1106), or one text height above its top in the iOS layout.
        canvas.drawText(defaultParams.scanBoxTitle!!, width / 2F, titleY, titlePaint)
    }
}
