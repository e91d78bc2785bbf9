/*
 * Base activity that fixes the startup order for subclasses: the base context is replaced with a
 * language-adjusted one, then onCreate picks the theme from the stored language setting, inflates
 * the subclass layout, locks portrait, registers with ActivityManager and calls create,
 * configView, configData and initData in that order. onDestroy removes the activity from
 * ActivityManager again, so each push has a matching pop. Small helpers set or test view
 * visibility.
 */
package com.bratero.otkal.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper

import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.LanguageManager
import com.bratero.otkal.utils.ActivityManager

abstract class BaseActivity : AppCompatActivity(){

    private fun steepStatusBar(){
        whiteStatusBar()
    }

    /**
     * 设置布局id
     */
    abstract fun getLayoutId(): Int

    /**
     * 是否將状态栏文字内容改成深色
     *
     * @return false：不修改（默认） true：修改
     */
    fun whiteStatusBar(): Boolean {
        return false
    }

    /**
     * 可在oncreate中添加代码
     */
    open fun create(savedInstanceState: Bundle?) {}

    /**
     * 配置view与事件
     */
    abstract fun configView()

    /**
     * 配置数据
     */
    abstract fun configData()

    /**
     * 初始化
     */
    abstract fun initData()

    /**
     * 重写语言环境
     * @param newBase
     */
    override fun attachBaseContext(newBase: Context) {//设置 Activity 的 Context
        // Context localized by LanguageManager; its configuration is captured so it can be forced
        // onto the wrapper below.
        val localizedContext = LanguageManager.updateLanguage(newBase)
        val configuration = localizedContext.getResources().configuration
        // The wrapper copies the localized configuration over any override configuration applied
        // to it, so the chosen locale is not replaced by another override.
        val wrappedContext = object : ContextThemeWrapper(localizedContext, R.style.AppTheme) {
            override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
                overrideConfiguration.setTo(configuration)
                super.applyOverrideConfiguration(overrideConfiguration)
            }
        }
        super.attachBaseContext(wrappedContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Language value 0 selects AppTheme; any other value selects AppThemeUG.
        if(ConfigManager.getInstance().language==0) {
            setTheme(R.style.AppTheme)
        }else{
            setTheme(R.style.AppThemeUG)
        }
        setContentView(getLayoutId())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityManager.get().pushActivity(this)
        steepStatusBar()

        // Subclass hooks run only after setContentView, so they can look up views; configView runs
        // before configData and initData.
        create(savedInstanceState)

        configView()
        configData()
        initData()
    }

    protected fun gone(vararg views: View) {
        if (views.isNotEmpty()) {
            views.forEach {
                it.visibility = View.GONE
            }
        }
    }
    protected fun visible(vararg views: View) {
        if (views.isNotEmpty()) {
            views.forEach {
                it.visibility = View.VISIBLE
            }
        }
    }
    protected fun isVisible(view: View): Boolean {
        return view.visibility==View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.get().popActivity(this)
    }

}
