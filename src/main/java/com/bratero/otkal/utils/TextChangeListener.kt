// TextChangeListener: the text watcher.
package com.bratero.otkal.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * Reports each text change of view to listener, together with that view, so one listener can
 * serve several inputs.
 */
class TextChangeListener(private val view: View, private val listener: TextChange) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        listener.onTextChange(view, s?.toString() ?: "")
    }

    interface TextChange {
        fun onTextChange(view: View, s: String)
    }
}
