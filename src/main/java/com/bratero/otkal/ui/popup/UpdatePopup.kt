// UpdatePopup: the app update popup.
package com.bratero.otkal.ui.popup

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bratero.otkal.R
import com.bratero.otkal.entity.AppUpdateEntity
import razerdp.basepopup.BasePopupWindow

/**
 * Tells about a new app version: its name and notes, a button that opens the download address,
 * and a close button.
 */
class UpdatePopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    private val mContext = context
    private lateinit var mTvVersion: TextView
    private lateinit var mTvContent: TextView
    private var mUrl = ""

    init {
        setPopupGravity(Gravity.CENTER)
        mTvVersion = findViewById(R.id.tv_update_version)
        mTvContent = findViewById(R.id.tv_update_content)
        findViewById<TextView>(R.id.tv_update).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_update_close).setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_update)
    }

    fun setData(data: AppUpdateEntity): UpdatePopup {
        mTvVersion.text = mContext.getString(R.string.update_version, data.version)
        mTvContent.text = data.content ?: ""
        mUrl = data.url ?: ""
        return this
    }

    /**
     * Both buttons close the popup; the update button then opens the download address in a
     * browser, when there is one.
     */
    override fun onClick(v: View) {
        dismiss()
        if (v.id == R.id.tv_update && mUrl.isNotBlank()) {
            try {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
