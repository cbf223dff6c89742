/*
 * Checks the scan page's controls: a picked album image, the back key and back icon, closeCamera,
 * tap to focus, the flashlight and the front lens. Zoom, torch and lens are read from the page's
 * private mCamera, so each control's effect on the camera is asserted directly.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector

import io.dcloud.uni_modules.xwq_mlkit_scan_code.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

import java.io.File

class PageControlsTest : ScanTestBase() {
    /**
     * Found by field name, so renaming mCamera breaks these tests at the lookup.
     */
    private fun camera(page: MyMlkitScanActivity) = ReflectionHelpers.getField<Camera>(page, "mCamera")

    @Test
    fun pickedPhotoIsRead() {
        val photo = scene(Code("from album", 140, 220))
        // Without camera.frame the preview shows no scene, so the code can only come from the file
        // that scene returned.
        System.clearProperty("camera.frame")
        val page = open()
        page.findViewById<View>(R.id.footer_asml).performClick()
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)

        val note = File.createTempFile("note", ".txt")
        note.deleteOnExit()
        note.writeText("not a picture")
        // A text file given as the picked image must be passed over with the page left open; the
        // real PNG after it must be read and must close the page.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(note)))
        run(1000)
        assertFalse(page.isFinishing)

        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(runUntil(1000) { successes.isNotEmpty() })
        assertEquals("from album", successes[0].ext.result)
        assertTrue(page.isFinishing)
    }

    @Test
    fun backKeyAndBackIconCancel() {
        val page = open()
        // Both exits count as cancel; the second page takes the count from 1 to 2.
        page.onBackPressed()
        assertEquals(1, cancels)
        assertTrue(page.isFinishing)
        closePages()

        val again = open()
        again.findViewById<View>(R.id.header_back).performClick()
        assertEquals(2, cancels)
        assertTrue(again.isFinishing)
    }

    @Test
    fun closeCameraClosesAnOpenPageOnly() {
        // With no page open, closeCamera must do nothing; with one open it must finish it without
        // a success, error or cancel.
        closeCameraByJs()
        val page = open()
        closeCameraByJs()
        assertTrue(page.isFinishing)
        assertTrue(successes.isEmpty() && errors.isEmpty() && cancels == 0)
    }

    @Test
    fun tapOnPreviewFocusesAndZooms() {
        val page = open()
        val overlay = page.findViewById<ScanOverlay>(R.id.overlay)
        tap(page.findViewById(R.id.camera_preview), 100F, 200F)
        // A tap on the preview is expected to leave the zoom at 1.1.
        assertEquals(1.1F, camera(page).cameraInfo.zoomState.value!!.zoomRatio, 0.001F)

        val drawn = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)
        overlay.draw(Canvas(drawn))
        // (160, 200) lies on the 60 px circle around the tap at (100, 200), so a non-zero pixel
        // shows the circle was painted.
        assertNotEquals(0, drawn.getPixel(160, 200))
    }

    @Test
    fun flashlightTogglesTheTorch() {
        val page = open("""{"lightOnText":"开","lightOffText":"关"}""")
        val text = page.findViewById<TextView>(R.id.text_flashlight)
        page.findViewById<View>(R.id.flashlight_wrap).performClick()
        assertEquals(1, camera(page).cameraInfo.torchState.value)
        // While the torch is on, the label shows lightOffText; once it is off, the label shows
        // lightOnText.
        assertEquals("关", text.text)
        page.findViewById<View>(R.id.flashlight_wrap).performClick()
        assertEquals(0, camera(page).cameraInfo.torchState.value)
        assertEquals("开", text.text)
    }

    @Test
    fun frontCameraTypeUsesTheFrontLens() {
        val page = open("""{"cameraType":"FRONT"}""")
        assertEquals(CameraSelector.LENS_FACING_FRONT, camera(page).cameraInfo.lensFacing)
        // the front lens has no flash, so the light control hides
        assertEquals(View.GONE, page.findViewById<View>(R.id.flashlight_wrap).visibility)
    }
}
