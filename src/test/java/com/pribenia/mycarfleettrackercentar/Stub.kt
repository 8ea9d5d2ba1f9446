package com.pribenia.mycarfleettrackercentar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.provider.Settings
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Starts stubs/fleet_server.py once per JVM and points the JVM's proxy and trust store at it.
object Stub {
    const val CODE = "uzice"
    const val USER = "dispecer"
    const val PASSWORD = "centar2026"
    /**
     * Passed to the server as --answer-seconds.
     */
    const val ANSWER_SECONDS = 5L

    fun start() {
        // A device has an ANDROID_ID, which the app sends as installationId; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // A set proxy port marks the server as already started in this JVM, so later calls only
        // set the device id.
        if (System.getProperty("https.proxyPort") != null) return
        // Port 0 lets the server pick a free port; it runs until its stdin closes, which happens
        // when the JVM exits.
        val process = ProcessBuilder("python3", "stubs/fleet_server.py", "--port", "0", "--dir", "target/stub",
            "--answer-seconds", ANSWER_SECONDS.toString(), "--until-stdin-closes")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // The first stdout line must be the READY line; null means the process ended before
        // printing it.
        val ready = process.inputStream.bufferedReader().readLine() ?: error("the stand-in server did not start")
        val (port, store) = Regex("READY port=(\\d+) truststore=(.+)").find(ready)!!.destructured
        // All https traffic of the JVM goes through the server as a proxy and trusts its
        // certificate.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", port)
        System.setProperty("javax.net.ssl.trustStore", File(store).absolutePath)
        // The store password and type must match the store the server writes.
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    // Signs the centre in through the app's own client, as SetupActivity does.
    fun signIn(code: String = CODE) {
        start()
        val context = RuntimeEnvironment.getApplication()
        val done = CountDownLatch(1)
        CenterApiClient.register(context, code, USER, PASSWORD) { result ->
            val data = result.getOrThrow()
            CenterPreferences(context).save(code, data.getString("token"), data.getJSONObject("user").getString("username"))
            done.countDown()
        }
        assertTrue(done.await(20, TimeUnit.SECONDS))
    }

    fun openMain(code: String = CODE): MainActivity {
        signIn(code)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The latest dialog with this title that is still showing.
     */
    fun dialog(title: String): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }

    fun waitForDialog(title: String): AlertDialog {
        waitFor("the dialog $title") { dialog(title) != null }
        return dialog(title)!!
    }

    // Taps the marker as a user does: the map is moved to it and drawn, then the tap lands on its icon.
    fun tap(map: MapView, marker: Marker) {
        map.controller.setCenter(marker.position)
        // Drawing once after moving the centre gives the projection the marker's current pixel
        // position.
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        val point = map.projection.toPixels(marker.position, null)
        // Five pixels above the position, so the tap lands on the icon rather than below it.
        assertTrue(marker.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x.toFloat(), point.y - 5f, 0), map))
    }

    // Runs the main looper until the condition holds, while the app's network calls answer.
    fun waitFor(what: String, condition: () -> Boolean) {
        // The same twenty-second limit the latches use elsewhere.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // A short sleep gives the network threads time to deliver their answers.
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
