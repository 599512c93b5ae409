/*
 * Drives the task center in Robolectric against local TaskServer instances. serve starts a server
 * and points the base URL property at it, and ApiFactory reads that property each time it creates
 * a service, so a second serve redirects later requests. Rows are compared as "name | reward |
 * button" strings read through TaskScreen. tearDown stops every server and unregisters from
 * EventBus.
 */
package com.tormeren.gameshell.ui.taskcenter

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.diato.sgdrx.R
import com.dratetia.support.network.ApiFactory
import com.tormeren.gameshell.TaskScreen.button
import com.tormeren.gameshell.TaskScreen.laidOutRows
import com.tormeren.gameshell.TaskScreen.rows
import com.tormeren.gameshell.TaskScreen.waitFor
import com.tormeren.gameshell.analytics.EventTracker
import com.tormeren.gameshell.event.RewardEvent
import com.tormeren.gameshell.event.TaskUpdateEvent
import com.tormeren.gameshell.widget.reward.RedPkgNumberView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import taskserver.TaskServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTaskActivityTest {
    /**
     * Every server started in a test, kept so tearDown can stop the replaced ones as well.
     */
    private val servers = ArrayList<TaskServer>()
    /**
     * Events received by the subscriber methods, in posting order. It fills only in the test that
     * registers this class.
     */
    private val posted = ArrayList<Any>()

    /**
     * Rows expected from the shipped data file, in order, showing the button word each status
     * gives.
     */
    private val served = listOf(
        "试玩 星空消消乐 | 奖励 2 红包券 | 去完成",
        "试玩 极速赛车 | 奖励 3 红包券 | 去完成",
        "试玩 农场物语 | 奖励 4 红包券 | 领取奖励",
        "试玩 水果大师 | 奖励 2 红包券 | 领取奖励",
        "试玩 深海探险 | 奖励 1 红包券 | 重新开始",
        "试玩 城市建造 | 奖励 2 红包券 | 重新开始"
    )
    /**
     * One-task payload to switch to, so a reload shows as the rows becoming otherRows.
     */
    private val other = """{"coupons": 1, "list": [{"id": "o1", "name": "试玩 其他", "reward": 1, "followTaskStatus": "DOING"}]}"""
    private val otherRows = listOf("试玩 其他 | 奖励 1 红包券 | 去完成")

    /** Starts a task server on [json] (default: the shipped data file) and points the app at it. */
    private fun serve(json: String? = null): TaskServer {
        // TaskServer reads only from a file, so inline JSON goes to a temp file that is removed
        // when the JVM exits.
        val file = json?.let { File.createTempFile("tasks", ".json").apply { writeText(it); deleteOnExit() } }
        val server = TaskServer(file ?: File("stubs/taskserver/tasks.json"))
        servers += server
        System.setProperty(ApiFactory.BASE_URL_PROPERTY, server.url)
        return server
    }

    private fun open(): ActivityController<DownloadTaskActivity> {
        return Robolectric.buildActivity(DownloadTaskActivity::class.java).setup()
    }

    private fun openLoaded(): DownloadTaskActivity {
        val activity = open().get()
        // Returns only once all six served rows are shown.
        waitFor { rows(activity) == served }
        return activity
    }

    /** Taps the button of the DOING task [name] and returns the step dialog that opens. */
    private fun openStepDialog(activity: DownloadTaskActivity, name: String): DownloadStepDialog {
        button(activity, name).performClick()
        // Runs pending main-thread work so the dialog transaction commits before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("DownloadStepDialog") as DownloadStepDialog
    }

    /**
     * EventTracker logs each event as "id label" under its tag, so the tests read events from
     * ShadowLog.
     */
    private fun events() = ShadowLog.getLogsForTag(EventTracker.TAG).map { it.msg }

    private fun coupons(activity: DownloadTaskActivity) = activity.findViewById<TextView>(R.id.tv_coupons).text.toString()

    /**
     * EventBus delivers to these only while this class is registered.
     */
    @Subscribe
    fun onReward(event: RewardEvent) {
        posted += event
    }

    @Subscribe
    fun onTaskUpdate(event: TaskUpdateEvent) {
        posted += event
    }

    @After
    fun tearDown() {
        servers.forEach { it.stop() }
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun opensWithTitleCouponCounterAndEvent() {
        serve()
        val activity = open().get()
        assertEquals("任务中心", activity.toolbar.title)
        val release = activity.findViewById<View>(R.id.iv_release)
        // The release button must sit inside RedPkgNumberView, which in turn must be a child of
        // the toolbar.
        assertTrue(release.parent is RedPkgNumberView && release.parent.parent === activity.toolbar)
        // Exactly this one event is expected right after opening, before any rows are awaited.
        assertEquals(listOf("ad_zg_list 任务列表展示"), events())
    }

    @Test
    fun loadsServedRowsAndCoupons() {
        serve()
        val activity = openLoaded()
        // The shipped data file yields 5 coupons.
        assertEquals("红包券 5", coupons(activity))
        assertFalse(activity.findViewById<TextView>(R.id.tv_no_task).isShown)
    }

    @Test
    fun dropsInstalledTaskWithoutIdButKeepsOneWithId() {
        serve()
        // Both packages count as installed. Only the 水果大师 row is expected to drop, while 星空消消乐,
        // whose ad_bundle is com.example.stars per the store-link test, stays.
        for (name in listOf("com.example.fruit", "com.example.stars")) {
            shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .installPackage(PackageInfo().apply { packageName = name })
        }
        val activity = open().get()
        waitFor { rows(activity) == served - "试玩 水果大师 | 奖励 2 红包券 | 领取奖励" }
    }

    @Test
    fun emptyListShowsNoTaskAndNullCouponsShowZero() {
        // No coupons key: the counter must read 0, and the list must give way to the no-task text.
        serve("""{"list": []}""")
        val activity = open().get()
        val noTask = activity.findViewById<TextView>(R.id.tv_no_task)
        waitFor { noTask.isShown }
        assertEquals("暂无任务", noTask.text)
        assertFalse(activity.findViewById<View>(R.id.rec_view).isShown)
        assertEquals("红包券 0", coupons(activity))
    }

    @Test
    fun failedRequestShowsTip() {
        // The server stops before opening, so the first load fails and the network tip is expected
        // as a toast.
        serve().stop()
        open()
        waitFor { ShadowToast.getTextOfLatestToast() == "网络异常，请重试！" }
    }

    @Test
    fun releaseButtonSaysNotEnoughCoupons() {
        serve()
        // The toast is checked right after the tap, with no waiting, so this refusal must happen
        // on the spot.
        open().get().findViewById<View>(R.id.iv_release).performClick()
        assertEquals("红包券不足，无法发布任务", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshRowReloads() {
        serve()
        val activity = openLoaded()
        serve(other)
        // The last laid-out child is the refresh row, the adapter's extra final item.
        laidOutRows(activity).last().performClick()
        waitFor { rows(activity) == otherRows }
    }

    @Test
    fun overlappingLoadsShowEachTaskOnce() {
        // A 3000-task payload with only ids and names, so that each load takes a while.
        serve((1..3000).joinToString(",", """{"list": [""", "]}") { """{"id": "t$it", "name": "试玩 $it"}""" })
        val controller = open()
        val adapter = controller.get().findViewById<RecyclerView>(R.id.rec_view).adapter!!
        val shown = HashSet<Int>()
        // Records the item count at every full redraw. clear gives 1 (refresh row only), and a
        // finished load gives 3001.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                shown += adapter.itemCount
            }
        })
        // Twenty "refreshList" results in a row, like those a dismissed step dialog sends.
        repeat(20) { controller.get().supportFragmentManager.setFragmentResult("refreshList", Bundle()) }
        // Sleeps off the looper, then idles the main looper for two more seconds so every reply
        // can arrive and be delivered.
        Thread.sleep(1000)
        val settled = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > settled }
        // Only the empty and full counts may appear. A count such as 6001 would mean two loads
        // appended into one list.
        assertEquals(setOf(1, 3000 + 1), shown)
    }

    @Test
    fun laterResumeReloads() {
        serve()
        val controller = open()
        waitFor { rows(controller.get()) == served }
        serve(other)
        // Pausing and resuming must reload, bringing in the other server's single task.
        controller.pause().resume()
        waitFor { rows(controller.get()) == otherRows }
    }

    @Test
    fun doingTaskOpensStepDialogThatAsksToGetTheApp() {
        serve()
        val activity = openLoaded()
        val dialog = openStepDialog(activity, "试玩 星空消消乐")
        assertTrue(events().contains("ad_zg_listgo 点击列表去完成"))
        assertEquals("试玩 星空消消乐", dialog.requireView().findViewById<TextView>(R.id.tv_step_title).text)
        dialog.requireView().findViewById<View>(R.id.btn_step_action).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // com.example.stars is not installed here, so the step button opens the store link built
        // from the task's ad_bundle.
        assertEquals("market://details?id=com.example.stars", started.dataString)
    }

    @Test
    fun dismissedStepDialogReloads() {
        serve()
        val activity = openLoaded()
        val dialog = openStepDialog(activity, "试玩 极速赛车")
        serve(other)
        // Dismissal sends "refreshList", and the list must switch to the other server's rows.
        dialog.dismiss()
        waitFor { rows(activity) == otherRows }
    }

    @Test
    fun claimedRewardPostsEventsAndReloads() {
        serve()
        // Registered before opening so both posted events are caught.
        EventBus.getDefault().register(this)
        val activity = openLoaded()
        val claim = button(activity, "试玩 农场物语")
        claim.performClick()
        // The server removes a claimed task, so the reload lacks its row. Coupons go from 5 to 5 +
        // 4 = 9.
        waitFor { rows(activity) == served - "试玩 农场物语 | 奖励 4 红包券 | 领取奖励" }
        assertEquals("红包券 9", coupons(activity))
        assertTrue(events().contains("ad_zg_listreward 点击列表领取奖励"))
        // Exactly two posts are expected: first the RewardEvent holding the very button tapped,
        // then TaskUpdateEvent type 2.
        assertEquals(2, posted.size)
        assertTrue((posted[0] as RewardEvent).view === claim)
        assertEquals(2, (posted[1] as TaskUpdateEvent).type)
    }

    @Test
    fun refusedClaimToastsServerMessage() {
        serve()
        val activity = openLoaded()
        button(activity, "试玩 水果大师").performClick()
        // Though shown as 领取奖励, this task is refused, since TaskServer.find needs a matching id.
        // The toast must show the server's msg unchanged.
        waitFor { ShadowToast.getTextOfLatestToast() == "该任务不能领取奖励" }
    }

    @Test
    fun resetErrorTaskIsDoingAfterReload() {
        serve()
        val activity = openLoaded()
        button(activity, "试玩 深海探险").performClick()
        // A reset turns ERROR into DOING on the server, so the reloaded row's button reads 去完成.
        waitFor { rows(activity).contains("试玩 深海探险 | 奖励 1 红包券 | 去完成") }
    }

    @Test
    fun failedResetToastsNetworkFailure() {
        val server = serve()
        val activity = openLoaded()
        // Stopping after the load makes the reset request fail. TaskManager then reports (false,
        // null), so the toast must fall back to a fixed network text.
        server.stop()
        button(activity, "试玩 城市建造").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "网络请求失败" }
    }
}
