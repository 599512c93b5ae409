/*
 * Base for screens that share a layout-provided toolbar. Subclasses supply a layout id and their
 * own setup.
 */
package com.tormeren.gameshell.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.diato.sgdrx.R
import com.tormeren.gameshell.widget.AppToolbar

/**
 * Sets the content view from [getLayoutId], finds the layout's toolbar, then calls [init].
 */
abstract class BaseActivity : FragmentActivity() {
    /**
     * Assigned in onCreate before init runs. Every subclass layout needs an AppToolbar with id
     * toolbar.
     */
    lateinit var toolbar: AppToolbar

    abstract fun getLayoutId(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        toolbar = findViewById(R.id.toolbar)
        init()
    }

    /**
     * True once finishing has begun or after onDestroy. Use it to skip UI work in late callbacks.
     */
    fun isActivityDestroyed(): Boolean {
        return isFinishing || isDestroyed
    }
}
