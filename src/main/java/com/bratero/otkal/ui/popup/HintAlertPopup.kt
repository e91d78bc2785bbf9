/*
 * Builds a centred alert popup whose title, content, button labels, colours and visibility are set
 * through chained setters that each return the popup. Views are looked up once in init, and a tap
 * on either button dismisses the popup, then notifies the interface listener if one is set, then
 * the lambda listener; both receive the tapped view, so callers tell the buttons apart by its id.
 */
package com.bratero.otkal.ui.popup

import android.content.Context
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bratero.otkal.R
import com.bratero.otkal.extension.visible

import razerdp.basepopup.BasePopupWindow

class HintAlertPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    private lateinit var mTvTitle: TextView
    private lateinit var mTvRight: TextView
    private lateinit var mTvLeft: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mViewBtnLine: View
    private var mClickListener: HintClickListener? = null

    /**
     * Defaults to a no-op so onClick can always call it; setClickListener with a lambda replaces
     * it.
     */
    var listener:(View) -> Unit = {}

    init {
        popupGravity = Gravity.CENTER
        initEvent()
    }

    private fun initEvent() {
        mTvTitle = findViewById(R.id.tv_title)
        mTvRight = findViewById(R.id.tv_done)
        mTvLeft = findViewById(R.id.tv_cancel)
        mTvContent = findViewById(R.id.tv_content)
        mViewBtnLine = findViewById(R.id.view_btn_line)
        mTvRight.setOnClickListener(this)
        mTvLeft.setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_alert_hint)
    }

    fun setContent(content: String):HintAlertPopup {
        mTvContent.text = content
        return this
    }

    fun setContent(content: Spanned):HintAlertPopup {
        mTvContent.text = content
        return this
    }

    /**
     * The left button and view_btn_line are shown or hidden together; GONE also removes their
     * space from the layout.
     */
    fun setShowCancel(isShow: Boolean): HintAlertPopup {
        mViewBtnLine.visibility = if (isShow) View.VISIBLE else View.GONE
        mTvLeft.visibility = if (isShow) View.VISIBLE else View.GONE
        return this
    }

    /**
     * These views are looked up on every call rather than cached; passing false hides view_line
     * and the ll_btn row.
     */
    fun setShowBtn(isShow: Boolean):HintAlertPopup {
        findViewById<View>(R.id.view_line).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_btn).visibility = if (isShow) View.VISIBLE else View.GONE
        return this
    }

    fun setBtnText(right: String, left: String):HintAlertPopup {
        mTvRight.text = right
        mTvLeft.text = left
        return this
    }

    fun setBtnColor(right: Int, left: Int):HintAlertPopup {
        mTvRight.setTextColor(right)
        mTvLeft.setTextColor(left)
        return this
    }

    fun setTitle(title: String):HintAlertPopup {
        // Only this setter makes the title visible, so a popup never given a title keeps the
        // layout's own visibility for it.
        mTvTitle.visible()
        mTvTitle.text = title
        return this
    }

    /**
     * Dismissal is requested before either callback runs.
     */
    override fun onClick(v: View) {
        dismiss()
        mClickListener?.onHintClick(v)
        listener(v)
    }

    interface HintClickListener {
        fun onHintClick(v: View)
    }

    fun setClickListener(clickListener: HintClickListener):HintAlertPopup {
        mClickListener = clickListener
        return this
    }

    fun setClickListener(listener: (View) -> Unit):HintAlertPopup {
        this.listener = listener
        return this
    }
}
