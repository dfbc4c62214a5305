package com.syberex

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val site = "https://www.videosite.example"
    private val trial = 72 * 3600000L
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("free_trial", Context.MODE_PRIVATE)

    /** Starts the app as the launcher does: the manifest's launch intent names the activity. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(intent.component, app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!.component)
        val type = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun webView(activity: MainActivity) =
        activity.requireViewById<ViewGroup>(R.id.webFrame).getChildAt(0) as WebView

    @Test
    fun startShowsSiteFullSizeInWebFrameAndPadsRootByInsets() {
        val activity = launch().get()
        assertEquals(R.style.Theme_SybeRex, shadowOf(activity).callGetThemeResId())
        val webView = webView(activity)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.layoutParams.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.layoutParams.height)
        assertTrue(activity.requireViewById<ViewGroup>(R.id.webFrame).getChildAt(1) is ProgressBar)
        assertEquals(site, shadowOf(webView).lastLoadedUrl)

        val root = activity.requireViewById<View>(R.id.main)
        ViewCompat.dispatchApplyWindowInsets(root, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build())
        assertEquals(listOf(1, 2, 3, 4), listOf(root.paddingLeft, root.paddingTop, root.paddingRight, root.paddingBottom))
    }

    @Test
    fun finishedPageGetsFocusScript() {
        val webView = webView(launch().get())
        shadowOf(webView).webViewClient.onPageFinished(webView, site)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("el.setAttribute('tabindex', '0')"))
    }

    @Test
    fun dpadKeyDownsGoToPageAndOtherKeysPass() {
        val webView = webView(launch().get())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(webView.isFocusable && webView.isFocusableInTouchMode)
        // The engine hands keys to the listener that MainActivity set.
        val listener = ReflectionHelpers.getField<View.OnKeyListener>(
            ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo"), "mOnKeyListener")
        fun press(action: Int, code: Int) = listener.onKey(webView, code, KeyEvent(action, code))

        assertFalse(press(ACTION_DOWN, KEYCODE_A))
        assertFalse(press(ACTION_UP, KEYCODE_DPAD_LEFT))
        assertNull(shadowOf(webView).lastEvaluatedJavascript)

        mapOf(KEYCODE_DPAD_LEFT to "ArrowLeft", KEYCODE_DPAD_RIGHT to "ArrowRight", KEYCODE_DPAD_UP to "ArrowUp",
            KEYCODE_DPAD_DOWN to "ArrowDown", KEYCODE_DPAD_CENTER to "Enter").forEach { (code, key) ->
            // Not consumed: the WebView's own handling moves focus, scrolls and opens links.
            assertFalse(press(ACTION_DOWN, code))
            assertEquals("document.activeElement.dispatchEvent(new KeyboardEvent('keydown', {key: '$key'}));",
                shadowOf(webView).lastEvaluatedJavascript)
        }
    }

    @Test
    fun backWalksHistoryThenClosesActivity() {
        val activity = launch().get()
        val webView = webView(activity)
        shadowOf(webView).pushEntryToHistory(site)
        shadowOf(webView).pushEntryToHistory("$site/next")

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun trialShowsNoDialogWithin72Hours() {
        val before = System.currentTimeMillis()
        launch()
        assertTrue(prefs.getLong("time", 0) >= before)
        assertNull(ShadowDialog.getLatestDialog())

        prefs.edit().putLong("time", System.currentTimeMillis() - trial + 60000).commit()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun trialAfter72HoursShowsContactDialogThatMailsAndCloses() {
        prefs.edit().putLong("time", System.currentTimeMillis() - trial).commit()
        val activity = launch().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Trial Version!", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertFalse(shadowOf(dialog).isCancelable)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("developer@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("SybeRex Trial Version", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webViewStateSurvivesRecreation() {
        val controller = launch()
        shadowOf(webView(controller.get())).pushEntryToHistory(site)
        shadowOf(webView(controller.get())).pushEntryToHistory("$site/next")
        controller.recreate()
        assertTrue(webView(controller.get()).canGoBack())
    }

    @Test
    fun webViewFollowsActivityLifeCycle() {
        val controller = launch()
        val webView = webView(controller.get())
        assertTrue(shadowOf(webView).wasOnResumeCalled())
        controller.pause()
        assertTrue(shadowOf(webView).wasOnPauseCalled())
        controller.stop().destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
