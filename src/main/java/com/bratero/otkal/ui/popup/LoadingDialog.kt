/*
 * Holds one process-wide loading Dialog reached through get(): create builds a new dialog from
 * dialog_loading, show displays it only when it is not already showing, and close dismisses it and
 * drops the reference. The back key can cancel it, but touches outside cannot. Calls must run
 * create, then show, then close; after close, show does nothing until create runs again.
 */
package com.bratero.otkal.ui.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.bratero.otkal.R

class LoadingDialog {
    var context: Context? = null
    var mLoadingDialog: Dialog? = null
    fun create(context: Context): LoadingDialog {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        val layout = view.findViewById<LinearLayout>(R.id.dialog_view)
        mLoadingDialog = Dialog(context,R.style.loading_dialog)
        mLoadingDialog!!.setCancelable(true)
        mLoadingDialog!!.setCanceledOnTouchOutside(false)
        mLoadingDialog!!.setContentView(
            layout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        return this
    }

    fun show() {
        if (mLoadingDialog != null) {
            if (!mLoadingDialog!!.isShowing) {
                mLoadingDialog?.show()
            }
        }
    }

    fun close() {
        try {
            if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
                // The dialog's context wraps the one passed to create, so unwrapping it gives the
                // owner that the activity check below needs.
                val ownerContext: Context = (mLoadingDialog!!.context as ContextWrapper).baseContext
                // Only dismiss while the owning activity is still alive
                if (ownerContext is Activity) {
                    if (!ownerContext.isFinishing && !ownerContext.isDestroyed) {
                        mLoadingDialog!!.dismiss()
                    }
                } else {
                    mLoadingDialog!!.dismiss()
                }
            }
            // Cleared even when the owning activity was finishing or destroyed and the dialog was
            // not dismissed.
            mLoadingDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private var instance: LoadingDialog? = null
        fun get(): LoadingDialog {
            if (instance == null) {
                instance = LoadingDialog()
            }
            return instance as LoadingDialog
        }
    }
}
