/*
 * Keeps the tasks the screen shows and turns them into RecyclerView rows. Taps go back through the
 * two callbacks given at construction. Callers replace the content with clear and then addAll, and
 * each call redraws the whole list.
 */
package com.tormeren.gameshell.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.diato.sgdrx.R
import com.tormeren.gameshell.model.FollowTaskInfo
import com.tormeren.gameshell.model.FollowTaskStatus

/**
 * One row per task, with a button whose word follows the task's status, and a last row 刷新.
 */
class DownloadTaskAdapter(
    private val onItemClick: (View, FollowTaskInfo) -> Unit,
    private val onRefresh: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter's own copy of the tasks. addAll appends, so a reload must clear first or rows
     * repeat.
     */
    private val tasks = ArrayList<FollowTaskInfo>()

    fun clear() {
        tasks.clear()
        notifyDataSetChanged()
    }

    fun addAll(list: List<FollowTaskInfo>) {
        tasks.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Always one more than the tasks, for the refresh row. Six tasks give seven items, with
     * refresh at position 6. An empty list still gives one item.
     */
    override fun getItemCount(): Int = tasks.size + 1

    override fun getItemViewType(position: Int): Int {
        // The layout id is itself the view type, so onCreateViewHolder inflates viewType directly.
        return if (position < tasks.size) R.layout.item_download_task else R.layout.item_task_refresh
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // Position tasks.size is the refresh row. Returning here skips the task fields, which that
        // layout lacks.
        if (position == tasks.size) {
            view.setOnClickListener { onRefresh() }
            return
        }
        val task = tasks[position]
        view.findViewById<TextView>(R.id.tv_task_name).text = task.name
        view.findViewById<TextView>(R.id.tv_task_reward).text = "奖励 ${task.reward} 红包券"
        val button = view.findViewById<Button>(R.id.btn_task_action)
        button.text = when (task.followTaskStatus) {
            FollowTaskStatus.DOING -> "去完成"
            FollowTaskStatus.REWARD -> "领取奖励"
            FollowTaskStatus.ERROR -> "重新开始"
            // A task without a status gets a blank button.
            null -> ""
        }
        button.setOnClickListener { onItemClick(it, task) }
    }
}
