/*
 * Main screen of the fleet centre app, which hosts the bottom-navigation fragments, keeps the
 * latest vehicle list from CenterApiClient and opens the dialog for sending a request to a
 * vehicle. It also runs a self-update chain: onResume calls checkForUpdate once, a newer
 * versionCode leads to beginUpdate, which downloads through DownloadManager, then to pollDownload,
 * showInstallDialog and installUpdate. When install permission is missing, the URL or APK path is
 * parked in a pending field and the chain resumes in onResume after the user returns from
 * settings. All update callbacks are posted on updateHandler, which onDestroy clears.
 */
package com.pribenia.mycarfleettrackercentar

import android.app.DownloadManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File

class MainActivity : AppCompatActivity() {
    /**
     * Replaced as a whole by loadVehicles on each successful fetch; showRequestDialog only reads
     * it after a fresh load.
     */
    private var vehicles: List<FleetVehicle> = emptyList()
    /**
     * A plain field, so it is false again in every new activity instance and a recreated activity
     * checks once more.
     */
    private var updateChecked = false
    /**
     * Set only while install permission is missing; onResume clears and consumes it once the
     * permission is granted.
     */
    private var pendingUpdateUrl: String? = null
    private var pendingApkPath: String? = null
    /**
     * Main-looper handler that carries the one-second download poll, so status checks and dialogs
     * run on the UI thread.
     */
    private val updateHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An unconfigured centre ends the activity before any layout, navigation or network call
        // is set up.
        if (!CenterPreferences(this).configured) { finish(); return }
        setContentView(R.layout.activity_main)
        val nav = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        nav.setOnItemSelectedListener {
            // Returning false for an unknown item tells BottomNavigationView to keep the current
            // selection.
            show(when (it.itemId) { R.id.nav_live -> LiveFragment(); R.id.nav_devices -> DevicesFragment(); R.id.nav_history -> HistoryFragment(); R.id.nav_requests -> RequestsFragment(); else -> return@setOnItemSelectedListener false })
        }
        findViewById<FloatingActionButton>(R.id.addRequestFab).setOnClickListener { showRequestDialog() }
        // Only on a fresh start; setting the id fires the listener above, while after recreation
        // the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) nav.selectedItemId = R.id.nav_live
        loadVehicles()
    }

    override fun onResume() {
        super.onResume()
        // The APK path is checked before the URL, and each is cleared before use, so a finished
        // download is offered before any new one starts and neither runs twice; the return also
        // skips the update check.
        if (packageManager.canRequestPackageInstalls()) {
            pendingApkPath?.let { pendingApkPath = null; showInstallDialog(File(it)); return }
            pendingUpdateUrl?.let { pendingUpdateUrl = null; beginUpdate(it); return }
        }
        if (!updateChecked) { updateChecked = true; checkForUpdate() }
    }

    /**
     * Drops any queued poll so the runnable cannot show toasts or dialogs after destruction.
     */
    override fun onDestroy() { updateHandler.removeCallbacksAndMessages(null); super.onDestroy() }

    override fun onCreateOptionsMenu(menu: Menu) = true.also { menuInflater.inflate(R.menu.main_menu, menu) }
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) { R.id.menu_home -> show(HomeFragment()); R.id.menu_history -> true.also { startActivity(Intent(this, ChronologyActivity::class.java)) }; else -> super.onOptionsItemSelected(item) }

    /**
     * Replaces without addToBackStack, so Back leaves the activity rather than returning to an
     * earlier tab.
     */
    private fun show(fragment: Fragment) = true.also { supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit() }
    /**
     * Goes through the navigation listener, so the result is the same as tapping the Requests tab.
     */
    fun openRequests() { findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_requests }

    /**
     * The callback is moved to the UI thread. `after` runs only on success; on failure only the
     * error message is toasted, so a caller waiting on `after` does nothing more.
     */
    fun loadVehicles(after: (() -> Unit)? = null) = CenterApiClient.vehicles(this) { result -> runOnUiThread {
        if (result.isSuccess) {
            val array = result.getOrThrow().getJSONArray("vehicles")
            vehicles = List(array.length()) { FleetVehicle.fromJson(array.getJSONObject(it)) }
            after?.invoke()
        }
        result.exceptionOrNull()?.let { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }
    } }

    fun showRequestDialogForVehicle(vehicle: FleetVehicle) {
        // Only an active, online vehicle is accepted; it becomes the preselected spinner entry.
        if (vehicle.active && vehicle.online) showRequestDialog(preferredDeviceId = vehicle.deviceId)
        else Toast.makeText(this, "Vozilo trenutno nije dostupno.", Toast.LENGTH_LONG).show()
    }

    /**
     * Runs in two passes: the first call reloads vehicles and calls itself again with refreshed =
     * true, so the spinner never lists stale vehicles. A non-null reassignedFrom changes the title
     * and is passed on to createRequest.
     */
    fun showRequestDialog(prefill: String = "", reassignedFrom: Long? = null, excludeDevice: String? = null, preferredDeviceId: String? = null, refreshed: Boolean = false) {
        if (!refreshed) {
            loadVehicles { showRequestDialog(prefill, reassignedFrom, excludeDevice, preferredDeviceId, true) }
            return
        }
        // excludeDevice drops one device, e.g. the vehicle a reassigned request came from.
        val target = vehicles.filter { it.active && it.online && it.deviceId != excludeDevice }
        if (target.isEmpty()) { Toast.makeText(this, "Nema dostupnih vozila sa aktivnim signalom.", Toast.LENGTH_LONG).show(); return }
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_new_request, null)
        dialogView.findViewById<Spinner>(R.id.requestVehicle).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, target.map { it.label })
        dialogView.findViewById<EditText>(R.id.requestBody).setText(prefill)
        // Yields -1 when preferredDeviceId is null or not among targets, leaving the spinner on
        // its first entry.
        val preferredIndex = target.indexOfFirst { it.deviceId == preferredDeviceId }
        if (preferredIndex >= 0) dialogView.findViewById<Spinner>(R.id.requestVehicle).setSelection(preferredIndex)
        val dialog = AlertDialog.Builder(this).setTitle(if (reassignedFrom == null) "Novi zahtev" else "Ponudi drugom vozilu").setView(dialogView).setNegativeButton("Otkaži", null).setPositiveButton("Pošalji", null).create()
        // The positive button's listener is replaced after show, so a click no longer dismisses
        // the dialog by itself; a blank body keeps it open with an error, and the dialog is handed
        // to CreateRequestCallback.
        dialog.setOnShowListener { dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val body = dialogView.findViewById<EditText>(R.id.requestBody).text.toString().trim()
            if (body.isBlank()) { dialogView.findViewById<EditText>(R.id.requestBody).error = "Unesite opis zahteva"; return@setOnClickListener }
            // The spinner adapter was built from target in the same order, so its position indexes
            // target directly.
            CenterApiClient.createRequest(this, target[dialogView.findViewById<Spinner>(R.id.requestVehicle).selectedItemPosition].deviceId, "Novi zahtev", body, reassignedFrom, CreateRequestCallback(this, dialog))
        } }
        dialog.show()
    }

    /**
     * A failed version call is ignored without a message.
     */
    private fun checkForUpdate() = CenterApiClient.version(this) { result -> if (result.isSuccess) {
        val data = result.getOrThrow(); val current = packageManager.getPackageInfo(packageName, 0).longVersionCode
        // optLong gives 0 when versionCode is absent, so no dialog appears; e.g. server 12 against
        // installed 11 shows it.
        if (data.optLong("versionCode") > current) runOnUiThread {
            AlertDialog.Builder(this).setTitle("Nova verzija ${data.optString("versionName")}").setMessage("Dostupno je ažuriranje Centar aplikacije.").setPositiveButton("Preuzmi i instaliraj") { _, _ -> beginUpdate(data.getString("apkUrl")) }.setNegativeButton("Kasnije", null).create().also(::styleDialogButtons).show()
        }
    } }

    private fun beginUpdate(url: String) {
        // Parks the URL; onResume restarts beginUpdate when the user returns with permission
        // granted.
        if (!packageManager.canRequestPackageInstalls()) { pendingUpdateUrl = url; requestInstallPermission(); return }
        val directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: run { Toast.makeText(this, "Memorija za ažuriranje nije dostupna.", Toast.LENGTH_LONG).show(); return }
        // apkFile is the same path the download is sent to below, so the old copy is removed first
        // and later steps can find the new file under the fixed name.
        val apkFile = File(directory, UPDATE_FILE_NAME); if (apkFile.exists() && !apkFile.delete()) { Toast.makeText(this, "Staro ažuriranje nije moguće zameniti.", Toast.LENGTH_LONG).show(); return }
        val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.enqueue(DownloadManager.Request(Uri.parse(url)).setTitle("GPS Centar ažuriranje").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setMimeType(APK_MIME_TYPE).setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, UPDATE_FILE_NAME))
        Toast.makeText(this, "Preuzimanje je počelo.", Toast.LENGTH_SHORT).show(); pollDownload(manager, id, apkFile)
    }
    // Checks the download status every second until it succeeds or fails, or the activity is destroyed.
    private fun pollDownload(manager: DownloadManager, id: Long, apkFile: File) = updateHandler.postDelayed(object : Runnable { override fun run() { manager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
        if (!cursor.moveToFirst()) Toast.makeText(this@MainActivity, "Ažuriranje nije pronađeno.", Toast.LENGTH_LONG).show()
        else when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
            // Success and failure do not repost the runnable, so polling stops; pending or running
            // states poll again after a second.
            DownloadManager.STATUS_SUCCESSFUL -> showInstallDialog(apkFile)
            DownloadManager.STATUS_FAILED -> Toast.makeText(this@MainActivity, "Ažuriranje nije preuzeto.", Toast.LENGTH_LONG).show()
            else -> updateHandler.postDelayed(this, 1_000L)
        }
    } } }, 1_000L)

    private fun showInstallDialog(apkFile: File) {
        // Guards the resumed pendingApkPath case, where the file may have been removed meanwhile.
        if (!apkFile.isFile) { Toast.makeText(this, "APK fajl nije pronađen.", Toast.LENGTH_LONG).show(); return }
        AlertDialog.Builder(this).setTitle("Ažuriranje je spremno").setMessage("Preuzimanje je završeno. Instalirajte novu verziju preko postojeće aplikacije; podešavanja ostaju sačuvana.").setPositiveButton("Instaliraj sada") { _, _ -> installUpdate(apkFile) }.setNegativeButton("Kasnije", null).create().also(::styleDialogButtons).show()
    }

    private fun installUpdate(apkFile: File) {
        // Parks the path for onResume, which reopens the install dialog after permission is
        // granted.
        if (!packageManager.canRequestPackageInstalls()) { pendingApkPath = apkFile.absolutePath; requestInstallPermission(); return }
        if (!isSignedLikeThisApp(apkFile)) { Toast.makeText(this, "Preuzeti APK nije potpisan ključem ove aplikacije.", Toast.LENGTH_LONG).show(); return }
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).setData(uri)
        // Setting clipData lets the read-grant flag apply to the content URI.
        intent.clipData = ClipData.newRawUri("GPS Centar ažuriranje", uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Also grants read access explicitly to every activity that can handle the install intent.
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).forEach { grantUriPermission(it.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        // Checking resolution first avoids ActivityNotFoundException when no installer handles the
        // intent.
        if (intent.resolveActivity(packageManager) == null) Toast.makeText(this, "Sistemski instalater nije dostupan.", Toast.LENGTH_LONG).show() else startActivity(intent)
    }

    // The downloaded package must have this app's package name and be signed by the key of the installed app.
    private fun isSignedLikeThisApp(apkFile: File): Boolean {
        // Null when the file cannot be parsed as a package, which counts as a mismatch.
        val archive = packageManager.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES) ?: return false
        if (archive.packageName != packageName) return false
        val downloaded = archive.signingInfo ?: return false
        val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo ?: return false
        // With several signers the sets must be equal; with one signer, any installed signer found
        // in the downloaded certificate history passes, so an APK signed with a rotated key whose
        // history holds the old key is accepted.
        return if (downloaded.hasMultipleSigners()) downloaded.apkContentsSigners.toSet() == installed.apkContentsSigners.toSet()
        else installed.apkContentsSigners.any { it in downloaded.signingCertificateHistory }
    }

    /**
     * The package URI opens the setting for this app; onResume resumes the parked step afterwards.
     */
    private fun requestInstallPermission() { Toast.makeText(this, "Uključite dozvolu ‘Dozvoli iz ovog izvora’. Ažuriranje će se zatim nastaviti.", Toast.LENGTH_LONG).show(); startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))) }

    /**
     * Buttons exist only once the dialog is shown, hence the show listener; it replaces any
     * earlier show listener on the same dialog.
     */
    private fun styleDialogButtons(dialog: AlertDialog) = dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply { visibility = View.VISIBLE; setTextColor(Color.rgb(216, 120, 36)) }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply { visibility = View.VISIBLE; setTextColor(Color.rgb(82, 101, 119)) }
    }

    companion object {
        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
        /**
         * Used both as the DownloadManager destination name and for the File that later steps
         * check, so both always point to one path.
         */
        private const val UPDATE_FILE_NAME = "gps-centar-update.apk"
    }
}
