/*
 * Lets the user pick an interface language, a car type, a certification or learning stage, and a
 * city, and stores each choice in the ConfigManager singleton as soon as it is made. configView
 * wires the views and adapters, configData creates the city presenter and highlights the current
 * language, and initData records the starting car type and asks the presenter for cities, which
 * come back through onCityData. Item taps update ConfigManager and each adapter's selectIndex, and
 * one RecyclerView switches between the certification and course adapters depending on the car
 * type. onDestroy compares the car type with the one recorded in initData and posts a refresh
 * event if it changed.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.CityHotAdapter
import com.bratero.otkal.adapter.CourseAdapter
import com.bratero.otkal.adapter.SelectConfigCarTypeAdapter
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DBManager
import com.bratero.otkal.common.LanguageManager
import com.bratero.otkal.contract.CityContract
import com.bratero.otkal.entity.CitySectionEntity
import com.bratero.otkal.entity.EventBusData
import com.bratero.otkal.extension.logE
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.CityPresenter
import com.bratero.otkal.utils.ActivityManager
import com.bratero.otkal.utils.Constant

import org.greenrobot.eventbus.EventBus

/**
 * Acts as the click listener for its own views and for the car, certification and course adapters,
 * and as the CityContract view that receives the presenter's results.
 */
class SelectConfigActivity : BaseActivity(), View.OnClickListener, BaseQuickAdapter.OnItemClickListener, CityContract.View {

    override fun getLayoutId(): Int = R.layout.activity_select_config

    /**
     * Car type read from ConfigManager in initData, before the user selects anything; onDestroy
     * compares against it to decide whether the home tabs need refreshing.
     */
    private var mCarType = 0

    private lateinit var mCarAdapter: SelectConfigCarTypeAdapter
    private lateinit var mCertificationAdapter: SelectConfigCarTypeAdapter
    private lateinit var mCourseAdapter: CourseAdapter
    /**
     * Created in configData and used in initData and onDestroy, so configData must run before
     * either of them or the lateinit access throws.
     */
    private lateinit var mCityPresenter: CityPresenter

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_color))
        findViewById<RelativeLayout>(R.id.rl_top).setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.omm_title_name)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_cn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_ug).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_use_agree).setOnClickListener(this)
        findViewById<Button>(R.id.btn_done).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_select_city).setOnClickListener(this)

        // Shows the stored city first; setCity may replace it once the city data arrives.
        findViewById<TextView>(R.id.tv_select_city).text = ConfigManager.getInstance().selectCity

        mCarAdapter = SelectConfigCarTypeAdapter(R.layout.item_config_car_type)
        mCarAdapter.onItemClickListener = this
        val rvCar = findViewById<RecyclerView>(R.id.rv_car)
        rvCar.layoutManager = GridLayoutManager(this, 4)
        rvCar.isNestedScrollingEnabled = false
        rvCar.adapter = mCarAdapter

        mCourseAdapter = CourseAdapter(R.layout.item_course_type)
        mCourseAdapter.onItemClickListener = this

        mCertificationAdapter = SelectConfigCarTypeAdapter(R.layout.item_config_car_type, 1)
        mCertificationAdapter.onItemClickListener = this
        val rvCertification = findViewById<RecyclerView>(R.id.rv_certification)
        rvCertification.layoutManager = GridLayoutManager(this, 4)
        rvCertification.isNestedScrollingEnabled = false
        // Car types 9 and above are certification types (see onItemClick), so the shared list
        // shows certifications for them and the learning-stage course list for anything lower.
        if (ConfigManager.getInstance().carType >= 9) {
            rvCertification.adapter = mCertificationAdapter
            findViewById<TextView>(R.id.tv_certification).text = getString(R.string.certification)
        } else {
            rvCertification.adapter = mCourseAdapter
            findViewById<TextView>(R.id.tv_certification).text = getString(R.string.learn_drive_stage)
        }

        val rvCity = findViewById<RecyclerView>(R.id.rv_city)
        rvCity.layoutManager = GridLayoutManager(this, 3)
        rvCity.isNestedScrollingEnabled = false
        mCityHotAdapter = CityHotAdapter(R.layout.item_city_hot, 1)
        rvCity.adapter = mCityHotAdapter
        // The hot-city grid uses its own listener instead of onItemClick. It saves both the city
        // name and its index, and a language switch passes that index to the restarted screen.
        mCityHotAdapter.setOnItemClickListener { _, _, index ->
            ConfigManager.getInstance().selectCity = mCityHotAdapter.data[index]
            ConfigManager.getInstance().selectCityIndex = index
            findViewById<TextView>(R.id.tv_select_city).text = mCityHotAdapter.data[index]
            mCityHotAdapter.notifyDataSetChanged()
        }
    }

    override fun configData() {
        mCityPresenter = CityPresenter(this)
        mCityPresenter.setTag(this)
        // Language 0 highlights the ll_cn row; any other value highlights ll_ug.
        if (ConfigManager.getInstance().language == 0) {
            findViewById<LinearLayout>(R.id.ll_cn).setBackgroundResource(R.drawable.bg_blue_tra_5)
            findViewById<ImageView>(R.id.iv_cn).setBackgroundResource(R.drawable.bg_main_circle)
        } else {
            findViewById<LinearLayout>(R.id.ll_ug).setBackgroundResource(R.drawable.bg_blue_tra_5)
            findViewById<ImageView>(R.id.iv_ug).setBackgroundResource(R.drawable.bg_main_circle)
        }

    }

    override fun initData() {
        mCarType = ConfigManager.getInstance().carType
        // Results return through onCityData or showApiError.
        mCityPresenter.getData()
    }

    /**
     * Dispatches on the adapter that raised the tap. The car and certification branches end in
     * openDB, while the course branch returns early without calling it.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (adapter) {
            mCarAdapter -> {
                mCarAdapter.selectIndex = position
                // Any change of car type resets the course stage to its first entry.
                ConfigManager.getInstance().courseType = 0
                // The last car item stands for the certification group. It switches the shared
                // list to certifications and stores car type 9, the first certification type. With
                // five car items, tapping position 4 stores 9, while tapping position 2 stores 2.
                if (position == adapter.data.size - 1) {
                    findViewById<RecyclerView>(R.id.rv_certification).adapter = mCertificationAdapter
                    ConfigManager.getInstance().carType = 9
                    // The certification selectIndex is set in car-type form (position plus 9) here
                    // and in the certification branch below, so 9 corresponds to its first item.
                    mCertificationAdapter.selectIndex = 9
                    mCertificationAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_certification).text = getString(R.string.certification)
                } else {
                    ConfigManager.getInstance().carType = position
                    // -1 clears the certification highlight, and the course list is reset to stage
                    // 0 to match courseType.
                    mCertificationAdapter.selectIndex = -1
                    findViewById<RecyclerView>(R.id.rv_certification).adapter = mCourseAdapter
                    findViewById<TextView>(R.id.tv_certification).text = getString(R.string.learn_drive_stage)
                    mCourseAdapter.selectIndex = 0
                    mCourseAdapter.setType()

                }
                mCarAdapter.notifyDataSetChanged()
            }
            mCertificationAdapter -> {
                // Certification car types start at 9
                ConfigManager.getInstance().carType = position + 9
                // Uses the same offset form as carType: position 2 gives 11 for both. The car list
                // highlight is then cleared with -1.
                mCertificationAdapter.selectIndex = position + 9
                mCarAdapter.selectIndex = -1
                mCertificationAdapter.notifyDataSetChanged()
                mCarAdapter.notifyDataSetChanged()
            }
            else -> {
                ConfigManager.getInstance().courseType = position
                mCourseAdapter.selectIndex = position
                mCourseAdapter.notifyDataSetChanged()
                // Other screens learn about the new stage through this event, which carries the
                // position.
                EventBus.getDefault().post(EventBusData(Constant.EVENT_BUS_COURSE_INDEX, position))
                return
            }
        }
        openDB()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_cn -> {
                // Acts only on a real change. It saves the language, runs openDB and applies the
                // locale to the application context. If a MainActivity exists, it calls
                // endFirstActivity and starts a new MainActivity so that it picks up the language.
                if (ConfigManager.getInstance().language != 0) {
                    ConfigManager.getInstance().language = 0
                    openDB()
                    LanguageManager.updateLanguage(App.app)
                    if (ActivityManager.get().isExistActivity(MainActivity::class.java)) {
                        ActivityManager.get().endFirstActivity()
                        startActivity(Intent(this, MainActivity::class.java))
                        overridePendingTransition(0, 0)
                    }
                    // Restarts this screen without animation and passes the saved city index, so
                    // setCity can reselect the same city after the data reloads.
                    startActivity(Intent(this, SelectConfigActivity::class.java)
                            .putExtra("select_city_index", ConfigManager.getInstance().selectCityIndex))
                    overridePendingTransition(0, 0)
                    finish()
                }
            }
            R.id.ll_ug -> {
                // Same sequence as the ll_cn branch, but for language 1.
                if (ConfigManager.getInstance().language != 1) {
                    ConfigManager.getInstance().language = 1
                    openDB()
                    LanguageManager.updateLanguage(App.app)
                    if (ActivityManager.get().isExistActivity(MainActivity::class.java)) {
                        ActivityManager.get().endFirstActivity()
                        startActivity(Intent(this, MainActivity::class.java))
                        overridePendingTransition(0, 0)
                    }
                    startActivity(Intent(this, SelectConfigActivity::class.java).putExtra("select_city_index", ConfigManager.getInstance().selectCityIndex))
                    overridePendingTransition(0, 0)
                    finish()
                }
            }
            R.id.iv_back -> finish()
            // Request code 0 is the value onActivityResult checks for.
            R.id.ll_select_city -> startActivityForResult(Intent(this, CityActivity::class.java), 0)
            R.id.btn_done -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            R.id.tv_use_agree -> startActivity(Intent(this, WebActivity::class.java).putExtra(Constant.URL, Api.USE_AGREE).putExtra(Constant.TITLE, getString(R.string.use_agreements)))
        }
    }

    /**
     * Constructs a DBManager, then opens and immediately closes its database. It is invoked after
     * car-type and language changes.
     */
    fun openDB() {
        val dbManager = DBManager(this)
        dbManager.openDatabase()
        dbManager.closeDatabase()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The label is reread from ConfigManager whatever the result code, and the returned intent
        // is not used.
        if (requestCode == 0) {
            findViewById<TextView>(R.id.tv_select_city).text = ConfigManager.getInstance().selectCity
            mCityHotAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCityPresenter.detachView()
        // Posts a plain constant rather than an EventBusData, and only when the car type differs
        // from the value captured in initData.
        if (mCarType != ConfigManager.getInstance().carType)
            EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_HOME_TAB)
    }

    /**
     * Declared here but assigned in configView; the hot-city grid, onActivityResult and setCity
     * all use it.
     */
    private lateinit var mCityHotAdapter: CityHotAdapter

    /**
     * Restores the city chosen before a language restart. The saved index counts the hot cities
     * first and then the section entries: with 6 hot cities, index 3 picks hot[3] and index 8
     * picks data[2]. An index past both lists falls back to data[0], and the default of -1 leaves
     * the stored city unchanged.
     */
    fun setCity(data: List<CitySectionEntity>, hot: List<String>) {
        val selectIndex = intent.getIntExtra("select_city_index", -1)
        if (selectIndex >= hot.size) {
            var index = selectIndex - hot.size
            if (index >= data.size)
                index = 0
            ConfigManager.getInstance().selectCity = data[index].t
        } else if (selectIndex >= 0)
            ConfigManager.getInstance().selectCity = hot[selectIndex]
        findViewById<TextView>(R.id.tv_select_city).text = ConfigManager.getInstance().selectCity
        mCityHotAdapter.notifyDataSetChanged()
    }

    override fun onCityData(data: List<CitySectionEntity>, hot: List<String>) {
        // Fills the hot-city grid first, then applies any city index passed in the intent.
        mCityHotAdapter.setNewData(hot)
        setCity(data, hot)
    }

    override fun showApiError(e: ApiException) {
        // Errors are only logged, so the city label keeps the value from ConfigManager.
        logE(e.toString(), "SelectConfigActivity.kt")
    }
}
