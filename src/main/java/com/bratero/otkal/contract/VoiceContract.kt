/*
 * Requests a voice by course, id, type and content, and the view receives it as a URL String.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract

interface VoiceContract {

    interface View : BaseContract.BaseView {
        fun onVoiceData(url: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getVoice(course: Int, id: Int, type: String, content: String)
    }
}
