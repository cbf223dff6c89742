/*
 * Runs the live camera against rendered scenes. One code succeeds once, vibrates and closes the
 * page; several freeze the frame until one is tapped; a failed frame is skipped; continuous mode
 * paces and mutes results; scanBox and formatsVal limit what is read; an empty scene zooms in
 * before failing. All times are looper time, moved by run and runUntil.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Vibrator

import androidx.camera.core.Camera

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class LiveScanTest : ScanTestBase() {
    @Test
    fun oneCodeGivesSuccessAndClosesThePage() {
        scene(Code("hello", 140, 220))
        val page = open()
        assertTrue(runUntil(3000) { successes.isNotEmpty() })
        assertEquals("text", successes[0].type)
        assertEquals("hello", successes[0].ext.result)
        assertTrue(page.isFinishing)
        val vibrator = host.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertTrue(shadowOf(vibrator).isVibrating)
        // Three more seconds after the success must not bring a second result from the finishing
        // page.
        run(3000)
        assertEquals(1, successes.size)
    }

    @Test
    fun severalCodesFreezeTheFrameUntilOneIsTapped() {
        scene(Code("left", 20, 220), Code("right", 260, 220))
        val page = open()
        assertTrue(runUntil(3000) { page.ivPic!!.drawable is BitmapDrawable })
        assertTrue(successes.isEmpty())

        // the frozen 480×640 frame fills the window; taps are in window pixels
        val sx = page.device_w / 480F
        val sy = page.device_h / 640F
        // Frame point (240, 60) lies above both codes, which start at y 220, so this tap must find
        // nothing; in a 960×1280 window it lands at (480, 120).
        tap(page.ivPic!!, 240 * sx, 60 * sy)
        assertEquals("未识别到二维码！", ShadowToast.getTextOfLatestToast())
        assertTrue(successes.isEmpty())

        // (360, 320) is the centre of the right code's square, x 260 to 460 and y 220 to 420.
        tap(page.ivPic!!, 360 * sx, 320 * sy)
        assertEquals("right", successes.single().ext.result)
    }

    @Test
    fun aFailedFrameDoesNotStopTheCamera() {
        scene(Code("hello", 140, 220))
        val page = open()
        val scanner = ReflectionHelpers.getField<BarcodeScanner>(page, "detector")
        var failed = false
        // Delegation keeps every other scanner call real; only the first process call fails, so a
        // later success shows that frames kept coming.
        ReflectionHelpers.setField(page, "detector", object : BarcodeScanner by scanner {
            override fun process(image: InputImage): Task<List<Barcode>> {
                if (failed) return scanner.process(image)
                failed = true
                return Tasks.forException(IllegalStateException("frame not processed"))
            }
        })
        assertTrue(runUntil(3000) { successes.isNotEmpty() })
    }

    @Test
    fun aReopenedPageScansWhileTheOldOneIsDestroyed() {
        scene(Code("hello", 140, 220))
        open()
        open()
        // The first page is destroyed while the second scans; exactly one success shows the
        // teardown neither stops the new page nor doubles the result.
        pages[0].pause().stop().destroy()
        assertTrue(runUntil(3000) { successes.isNotEmpty() })
        run(1000)
        assertEquals(1, successes.size)
    }

    @Test
    fun continuousScanPacesAndMutesResults() {
        scene(Code("again", 140, 220))
        open("""{"continuous":true,"continuousDelay":1000,"showToast":true,"showToastText":"读到了"}""")
        assertTrue(runUntil(3000) { successes.isNotEmpty() })
        assertEquals("读到了", ShadowToast.getTextOfLatestToast())
        // With continuousDelay 1000, no second result may come within 900 ms of the first, and one
        // must come by 1500.
        run(900)
        assertEquals(1, successes.size)
        run(600)
        assertEquals(2, successes.size)

        // true mutes results: the count is taken after 3 s for anything in flight, and 3 s more
        // must add none.
        setContinuousScanStatusByJs(true)
        run(3000)
        val muted = successes.size
        run(3000)
        assertEquals(muted, successes.size)

        setContinuousScanStatusByJs(false)
        assertTrue(runUntil(3000) { successes.size > muted })
    }

    @Test
    fun scanBoxReadsOnlyTheCodeInsideIt() {
        // The code spans y 0 to 180 at the top of the frame, away from the centred box.
        scene(Code("outside", 140, 0, 180, 180))
        open("""{"scanBox":true}""")
        run(3000)
        assertTrue(successes.isEmpty())
        closePages()

        scene(Code("inside", 140, 220))
        open("""{"scanBox":true,"styleFollowIos":true}""")
        assertTrue(runUntil(3000) { successes.isNotEmpty() })
        assertEquals("inside", successes[0].ext.result)
    }

    @Test
    fun nothingFoundClosesWithAnErrorAfterZoomingIn() {
        val page = open("""{"autoZoom":true}""")
        run(15000)
        assertTrue(errors.isEmpty())
        // The error must not come in the first 15 s, must come within 3 s after that, and the zoom
        // must be at 8 by then.
        assertTrue(runUntil(3000) { errors.isNotEmpty() })
        assertEquals("error", errors[0].errType)
        assertEquals("未识别到二维码！", errors[0].errMsg)
        assertTrue(page.isFinishing)
        val camera = ReflectionHelpers.getField<Camera>(page, "mCamera")
        assertEquals(8F, camera.cameraInfo.zoomState.value!!.zoomRatio)
    }

    @Test
    fun formatsValLimitsWhatIsRead() {
        scene(Code("qr", 140, 220))
        // 32 must leave the QR code unread, and the list with an unknown name and 256 must read
        // it, so an unknown name is expected not to fail the option.
        open("""{"formatsVal":"32"}""")
        run(3000)
        assertTrue(successes.isEmpty())
        closePages()

        open("""{"formatsVal":"noSuchFormat,256"}""")
        assertTrue(runUntil(3000) { successes.isNotEmpty() })
        assertEquals("qr", successes[0].ext.result)
    }
}
