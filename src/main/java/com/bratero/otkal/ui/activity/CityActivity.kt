/*
 * Lets the user choose an exam city from a three-column grid of hot cities or a sectioned full
 * list. The choice and a combined index go to ConfigManager before the screen closes. configData
 * creates and tags the presenter, initData asks it for data, and onCityData fills both adapters,
 * which are built empty in configView. The presenter is detached in onDestroy.
 */
package com.bratero.otkal.ui.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.CityHotAdapter
import com.bratero.otkal.adapter.CitySelectAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.CityContract
import com.bratero.otkal.entity.CitySectionEntity
import com.bratero.otkal.extension.logE
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.CityPresenter
import kotlinx.android.synthetic.main.activity_city.*

class CityActivity : BaseActivity(), CityContract.View, View.OnClickListener {
    private lateinit var mCityPresenter: CityPresenter
    private lateinit var mCityHotAdapter: CityHotAdapter
    private lateinit var mAllAdapter: CitySelectAdapter
    override fun getLayoutId() = R.layout.activity_city

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        iv_back.setOnClickListener(this)
        tv_title.text = getString(R.string.select_exam_area)

        rv_hot.layoutManager = GridLayoutManager(this, 3)
        rv_hot.isNestedScrollingEnabled = false
        mCityHotAdapter = CityHotAdapter(R.layout.item_city_hot)
        rv_hot.adapter = mCityHotAdapter
        mCityHotAdapter.setOnItemClickListener { _, _, position ->
            ConfigManager.getInstance().setSelectCity(mCityHotAdapter.data[position])
            // A hot city's index is its grid position, so the third hot city stores 2.
            ConfigManager.getInstance().setSelectCityIndex(position)
            finish()
        }

        rv_all.layoutManager = LinearLayoutManager(this)
        rv_all.isNestedScrollingEnabled = false
        mAllAdapter = CitySelectAdapter(R.layout.item_city, R.layout.item_city_head, ArrayList())
        rv_all.adapter = mAllAdapter
        // Full-list items are section entities whose city name is read from t. With 6 hot cities,
        // tapping position 4 here stores index 10.
        mAllAdapter.setOnItemClickListener { _, _, position ->
            ConfigManager.getInstance().setSelectCity(mAllAdapter.data[position].t)
            // Indices of the full list come after those of the hot cities
            ConfigManager.getInstance().setSelectCityIndex(position + mCityHotAdapter.data.size)
            finish()
        }
    }

    override fun onClick(v: View?) {
        finish()
    }

    override fun configData() {
        mCityPresenter = CityPresenter(this)
        mCityPresenter.setTag(this)
    }

    override fun initData() {
        mCityPresenter.getData()
    }

    // Both lists come back in one callback. The click index above reads the hot list size when the
    // tap happens, so it uses whatever hot data is current then.
    override fun onCityData(data: List<CitySectionEntity>, hot: List<String>) {
        mAllAdapter.setNewData(data)
        mCityHotAdapter.setNewData(hot)
    }

    override fun showApiError(e: ApiException) {
        // Errors are only logged under the CityActivity tag. The screen shows no message, and the
        // lists keep whatever data they already had.
        e.toString().logE("CityActivity")
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the counterpart to the presenter created in configData.
        mCityPresenter.detachView()
    }
}
