package com.tormeren.gameshell

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.diato.sgdrx.R
import org.robolectric.Shadows.shadowOf

/** Reads the task center as its user sees it, for the tests and the README's start. */
object TaskScreen {
    /** Runs the main looper until [condition] holds (network and coroutine work), for ten seconds at most. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The task rows shown, each as "name | reward | button". */
    fun rows(activity: Activity): List<String> {
        return taskRows(activity).map { row ->
            listOf(R.id.tv_task_name, R.id.tv_task_reward, R.id.btn_task_action)
                .joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    /** The action button of the row of task [name]. */
    fun button(activity: Activity, name: String): View {
        return taskRows(activity).first { it.findViewById<TextView>(R.id.tv_task_name).text == name }
            .findViewById(R.id.btn_task_action)
    }

    /** The list's rows as laid out, the task rows and then the row 刷新. */
    fun laidOutRows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rec_view)
        if (!list.isShown) return emptyList()
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 4000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun taskRows(activity: Activity): List<View> {
        return laidOutRows(activity).filter { it.findViewById<View>(R.id.tv_task_name) != null }
    }
}
