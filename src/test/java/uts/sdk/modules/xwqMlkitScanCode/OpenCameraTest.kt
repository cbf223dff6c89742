/*
 * Checks how options reach the scan page and what stops it opening. The iOS layout lays the bottom
 * row out horizontally with a ScanOverlay, scanBox brings a BoxView, the texts and the album and
 * light controls follow their options, and fields that a later call leaves null keep earlier
 * values. A refused camera gives one cancel and no page; a scan activity the package manager does
 * not know gives a toast and no page.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.Manifest
import android.content.ComponentName
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import io.dcloud.uni_modules.xwq_mlkit_scan_code.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OpenCameraTest : ScanTestBase() {
    @Test
    fun opensEachLayoutWithItsTexts() {
        val ios = open("""{"styleFollowIos":true}""")
        assertEquals(LinearLayout.HORIZONTAL, (ios.findViewById<View>(R.id.bottom_content) as LinearLayout).orientation)
        assertTrue(ios.findViewById<View>(R.id.overlay) is ScanOverlay)
        closePages()

        val box = open("""{"scanBox":true}""")
        assertTrue(box.findViewById<View>(R.id.scan_box_wrap) is BoxView)
        closePages()

        val page = open("""{"markeTitle":"对准条码","photoText":"图库","lightOnText":"开灯","showPhotoAlbum":false}""")
        assertEquals(LinearLayout.VERTICAL, (page.findViewById<View>(R.id.bottom_content) as LinearLayout).orientation)
        assertEquals("对准条码", (page.findViewById<View>(R.id.footer_recognition) as TextView).text)
        assertEquals("图库", (page.findViewById<View>(R.id.text_asml) as TextView).text)
        assertEquals("开灯", (page.findViewById<View>(R.id.text_flashlight) as TextView).text)
        // showPhotoAlbum hides the album button's parent, not the button itself.
        assertEquals(View.GONE, (page.findViewById<View>(R.id.footer_asml).parent as View).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.flashlight_wrap).visibility)
        closePages()

        val dark = open("""{"showLamplight":false}""")
        assertEquals(View.GONE, dark.findViewById<View>(R.id.flashlight_wrap).visibility)
    }

    @Test
    fun laterCallKeepsOptionsItLeavesNull() {
        open("""{"markeTitle":"第一次","formatsVal":"32"}""")
        closePages()
        // Only callbacks are given, so every option field is null; the page still starts, and
        // defaultParams keeps the first call's markeTitle and formatsVal.
        openCamera(InitParamsType(success = {}, error = {}))
        run(0)
        val intent = shadowOf(host).nextStartedActivity
        assertNotNull(intent)
        assertEquals("第一次", defaultParams.markeTitle)
        assertEquals("32", defaultParams.formatsVal)
    }

    @Test
    fun refusedCameraCancelsOnceAndOpensNoPage() {
        shadowOf(host.application).denyPermissions(Manifest.permission.CAMERA)
        openByJs("{}")
        // 5 s gives any delayed callback time to fire; there must still be exactly one cancel.
        run(5000)
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals(1, cancels)
    }

    @Test
    fun undeclaredScanPageToastsAndOpensNothing() {
        // The shadow package manager forgets the scan activity, so it looks undeclared.
        shadowOf(host.packageManager).removeActivity(ComponentName(host, MyMlkitScanActivity::class.java))
        openByJs("{}")
        assertEquals("请打自定义基座后再运行", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
