/*
 * Shows the popup_exam_hint layout centred on screen as a popup whose only action is the done
 * button, which closes it; the button is looked up and wired in init, which runs after the
 * superclass constructor.
 */
package com.bratero.otkal.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button

import com.bratero.otkal.R

import razerdp.basepopup.BasePopupWindow

class ExamHintPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    private lateinit var mBtn: Button

    init {
        popupGravity = Gravity.CENTER
        initEvent()
    }

    private fun initEvent() {
        mBtn = findViewById(R.id.btn_done)
        mBtn.setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_exam_hint)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_done) {
            dismiss()
        }
    }

}
