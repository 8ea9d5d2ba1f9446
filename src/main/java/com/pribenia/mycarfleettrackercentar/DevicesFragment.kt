/*
 * Lists fleet vehicles as cards that are rebuilt from the server every 10 seconds while the
 * fragment is resumed. A main-thread Handler reposts the refresh runnable after each load.
 * onResume starts this loop and onPause removes it, so no polling runs while the fragment is
 * paused. Each successful load replaces all cards with the latest list, and tapping a card opens
 * the dialer for that vehicle's phone.
 */
package com.pribenia.mycarfleettrackercentar

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class DevicesFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run starts an asynchronous load and then schedules itself again 10000 ms later.
     */
    private val refresh = object : Runnable { override fun run() { load(); handler.postDelayed(this, 10000) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_devices, container, false)

    /**
     * Posting the runnable, rather than calling it, runs the first load on the next main-loop
     * pass.
     */
    override fun onResume() { super.onResume(); handler.post(refresh) }
    /**
     * Removing callbacks stops future runs, but a request already in flight can still deliver its
     * reply.
     */
    override fun onPause() { handler.removeCallbacks(refresh); super.onPause() }

    private fun load() {
        CenterApiClient.vehicles(requireContext()) { result ->
            activity?.runOnUiThread {
                result.onSuccess { json ->
                    val list = view?.findViewById<LinearLayout>(R.id.devicesList) ?: return@onSuccess
                    // Old cards are cleared first so that each refresh does not add duplicates.
                    list.removeAllViews()
                    val items = json.getJSONArray("vehicles")
                    for (i in 0 until items.length()) list.addView(card(FleetVehicle.fromJson(items.getJSONObject(i))))
                    view?.findViewById<TextView>(R.id.devicesCount)?.text = "${items.length()} registrovanih uređaja"
                }
            }
        }
    }

    private fun card(v: FleetVehicle): View = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(34, 26, 34, 26)
        // The border is green when the vehicle is online and light gray otherwise. Padding and
        // stroke are raw pixels, not dp.
        background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 10f; setStroke(2, if (v.online) Color.rgb(47,118,86) else Color.LTGRAY) }
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { setMargins(0, 0, 0, 20) }
        addView(cardText("${v.vehicleNumber} · ${v.registration}", 18f, Color.rgb(23,50,77), bold = true))
        addView(cardText("${v.fullName}  •  ${v.brand} ${v.model}", 15f, Color.DKGRAY))
        addView(cardText("${if (v.online) "● ONLINE" else "○ OFFLINE"}  •  ${if (v.active) "Aktivan" else "Pauziran"}", 13f, if (v.online) Color.rgb(47,118,86) else Color.GRAY, bold=true))
        addView(cardText("Telefon: ${v.phone}  •  Boja: ${v.vehicleColor}", 13f, Color.GRAY))
        // A tap does nothing without a phone number. ACTION_DIAL only pre-fills the dialer and
        // places no call.
        setOnClickListener { if (v.phone.isNotBlank()) startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${v.phone}"))) }
    }

    private fun cardText(value: String, size: Float, color: Int, bold: Boolean = false) = TextView(requireContext()).apply {
        // Passing the current typeface keeps its font family when switching it to bold.
        text = value; textSize = size; setTextColor(color); if (bold) setTypeface(typeface, Typeface.BOLD); setPadding(0,3,0,3)
    }
}
