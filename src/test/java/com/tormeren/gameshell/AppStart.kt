package com.tormeren.gameshell

import android.app.Activity
import android.widget.TextView
import com.diato.sgdrx.R
import com.dratetia.support.network.ApiFactory
import com.tormeren.gameshell.activity.BaseActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import taskserver.TaskServer
import java.io.File

/**
 * The README's start, not a test: the stub task server serves stubs/taskserver/tasks.json, then the
 * app starts as Android starts it (CustomApplication, then the launcher activity) in Robolectric, and
 * what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = TaskServer(File("stubs/taskserver/tasks.json"))
        System.setProperty(ApiFactory.BASE_URL_PROPERTY, server.url)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, launch).setup().get() as BaseActivity
        val noTask = activity.findViewById<TextView>(R.id.tv_no_task)
        TaskScreen.waitFor { TaskScreen.rows(activity).isNotEmpty() || noTask.isShown || ShadowToast.getLatestToast() != null }
        println(activity.toolbar.title)
        println(activity.findViewById<TextView>(R.id.tv_coupons).text)
        TaskScreen.rows(activity).forEach(::println)
        if (noTask.isShown) println(noTask.text)
        ShadowToast.getTextOfLatestToast()?.let(::println)
        server.stop()
    }
}
