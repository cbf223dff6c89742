/*
 * Checks the type and ext fields of the success argument for each kind of content. One code at a
 * time is drawn into the camera scene, a page is opened and its first success is read. Email,
 * phone, URL and Wi-Fi fill their own field, EAN-13 numbers come back as ISBN or product, and the
 * toast-only kinds return their raw value in ext.result.
 */
package uts.sdk.modules.xwqMlkitScanCode

import com.google.zxing.BarcodeFormat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BarcodeTypesTest : ScanTestBase() {
    private fun read(code: Code): CallbackValType {
        scene(code)
        // Cleared after scene and before open, so successes[0] belongs to this code alone.
        successes.clear()
        open()
        // 3000 ms of looper time; a code that is never read fails here instead of at the index
        // below.
        assertTrue(runUntil(3000) { successes.isNotEmpty() })
        closePages()
        return successes[0]
    }

    @Test
    fun eachValueTypeGivesItsFields() {
        val email = read(Code("mailto:scan@example.com", 140, 220))
        assertEquals("email", email.type)
        assertEquals("scan@example.com", email.ext.email)

        val phone = read(Code("tel:10086", 140, 220))
        assertEquals("phone", phone.type)
        assertEquals("10086", phone.ext.phoneNumber)

        val url = read(Code("https://example.com/a", 140, 220))
        assertEquals("url", url.type)
        assertEquals("https://example.com/a", url.ext.url)

        val wifi = read(Code("WIFI:S:net;T:WPA;P:pw;;", 140, 220))
        assertEquals("wifi", wifi.type)
        assertEquals("net", wifi.ext.ssid)
        assertEquals("pw", wifi.ext.password)

        // The EAN-13 code is drawn 300×120, wider than tall, and still inside the 480×640 frame.
        val book = read(Code("9780201379624", 90, 260, 300, 120, BarcodeFormat.EAN_13))
        assertEquals("ISBN", book.type)
        assertEquals("9780201379624", book.ext.result)

        val product = read(Code("4006381333931", 90, 260, 300, 120, BarcodeFormat.EAN_13))
        assertEquals("product", product.type)
        assertEquals("4006381333931", product.ext.text)

        val text = read(Code("plain words", 140, 220))
        assertEquals("text", text.type)
        assertEquals("plain words", text.ext.result)

        // these types show a toast and answer with the raw value
        val licence = "@\n\u001e\rANSI 636000090002DL00410278ZV03190008DLDCSLI"
        for ((raw, type) in listOf("MECARD:N:Li Lei;TEL:10086;;" to "contact", "SMSTO:10086:hi" to "sms",
                "BEGIN:VEVENT\nSUMMARY:meet\nDTSTART:20261215T100000Z\nEND:VEVENT" to "calendar",
                "geo:39.9,116.4" to "geo")) {
            val read = read(Code(raw, 140, 220))
            assertEquals(type, read.type)
            assertEquals(raw, read.ext.result)
        }
        assertEquals("driverLicense", read(Code(licence, 90, 260, 300, 120, BarcodeFormat.PDF_417)).type)
    }
}
