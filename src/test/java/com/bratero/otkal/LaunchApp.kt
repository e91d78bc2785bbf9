package com.bratero.otkal

import android.app.Activity
import android.os.Looper
import android.view.View
import com.bratero.otkal.ui.activity.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): launches the manifest's launcher Activity with the App class under Robolectric against
 * the backend replacement, lets the main looper run, and prints what a person would see. Not part of the test suite.
 */
@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        Backend.start()
        // The person taps "allow" on the permission request.
        grantPermissions()
        println("==== first start")
        val first = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        show("splash", 1)
        show("after 3 s", 3)
        windows().last().findViewById<View>(R.id.tv_done)?.performClick()
        println("== tapped agree; started next: ${shadowOf(first).nextStartedActivity?.component?.className ?: "none"}")

        println("==== later start")
        val later = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        show("splash", 1)
        show("after 4 s", 4)
        val next = shadowOf(later).nextStartedActivity ?: return println("== started next: none")
        println("== started next: ${next.component?.className}")
        Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
        show("home", 2)
    }

    private fun show(moment: String, seconds: Int) {
        repeat(seconds * 10) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(100) }
        shadowOf(Looper.getMainLooper()).idle()
        println("== $moment")
        // The newest activity window and the popups above it: what is on screen.
        val all = windows()
        all.drop(maxOf(0, all.indexOfLast { it.javaClass.simpleName == "DecorView" }))
            .forEach { window ->
                println("-- window ${window.javaClass.simpleName}")
                texts(window).forEach { println("   ${it.replace('\n', ' ').take(160)}") }
            }
    }
}
