/*
 * Create it only through newInstance, which puts the task in the arguments that onCreateView reads
 * back. Whether the app is installed is checked once, when the view is made, so the button's word
 * and action stay fixed while the dialog is open.
 */
package com.tormeren.gameshell.ui.taskcenter

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.diato.sgdrx.R
import com.tormeren.gameshell.model.FollowTaskInfo
import com.tormeren.gameshell.utils.AppUtils

/**
 * The steps of a task. Its button opens the task's app when it is installed, else asks the system
 * to get it. On dismiss it sends the fragment result "refreshList".
 */
class DownloadStepDialog : DialogFragment() {
    companion object {
        private const val KEY_TASK = "task"

        fun newInstance(task: FollowTaskInfo): DownloadStepDialog {
            return DownloadStepDialog().apply {
                arguments = Bundle().apply { putSerializable(KEY_TASK, task) }
            }
        }

        fun show(dialog: DownloadStepDialog, fragmentManager: FragmentManager) {
            // The tag "DownloadStepDialog" is how the fragment manager, and the tests, find the
            // open dialog.
            dialog.show(fragmentManager, "DownloadStepDialog")
        }
    }

    /**
     * The one-argument getSerializable is deprecated on newer platform levels.
     */
    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_download_step, container, false)
        val task = requireArguments().getSerializable(KEY_TASK) as FollowTaskInfo
        // A null ad_bundle becomes empty, which AppUtils.isAppInstalled reports as not installed.
        val bundle = task.ad_bundle.orEmpty()
        val installed = AppUtils.isAppInstalled(bundle)
        view.findViewById<TextView>(R.id.tv_step_title).text = task.name
        val button = view.findViewById<Button>(R.id.btn_step_action)
        button.text = if (installed) "打开应用" else "去下载"
        button.setOnClickListener {
            // An installed app with no launch activity yields null here, so it too falls back to
            // the store link.
            val launch = if (installed) requireContext().packageManager.getLaunchIntentForPackage(bundle) else null
            startActivity(launch ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$bundle")))
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every kind of dismissal. The result carries no data; it only signals the parent
        // manager's "refreshList" listener, on which the test expects a reload.
        parentFragmentManager.setFragmentResult("refreshList", Bundle())
    }
}
