/*
 * Tests MainActivity's update offer. After a sign-in the server offers version 3.0, and accepting
 * it gives a request to the device's DownloadManager, which ShadowDownloadManager records.
 * acceptOffer plays the user, and download also plays the finished download: it writes the file,
 * marks the request done and confirms the ready dialog. Through the shadow package manager, the
 * tests set the signatures of the installed app and the downloaded archive and register an
 * installer. They check that an APK with another key is refused, the install intent, a screen
 * closed during the download, and that no offer is made for a current version.
 */
package com.pribenia.mycarfleettrackercentar

import android.app.DownloadManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val packages = shadowOf(app.packageManager)

    /**
     * SigningInfo whose only signature is made from the given key; Signature(String) takes the key
     * as hex text.
     */
    private fun signedBy(key: String) = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(key))) }

    // Accepts the offer of version 3.0 and returns the download that the device's DownloadManager was given.
    private fun acceptOffer(main: MainActivity, permissionGiven: () -> Unit = {}): ShadowDownloadManager.ShadowRequest {
        Stub.waitForDialog("Nova verzija 3.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // permissionGiven runs between the click and the toast check, so a test can grant the
        // install permission at that point.
        permissionGiven()
        assertEquals("Preuzimanje je počelo.", ShadowToast.getTextOfLatestToast())
        val downloads = shadowOf(main.getSystemService(DownloadManager::class.java))
        // Download ids are tried from 100 down to 0 and the first recorded one is used; with ids 1
        // and 2 recorded, 2 is taken.
        val request = shadowOf((100L downTo 0L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals("https://uzice.fleethost.example/downloads/gps-centar-3.0.apk", request.uri.toString())
        return request
    }

    // Accepts the offer; the device's DownloadManager writes the file and reports it done.
    private fun download(main: MainActivity, permissionGiven: () -> Unit = {}): File {
        val request = acceptOffer(main, permissionGiven)
        // The file is written where the app reads the finished download, in its external downloads
        // directory.
        val apk = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gps-centar-update.apk").apply { writeText("apk") }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // One second of main-looper time lets the app react to the finished download and show the
        // ready dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Stub.dialog("Ažuriranje je spremno")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return apk
    }

    @Test
    fun newerVersionIsDownloadedCheckedAndInstalled() {
        Stub.signIn()
        // The installed app is signed with 0a0b and the downloaded archive with 0c0d, so the keys
        // differ.
        packages.getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy("0a0b")
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gps-centar-update.apk").absolutePath
        packages.setPackageArchiveInfo(apk, PackageInfo().apply { packageName = app.packageName; signingInfo = signedBy("0c0d") })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        download(controller.get()) {
            // Without the install permission the app opens the unknown-sources settings. The test
            // grants the permission and pauses and resumes the activity, as on return from
            // settings.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(controller.get()).nextStartedActivity.action)
            packages.setCanRequestPackageInstalls(true)
            controller.pause().resume()
        }
        assertEquals("Preuzeti APK nije potpisan ključem ove aplikacije.", ShadowToast.getTextOfLatestToast())
        // After the signature refusal no installer is started.
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // The archive now has the installed app's key.
        packages.setPackageArchiveInfo(apk, PackageInfo().apply { packageName = app.packageName; signingInfo = signedBy("0a0b") })
        // The device's package installer.
        val installerActivity = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        packages.addActivityIfNotPresent(installerActivity)
        // The install intent needs an activity to resolve to: ACTION_INSTALL_PACKAGE, the default
        // category and a content URI.
        packages.addIntentFilterForActivity(installerActivity, IntentFilter(Intent.ACTION_INSTALL_PACKAGE).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content") })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        download(main)
        val installer = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.action)
        // The APK is passed to the installer as a content URI from the app's FileProvider, not as
        // a file path.
        assertEquals("content://com.pribenia.mycarfleettrackercentar.fileprovider/updates/gps-centar-update.apk", installer.data.toString())
    }

    @Test
    fun aScreenClosedDuringTheDownloadStopsFollowingIt() {
        Stub.signIn()
        packages.setCanRequestPackageInstalls(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val request = acceptOffer(controller.get())
        // The activity is destroyed before the download ends. Two seconds of looper time then pass
        // without any ready dialog appearing.
        controller.pause().stop().destroy()
        File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gps-centar-update.apk").writeText("apk")
        request.status = DownloadManager.STATUS_SUCCESSFUL
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(Stub.dialog("Ažuriranje je spremno"))
    }

    @Test
    fun noOfferWhenTheInstalledVersionIsCurrent() {
        Stub.signIn()
        // With the installed version code set to 12, the offer of 3.0 is not made.
        packages.getInternalMutablePackageInfo(app.packageName).longVersionCode = 12
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val end = System.currentTimeMillis() + 2_000
        // The condition reads the wall clock, so this waits two seconds while running the main
        // looper, giving the version check time to answer.
        Stub.waitFor("two seconds") { System.currentTimeMillis() > end }
        assertNull(Stub.dialog("Nova verzija 3.0"))
    }
}
