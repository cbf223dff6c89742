/*
 * Runs one scan and prints each callback argument. A plain activity with CAMERA granted serves as
 * the runtime's page, and the options are filled in before the three printers are attached. The
 * scan page Android was asked to start is then built and idled in 100 ms steps until it finishes
 * or 30 s pass, and is then paused, stopped and destroyed.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.Manifest
import android.app.Activity
import android.os.Looper

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The README's example, not part of the test run. It plays the host app's part and no more: the app's
 * page is handed to the runtime, openCameraByJs gets the options from -Dscan.options (JSON, each key
 * sets the option of that name), and each callback's argument is printed as JSON. The camera's scene
 * is the image named by -Dcamera.frame.
 */
@RunWith(RobolectricTestRunner::class)
class ScanExample {
    @Test
    fun scan() {
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(page)
        shadowOf(page.application).grantPermissions(Manifest.permission.CAMERA)

        val options = InitParamsTypeJSONObject()
        val given = JSON.parse(System.getProperty("scan.options") ?: "{}") as UTSJSONObject
        for (key in UTSJSONObject.keys(given)) options[key] = given[key]
        // Set after the copy, so success, error or cancel keys in the JSON cannot replace the
        // printers.
        options.success = printer("success")
        options.error = printer("error")
        options.cancel = printer("cancel")
        openCameraByJs(options)

        val looper = shadowOf(Looper.getMainLooper())
        // idle runs what openCameraByJs posted, so nextStartedActivity holds the scan intent on
        // the next line.
        looper.idle()
        val scan = Robolectric.buildActivity(MyMlkitScanActivity::class.java, shadowOf(page).nextStartedActivity).setup()
        var waited = 0
        // Bounded at 30000 ms of looper time when nothing is read.
        while (!scan.get().isFinishing && waited < 30000) {
            looper.idleFor(Duration.ofMillis(100))
            waited += 100
        }
        scan.pause().stop().destroy()
    }

    private fun printer(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println(name + ": " + JSON.stringify(args.firstOrNull()))
            return null
        }
    }
}
