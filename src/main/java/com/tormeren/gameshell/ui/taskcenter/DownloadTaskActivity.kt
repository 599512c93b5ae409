/*
 * Shows a task center whose list of download tasks comes from a server, along with a count of
 * red-packet coupons in the toolbar. init builds the toolbar and the adapter, and the adapter's
 * click callback picks an action from the task's status. loadTasks sends the request and filters
 * the result on a background coroutine. It then replaces taskList and refreshes the adapter on the
 * main thread. The list reloads after the first load whenever the screen resumes, a "refreshList"
 * fragment result arrives, the adapter asks for it, or a reward claim or reset succeeds.
 */
package com.tormeren.gameshell.ui.taskcenter

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.gameshell.CustomApplication
import com.tormeren.gameshell.activity.BaseActivity
import com.tormeren.gameshell.analytics.EventTracker
import com.tormeren.gameshell.api.TaskApi
import com.tormeren.gameshell.event.RewardEvent
import com.tormeren.gameshell.event.TaskUpdateEvent
import com.tormeren.gameshell.model.FollowListModel
import com.tormeren.gameshell.model.FollowTaskInfo
import com.tormeren.gameshell.model.FollowTaskStatus
import com.tormeren.gameshell.model.TaskResponse
import com.tormeren.gameshell.ui.adapter.DownloadTaskAdapter
import com.tormeren.gameshell.utils.AppUtils
import com.tormeren.gameshell.utils.DeviceIdHelper
import com.tormeren.gameshell.utils.ToastUtils
import com.tormeren.gameshell.widget.reward.RedPkgNumberView
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.clutils.statusbar.StatusBarUtils
import com.dratetia.support.location.LocationHelper
import com.dratetia.support.network.ApiFactory
import com.diato.sgdrx.R
import com.lcdaskd.skin.params.ParamsBuilder
import com.lcdaskd.skin.task.TaskManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadTaskActivity : BaseActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyTaskView: TextView
    private lateinit var rpView: RedPkgNumberView
    private lateinit var downloadTaskAdapter: DownloadTaskAdapter
    /**
     * Holds the filtered tasks from the latest finished load; it is written only inside the Main
     * block of loadTasks and then copied into the adapter.
     */
    private val taskList = ArrayList<FollowTaskInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_download_task
    }

    /**
     * Shows a fixed toast for the release icon and starts nothing else.
     */
    private fun onReleaseClick(view: View) {
        ToastUtils.show(view.context, "红包券不足，无法发布任务")
    }


    override fun init() {
        EventTracker.onEvent(CustomApplication.mAppContext,"ad_zg_list", "任务列表展示")

        toolbar.setTitle("任务中心")

        StatusBarUtils.setImmersive(this, true)
        StatusBarUtils.setStatusBarColor(this, android.graphics.Color.TRANSPARENT)
        StatusBarUtils.setLightStatusBar(this, true)
        StatusBarUtils.fitToolbar(this, toolbar)

        //红包券数量及发布入口
        rpView = RedPkgNumberView(this, this)
        // The menu is cleared first so the coupon view is the only item on the right of the
        // toolbar.
        toolbar.menu.clear()
        toolbar.addCustomView(rpView, Gravity.RIGHT)

        findViewById<View>(R.id.iv_release).setOnClickListener(this::onReleaseClick)


        //初始化任务列表
        recyclerView = findViewById(R.id.rec_view)
        emptyTaskView = findViewById(R.id.tv_no_task)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        //开始初始化adapter
        downloadTaskAdapter = DownloadTaskAdapter({ view, taskInfo ->
            when (taskInfo.followTaskStatus) {
                FollowTaskStatus.DOING -> {
                    EventTracker.onEvent(
                        CustomApplication.mAppContext,
                        "ad_zg_listgo",
                        "点击列表去完成"
                    )
                    val dialog = DownloadStepDialog.newInstance(taskInfo)
                    DownloadStepDialog.show(dialog, supportFragmentManager)
                }
                FollowTaskStatus.REWARD -> {
                    EventTracker.onEvent(
                        CustomApplication.mAppContext,
                        "ad_zg_listreward",
                        "点击列表领取奖励"
                    )
                    // A null task id is sent as an empty string rather than skipping the call.
                    TaskManager.receiveReward(
                        taskInfo.id ?: ""
                    ) { success,
                        msg ->
                        if (success) {
                            // On success the clicked view goes out with the reward event and a
                            // task update event with code 2 follows, then the list reloads so the
                            // task shows its new state.
                            EventBus.getDefault().post(RewardEvent(view))
                            EventBus.getDefault().post(TaskUpdateEvent(2))
                            loadTasks()
                        } else {
                            ToastUtils.show(
                                this,
                                msg ?: "网络请求失败"
                            )
                        }
                    }
                }
                FollowTaskStatus.ERROR -> {
                    // A successful reset only reloads the list; a failure shows the server
                    // message, or a generic network error when the message is null.
                    TaskManager.resetTask(
                        taskInfo.id ?: ""
                    ) { success,
                        msg ->
                        if (success) {
                            loadTasks()
                        } else {
                            ToastUtils.show(
                                this,
                                msg ?: "网络请求失败"
                            )
                        }
                    }
                }
                else -> {}
            }
        }, {
            // The adapter's second callback only reloads the list.
            loadTasks()
        })
        recyclerView.adapter = downloadTaskAdapter

        // 通过Fragment Result API监听刷新事件
        this.supportFragmentManager
            .setFragmentResultListener("refreshList", this) { _, _ ->
                loadTasks()
            }

        // This is the first load; firstResume stops the first onResume from sending the same
        // request again.
        loadTasks()
    }

    /**
     * Must run on the main thread, because it touches views; it swaps the adapter contents for
     * taskList and shows the empty text only when no task passed the filter.
     */
    private fun applyTasksOnMain() {
        //在主线程更新UI
        downloadTaskAdapter.clear()
        downloadTaskAdapter.addAll(taskList)

        if (taskList.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyTaskView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyTaskView.visibility = View.GONE
        }
    }

    private fun loadTasks() {
        // The same timestamp goes into the signed params and into the separate argument, so both
        // carry one value.
        val timestamp = System.currentTimeMillis()
        val service = ApiFactory.create(TaskApi::class.java)
        service.getFollowList(packageName, ParamsBuilder(this).apply {
            setTimestamp(timestamp)
            put("city", LocationHelper.getCity(this@DownloadTaskActivity))
            put("smdid", DeviceIdHelper.getSmDeviceId())
        }.build(), timestamp)
            .enqueue(object
                : Callback<TaskResponse<FollowListModel>> {
                override fun onResponse(
                    call: Call<TaskResponse<FollowListModel>>,
                    response: Response<TaskResponse<FollowListModel>>
                ) {
                    // A response can arrive after the screen is gone, so it is dropped to avoid
                    // touching destroyed views.
                    if (isActivityDestroyed()) return
                    // A missing body or data leaves serverTasks null, which yields an empty list
                    // and shows the empty text; coupons is passed on even when null.
                    val serverTasks = response.body()?.data?.list
                    val presentNum = response.body()?.data?.coupons
                    rpView.setCoupons(presentNum)
                    // The package-manager checks run off the main thread into this load's own
                    // list; taskList and the adapter are only touched back on Main, so
                    // overlapping loads never fill the same list.
                    GlobalScope.launch {
                        val tasks = ArrayList<FollowTaskInfo>()
                        // A task is kept if its app is not installed or it has a non-blank id. For
                        // example, an installed app with a blank id is dropped, while an installed
                        // app with id "42" is kept.
                        serverTasks?.forEach {
                            // 已安装应用且无任务id的任务不展示
                            if (!AppUtils.isAppInstalled(it.ad_bundle)
                                || !it.id.isNullOrBlank()
                            ) {
                                tasks.add(it)
                            }
                        }
                        // This nested coroutine moves back to Main before shared state and views
                        // are touched.
                        launch(Dispatchers.Main) {
                            taskList.clear()
                            taskList.addAll(tasks)
                            applyTasksOnMain()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<TaskResponse<FollowListModel>>,
                    t: Throwable
                ) {
                    // On failure a tip is shown and the list on screen is left as it was.
                    if (isActivityDestroyed()) return
                    Tips.show(
                        this@DownloadTaskActivity,
                        "网络异常，请重试！"
                    )
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Makes the first onResume, which follows init's own load, skip reloading; every later resume
     * reloads.
     */
    private var firstResume = true

    override fun onResume() {
        super.onResume()
        if (firstResume){
            firstResume = false;
        }else{
            loadTasks()
        }
    }
}
