package com.pribenia.mycarfleettrackercentar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SetupActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CenterPreferences(this).configured) { openMain(); return }
        setContentView(R.layout.activity_setup)
        findViewById<Button>(R.id.centerSetupButton).setOnClickListener { register() }
    }

    private fun register() {
        val tenant = findViewById<EditText>(R.id.centerTenantCode).text.toString().trim().lowercase()
        val username = findViewById<EditText>(R.id.centerUsername).text.toString().trim()
        val password = findViewById<EditText>(R.id.centerPassword).text.toString()
        val error = findViewById<TextView>(R.id.centerSetupError)
        val progress = findViewById<ProgressBar>(R.id.centerSetupProgress)
        val button = findViewById<Button>(R.id.centerSetupButton)
        error.visibility = View.GONE
        if (!Regex("^[a-z0-9][a-z0-9-]{1,30}$").matches(tenant)) { error.text = "Unesite ispravnu šifru udruženja."; error.visibility = View.VISIBLE; return }
        if (username.isBlank() || password.isBlank()) { error.text = "Unesite korisničko ime i lozinku."; error.visibility = View.VISIBLE; return }
        progress.visibility = View.VISIBLE; button.isEnabled = false
        CenterApiClient.register(this, tenant, username, password) { result ->
            runOnUiThread {
                progress.visibility = View.GONE; button.isEnabled = true
                result.onSuccess { data ->
                    val user = data.getJSONObject("user")
                    CenterPreferences(this).save(tenant, data.getString("token"), user.getString("username"))
                    openMain()
                }.onFailure { error.text = it.message ?: "Prijava nije uspela."; error.visibility = View.VISIBLE }
            }
        }
    }

    private fun openMain() { startActivity(Intent(this, MainActivity::class.java)); finish() }
}
