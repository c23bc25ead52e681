package com.dortanix.themes.root.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.messenger.sms.grim.reaper.R

/**
 * Shows the terms of use, or the privacy policy when the "screen" extra is "privacy".
 */
class FAQActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        val text = if (intent.getStringExtra("screen") == "privacy") R.string.privacy_text else R.string.terms_text
        findViewById<TextView>(R.id.tvFaq).setText(text)
    }
}
