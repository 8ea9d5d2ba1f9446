/*
 * Shows the activity_chronology layout and adds no behaviour beyond inflating it.
 */
package com.pribenia.mycarfleettrackercentar

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ChronologyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chronology)
    }
}
