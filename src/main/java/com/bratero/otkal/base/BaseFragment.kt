/*
 * Base fragment that inflates the subclass layout without attaching it to the container, then,
 * once the view exists, creates a fresh view cache, runs initView, marks the view as initialized
 * and runs initData.
 */
package com.bratero.otkal.base

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    var isFirstLoad = true // 第一次
    var isVis: Boolean = false
    var isInitView: Boolean = false

    var convertView: View? = null
    var mViews: SparseArray<View>? = null

    /**
     * 设置布局id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化
     */
    protected abstract fun initData()

    /**
     * 初始化view
     */
    protected abstract fun initView(convertView: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching to the fragment system; the inflated root is also kept in
        // convertView.
        convertView = inflater.inflate(getLayoutId(), container, false)
        return convertView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mViews = SparseArray()

        initView(view)
        // Set before initData, so code reached from initData sees isInitView as true.
        isInitView = true

        initData()
    }

}
