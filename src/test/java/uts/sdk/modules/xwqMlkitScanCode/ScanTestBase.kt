/*
 * Harness behind each test: a fresh host activity, options fed in through openCameraByJs, and
 * every success, error and cancel recorded in lists the tests assert on. The camera's picture is a
 * PNG that scene renders and names through the camera.frame system property; startHost clears that
 * property so an earlier test's scene does not carry over. Time is the main looper's, moved only
 * by run and runUntil. Every page opened is kept so closePages can destroy the live ones after a
 * test or between steps.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.io.File
import java.time.Duration

/**
 * Plays the host app around each test: its page is the runtime's current page with CAMERA granted,
 * options go in through openCameraByJs, and the scan page Android was asked to start is started.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScanTestBase {
    lateinit var host: Activity
    val successes = mutableListOf<CallbackValType>()
    val errors = mutableListOf<ErrorCallbackValType>()
    var cancels = 0
    /**
     * Controllers rather than activities, so closePages can drive each page's lifecycle.
     */
    val pages = mutableListOf<ActivityController<MyMlkitScanActivity>>()

    /** A code drawn into the camera's scene, at (left, top) in a 480×640 frame */
    class Code(val text: String, val left: Int, val top: Int, val width: Int = 200, val height: Int = 200,
               val format: BarcodeFormat = BarcodeFormat.QR_CODE)

    @Before
    fun startHost() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(host)
        shadowOf(host.application).grantPermissions(Manifest.permission.CAMERA)
        System.clearProperty("camera.frame")
    }

    @After
    fun closePages() {
        for (page in pages) {
            // Skipping destroyed pages lets closePages be called mid-test and again by @After.
            if (!page.get().isDestroyed) page.pause().stop().destroy()
        }
    }

    /** openCameraByJs with neutral options, overridden by [json] (defaultParams outlives each test) */
    fun openByJs(json: String) {
        val options = InitParamsTypeJSONObject()
        // NEUTRAL first and json second, so json keys override, and each test starts from the same
        // option values.
        for (text in arrayOf(NEUTRAL, json)) {
            val given = JSON.parse(text) as UTSJSONObject
            for (key in UTSJSONObject.keys(given)) options[key] = given[key]
        }
        options.success = callback { successes.add(it as CallbackValType) }
        options.error = callback { errors.add(it as ErrorCallbackValType) }
        options.cancel = callback { cancels++ }
        openCameraByJs(options)
        // run(0) lets whatever openCameraByJs posted run before the caller looks for a started
        // intent.
        run(0)
    }

    /** Opens the scan page and starts the activity that Android was asked to start */
    fun open(json: String = "{}"): MyMlkitScanActivity {
        openByJs(json)
        // Each call takes the next started intent from the host, so two opens give two pages.
        val page = Robolectric.buildActivity(MyMlkitScanActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        pages.add(page)
        run(0)
        return page.get()
    }

    fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun runUntil(limitMs: Long, done: () -> Boolean): Boolean {
        var waited = 0L
        // Polls in 50 ms steps and checks done once more at the end; a 3000 ms limit allows at
        // most 60 steps.
        while (!done() && waited < limitMs) {
            run(50)
            waited += 50
        }
        return done()
    }

    /** Makes the camera's scene a white frame holding [codes]; returns its file */
    fun scene(vararg codes: Code): File {
        val pixels = IntArray(480 * 640) { Color.WHITE }
        for (code in codes) {
            val matrix = MultiFormatWriter().encode(code.text, code.format, code.width, code.height)
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                // Row-major index: bit (x, y) of a code at left 140, top 220 lands at (220 + y) ×
                // 480 + 140 + x, so codes must stay inside the 480×640 frame.
                if (matrix.get(x, y)) pixels[(code.top + y) * 480 + code.left + x] = Color.BLACK
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, 480, 640, Bitmap.Config.ARGB_8888)
        val file = File.createTempFile("scene", ".png")
        file.deleteOnExit()
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("camera.frame", file.path)
        return file
    }

    fun tap(view: View, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    }

    private fun callback(record: (Any?) -> Unit) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            record(args.firstOrNull())
            return null
        }
    }

    companion object {
        /**
         * Each option a test may depend on is pinned here, so a test changes only what its json
         * names.
         */
        const val NEUTRAL = """{"styleFollowIos":false,"scanBox":false,"continuous":false,"autoZoom":false,
            "showToast":false,"showPhotoAlbum":true,"showLamplight":true,"cameraType":"BACK","formatsVal":"0",
            "markeTitle":"","photoText":"","lightOnText":"","lightOffText":"","continuousDelay":800}"""
    }
}
