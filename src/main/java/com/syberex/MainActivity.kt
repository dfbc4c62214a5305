/*
 * Hosts one website full-screen in an AgentWeb-managed WebView and adapts it for navigation with a
 * remote control. onCreate builds the view, loads the site, injects a focus script after every
 * page load, and forwards D-pad presses to the page as keydown events once the WebView has been
 * posted to the UI thread. A first-run timestamp in preferences limits use: after 72 hours, a
 * dialog that cannot be cancelled offers an email chooser and then closes the activity. The
 * agentWeb field is set in onCreate, and the back, state and lifecycle callbacks all read it.
 */
package com.syberex

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient

class MainActivity : AppCompatActivity() {
    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException, so
     * every override relies on onCreate running first.
     */
    private lateinit var agentWeb: AgentWeb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        // enableEdgeToEdge lets content draw behind the system bars, so the root is padded by
        // their insets. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // The WebView is placed in webFrame at full size with AgentWeb's default progress
        // indicator. ready() must come before go(), which starts loading the URL.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById(R.id.webFrame),
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .setWebViewClient(object : WebViewClient() {
                // This runs after every finished load, including history navigation. The
                // [tabindex] selector also rewrites existing values, so an element with
                // tabindex="-1" becomes "0" and joins the focus order.
                override fun onPageFinished(view: WebView, url: String) {
                    // This script makes every interactive element focusable by the remote
                    val jsFixFocus = """
                        document.querySelectorAll('a, button, input, textarea, [tabindex]').forEach(function(el) {
                            el.setAttribute('tabindex', '0');
                        });
                    """.trimIndent()
                    agentWeb.webCreator.webView.evaluateJavascript(jsFixFocus, null)
                }
            })
            .createAgentWeb()
            .ready()
            .go("https://www.videosite.example")

        // The WebView takes focus so that the remote can navigate the page.
        agentWeb.webCreator.webView.post {
            val webView = agentWeb.webCreator.webView
            webView.isFocusable = true
            webView.isFocusableInTouchMode = true
            webView.requestFocus()

            // Passes TV Remote D-pad keys into the website as synthetic keydown events
            webView.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Only these five key codes map to a DOM key name; any other key gives null
                    // and is left alone. For example, DPAD_CENTER becomes "Enter".
                    val jsKey = when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> "ArrowLeft"
                        KeyEvent.KEYCODE_DPAD_RIGHT -> "ArrowRight"
                        KeyEvent.KEYCODE_DPAD_UP -> "ArrowUp"
                        KeyEvent.KEYCODE_DPAD_DOWN -> "ArrowDown"
                        KeyEvent.KEYCODE_DPAD_CENTER -> "Enter"
                        else -> null
                    }

                    // The key is not consumed: after the synthetic keydown the WebView still acts
                    // on it, so focus moves, the page scrolls and links open; other keys and
                    // ACTION_UP events go through default handling too.
                    if (jsKey != null) {
                        // The init object does not set bubbles: true, so the event does not
                        // bubble. Only listeners on the focused element itself, or capturing
                        // listeners on its ancestors, receive it.
                        val js = "document.activeElement.dispatchEvent(new KeyboardEvent('keydown', {key: '$jsKey'}));"
                        webView.evaluateJavascript(js, null)
                        return@setOnKeyListener false
                    }
                }
                false
            }
        }

        // This runs on every onCreate, including recreation after a configuration change, so the
        // trial check is repeated each time.
        freeTrial()

        // Back walks the WebView history; with no history it closes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val webView = agentWeb.webCreator.webView
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * The WebView's back/forward list is written into the same bundle before super saves the view
     * hierarchy.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        agentWeb.webCreator.webView.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        agentWeb.webCreator.webView.restoreState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun freeTrial() {
        val sharedPreferences = getSharedPreferences("free_trial", MODE_PRIVATE)
        var editor: SharedPreferences.Editor
        // A default of 0 means no start time has been stored yet, which is treated as the first
        // run.
        var time = sharedPreferences.getLong("time", 0)
        if (time == 0L) {
            editor = sharedPreferences.edit()
            editor.putLong("time", System.currentTimeMillis())
            editor.apply()
            // The time is read again, so the difference computed below is near zero and no dialog
            // appears on the first run.
            time = System.currentTimeMillis()
        }
        val current = System.currentTimeMillis()
        // 72 × 3,600,000 ms per hour = 259,200,000 ms.
        val timeInMili = 72 * 3600000L
        // With start time T, the dialog first appears at T + 259,200,000, where the difference
        // equals the limit. If the clock is set earlier than T, the difference is negative and no
        // dialog appears.
        if (current - time >= timeInMili) {
            AlertDialog.Builder(this)
                .setTitle("Trial Version!")
                .setMessage("This is trial version contact to developer for full version!")
                .setCancelable(false)
                .setPositiveButton("contact") { dialog, _ ->
                    dialog.dismiss()
                    // ACTION_SENDTO with a mailto: URI offers only apps that handle email.
                    // Recipient and subject are passed as extras, and the activity finishes after
                    // the chooser starts.
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("developer@mail.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.app_name)} Trial Version")
                    startActivity(Intent.createChooser(intent, "Send mail..."))
                    finish()
                }.show()
        }
    }

    /**
     * The WebView is paused before the activity pauses. On resume it is resumed after super, and
     * on destroy it is torn down after super.
     */
    override fun onPause() {
        agentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        agentWeb.webLifeCycle.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb.webLifeCycle.onDestroy()
    }
}
