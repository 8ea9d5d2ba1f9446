/*
 * Launches the app from its launcher intent, lets the splash hand over, and prints the splash and
 * then the screen it opened. Each screen is printed depth first from its content view, two more
 * spaces of indent per level.
 */
package com.pribenia.mycarfleettrackercentar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Starts the app as a user does (the launcher intent, under Robolectric, against stubs/) and prints
// each screen it shows: mvn -q test -Dtest=AppStart
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Stub.start()
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        show(splash)
        // Moves the main looper's clock 900 ms ahead, the same wait StartTest uses, so the
        // splash's delayed start of the next screen has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        val next = shadowOf(app).nextStartedActivity
        show(Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get())
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView.findViewById(android.R.id.content), "")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // A view without an id has View.NO_ID (-1) and prints no name; an id with no resource
        // entry makes the lookup throw and also prints none.
        val id = if (view.id > 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        // An empty TextView prints its hint instead, so an empty field shows what it asks for.
        val text = (view as? TextView)?.let { " \"${it.text.ifEmpty { it.hint ?: "" }}\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
