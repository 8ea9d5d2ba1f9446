/*
 * Tests SetupActivity's sign-in form against the stub server, which is started before each test.
 * submit fills in the code, username and password and presses the button. opened returns the class
 * name of the next activity the application started, or null. One test checks what is saved after
 * a sign-in and that a signed-in centre skips the form. The other test walks the local input
 * checks and then a refusal from the server.
 */
package com.pribenia.mycarfleettrackercentar

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() = Stub.start()

    private fun SetupActivity.submit(code: String, user: String, password: String) {
        findViewById<EditText>(R.id.centerTenantCode).setText(code)
        findViewById<EditText>(R.id.centerUsername).setText(user)
        findViewById<EditText>(R.id.centerPassword).setText(password)
        findViewById<Button>(R.id.centerSetupButton).performClick()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only the starts made
     * since the previous call.
     */
    private fun opened() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun signsInAndOpensMain() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        // The code is entered as " Uzice " and saved as "uzice", trimmed and lower-cased.
        setup.submit(" Uzice ", Stub.USER, Stub.PASSWORD)
        Stub.waitFor("sign-in") { setup.isFinishing }
        assertEquals(MainActivity::class.java.name, opened())
        val saved = CenterPreferences(app)
        assertEquals(listOf("uzice", Stub.USER), listOf(saved.tenantCode, saved.username))
        assertTrue(saved.token.isNotBlank())
        // Once signed in, the setup screen opens the main screen at once.
        assertTrue(Robolectric.buildActivity(SetupActivity::class.java).setup().get().isFinishing)
        assertEquals(MainActivity::class.java.name, opened())
    }

    @Test
    fun wrongInputShowsItsMessage() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        val error = setup.findViewById<TextView>(R.id.centerSetupError)
        // These two inputs are refused before any request is sent, so their messages are checked
        // at once, without waiting.
        setup.submit("x", Stub.USER, Stub.PASSWORD)
        assertEquals("Unesite ispravnu šifru udruženja.", error.text.toString())
        setup.submit(Stub.CODE, Stub.USER, " ")
        assertEquals("Unesite korisničko ime i lozinku.", error.text.toString())
        // Only a wrong password reaches the server, whose refusal arrives later and must be
        // awaited.
        setup.submit(Stub.CODE, Stub.USER, "pogresna")
        Stub.waitFor("the server's refusal") { error.text.toString() == "Pogrešno korisničko ime ili lozinka." }
        assertEquals(View.VISIBLE, error.visibility)
        // After the refusal the button works again, nothing is saved and no screen is opened.
        assertTrue(setup.findViewById<Button>(R.id.centerSetupButton).isEnabled)
        assertFalse(CenterPreferences(app).configured)
        assertEquals(null, opened())
    }
}
