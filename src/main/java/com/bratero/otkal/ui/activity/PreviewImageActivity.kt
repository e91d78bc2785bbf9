/*
 * Shows one image full screen, with the title and image address taken from the launching intent's
 * TITLE and URL extras. Tapping the image or the back icon closes the screen.
 */
package com.bratero.otkal.ui.activity

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.extension.load
import com.bratero.otkal.utils.Constant
import android.app.Activity
import kotlinx.android.synthetic.main.activity_preview_image.*

/**
 * Desc: 图片预览
 */
class PreviewImageActivity: Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_image)
        StatusBarCompat.setStatusBarColor(this, Color.WHITE)
        // A missing extra becomes an empty string, so the title is blank and load receives an
        // empty address rather than null.
        tv_title.text = intent.getStringExtra(Constant.TITLE) ?: ""
        iv.load(this, intent.getStringExtra(Constant.URL) ?: "")
        iv.setOnClickListener { finish() }
        iv_back.setOnClickListener { finish() }
        if (ConfigManager.getInstance().getLanguage()==1){
            tv_title.typeface = ResourcesCompat.getFont(this,R.font.abt)
        }
    }
}
