/*
 * Shows the popup_question_boot layout as a popup that closes when tv_done is tapped; onClick
 * dismisses for any view, and tv_done is the only view given this listener.
 */
package com.bratero.otkal.ui.popup

import android.content.Context
import android.view.View

import com.bratero.otkal.R

import razerdp.basepopup.BasePopupWindow

class QuestionBootPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    init {
        initEvent()
    }

    private fun initEvent() {
        findViewById<View>(R.id.tv_done).setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_question_boot)
    }

    override fun onClick(v: View?) {
        dismiss()
    }

}
