/*
 * Drives the request flow from MainActivity's add button against the stub server, whose answer
 * time is Stub.ANSWER_SECONDS. newRequest opens the dialog, send fills in the body and confirms,
 * and showsNewest polls the first card of the list. requests() reads the server's list through
 * CenterApiClient and blocks the test thread on a latch. The server keeps requests between tests
 * in one JVM, so the timeout test first waits until none is pending.
 */
package com.pribenia.mycarfleettrackercentar

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    private fun MainActivity.newRequest(): AlertDialog {
        findViewById<FloatingActionButton>(R.id.addRequestFab).performClick()
        return Stub.waitForDialog("Novi zahtev")
    }

    private fun AlertDialog.send(body: String) {
        findViewById<EditText>(R.id.requestBody)!!.setText(body)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    // Waits, as the list refreshes, until the first (newest) request card shows this heading and body.
    private fun MainActivity.showsNewest(heading: String, body: String) {
        // line(i) is the text of the i-th TextView in the first card, or null while the list, the
        // card or that line does not exist yet.
        fun line(i: Int) = ((findViewById<LinearLayout>(R.id.requestsList)?.getChildAt(0) as? LinearLayout)?.getChildAt(i) as? TextView)?.text?.toString()
        // Each poll also moves the main looper's clock 500 ms ahead, so the list's timed refresh
        // runs between checks.
        Stub.waitFor("the request $heading") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); line(0) == heading && line(1) == body }
    }

    @Test
    fun newRequestIsSentAndListedAsPending() {
        val main = Stub.openMain()
        val dialog = main.newRequest()
        dialog.send("Vožnja od pijace do stanice")
        Stub.waitFor("the send") { !dialog.isShowing }
        assertEquals("Zahtev je poslat. Rok za odgovor je 30 sekundi.", ShadowToast.getTextOfLatestToast())
        // Sending switches MainActivity to the requests tab.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is RequestsFragment)
        main.showsNewest("1 · UE-101-AA · NA ČEKANJU", "Vožnja od pijace do stanice")
        // The summary is parsed for its two counts. The total must equal the number of cards, and
        // at least one request, this one, must be pending.
        val (pending, total) = Regex("(\\d+) na čekanju · (\\d+) ukupno").find(main.findViewById<TextView>(R.id.requestsSummary).text)!!.destructured
        assertEquals(total.toInt(), main.findViewById<LinearLayout>(R.id.requestsList).childCount)
        assertTrue(pending.toInt() >= 1)
    }

    @Test
    fun requestWithoutAnswerIsOfferedToAnotherVehicle() {
        val main = Stub.openMain()
        // Requests of earlier tests run out first, so that the prompt below is this one's.
        Stub.waitFor("no pending request") { Thread.sleep(200); requests(main).none { it.getString("status") == "pending" } }
        main.newRequest().send("Prevoz do aerodroma")
        main.showsNewest("1 · UE-101-AA · NA ČEKANJU", "Prevoz do aerodroma")
        val looper = shadowOf(Looper.getMainLooper())
        // Each poll moves the main looper's clock 3 seconds ahead, so the app's answer timer runs
        // out without waiting 30 real seconds.
        Stub.waitFor("the answer time to run out") { looper.idleFor(Duration.ofSeconds(3)); Stub.dialog("Nema odgovora u roku od 30 sekundi") != null }
        Stub.dialog("Nema odgovora u roku od 30 sekundi")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val offer = Stub.waitForDialog("Ponudi drugom vozilu")
        val vehicles = offer.findViewById<Spinner>(R.id.requestVehicle)!!.adapter
        // Only vehicle 2 is offered here; vehicle 1, which let the request run out, is not in the
        // list.
        assertEquals(listOf("2 · UE-102-BB · Jovan Ilić"), List(vehicles.count) { vehicles.getItem(it) })
        assertEquals("Prevoz do aerodroma", offer.findViewById<EditText>(R.id.requestBody)!!.text.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        main.showsNewest("2 · UE-102-BB · NA ČEKANJU", "Prevoz do aerodroma")
        val all = requests(main)
        // The newest request's reassignedFrom holds the original's id, and single requires exactly
        // one request with that id.
        val original = all.single { it.getLong("id") == all.first().getLong("reassignedFrom") }
        // The original keeps its body and device, and its recorded reason is timeout.
        assertEquals(listOf("Prevoz do aerodroma", "dev-101", "timeout"), listOf(original.getString("body"), original.getString("deviceId"), original.getString("responseReason")))
    }

    @Test
    fun blankBodyAndNoAvailableVehicleAreRefused() {
        val dialog = Stub.openMain().newRequest()
        dialog.send("  ")
        // A body of spaces is refused inside the dialog: the field gets an error and the dialog
        // stays open.
        assertEquals("Unesite opis zahteva", dialog.findViewById<EditText>(R.id.requestBody)!!.error)
        assertTrue(dialog.isShowing)
        // The cacak centre has no available vehicle with a signal, so the add button shows a toast
        // and opens no dialog.
        Stub.openMain("cacak").findViewById<FloatingActionButton>(R.id.addRequestFab).performClick()
        Stub.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Nema dostupnih vozila sa aktivnim signalom." }
    }

    private fun requests(main: MainActivity): List<JSONObject> {
        var list: List<JSONObject> = emptyList()
        val done = CountDownLatch(1)
        // getOrThrow rethrows a failed result inside the callback; the latch is then never counted
        // down and the assert below fails after 20 seconds.
        CenterApiClient.requests(main) { result -> val a = result.getOrThrow().getJSONArray("requests"); list = List(a.length()) { a.getJSONObject(it) }; done.countDown() }
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return list
    }
}
