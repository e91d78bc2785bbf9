/*
 * Shows one web page inside a fragment. getInstance puts the URL into the arguments bundle, and
 * initView reads it back, builds an X5WebView in code, adds it to ll_root and loads the URL.
 */
package com.bratero.otkal.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseFragment
import com.bratero.otkal.common.MyWebChromeClient
import com.bratero.otkal.ui.view.X5WebView
import com.bratero.otkal.utils.Constant

class CourseTwoFragment : BaseFragment() {

    /**
     * Empty until initView copies it from the arguments.
     */
    var url = ""

    private lateinit var mWebView: X5WebView

    companion object {
        /**
         * 创建fragment
         */
        fun getInstance(url: String): CourseTwoFragment {
            // Passing the URL through arguments rather than a field lets it survive the system
            // recreating the fragment.
            val fragment = CourseTwoFragment()
            val bundle = Bundle()
            bundle.putString(Constant.DATA, url)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_course_two
    }

    override fun initView(convertView: View) {
        // Falls back to an empty string when the fragment was created without the DATA argument.
        url = arguments?.getString(Constant.DATA) ?: ""
        mWebView = X5WebView(activity!!)
        requireView().findViewById<LinearLayout>(R.id.ll_root).addView(mWebView)
        // Adjusts the params the view holds once it has been added, so the web view fills ll_root
        // both ways.
        mWebView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mWebView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        mWebView.webChromeClient = MyWebChromeClient(activity)
        mWebView.loadUrl(url)
    }


    override fun initData() {

    }

}
