package com.pribenia.mycarfleettrackercentar

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject

class CreateRequestCallback(
    private val activity: MainActivity,
    private val dialog: AlertDialog,
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        // The result may arrive off the main thread, so the toasts and the dialog are touched only
        // on the UI thread.
        activity.runOnUiThread {
            result.onSuccess {
                Toast.makeText(activity, "Zahtev je poslat. Rok za odgovor je 30 sekundi.", Toast.LENGTH_LONG).show()
                // The dialog is dismissed only on success; on failure it stays open with its
                // entry.
                dialog.dismiss(); activity.openRequests()
            }.onFailure {
                Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
