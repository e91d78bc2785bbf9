/*
 * Checks for app updates and keeps the local database in step with the server. updateDB reads the
 * stored version on an IO thread, then update sends it with car type and language to the server. A
 * non-empty list of statements goes straight to updateData, or waits for the user to confirm when
 * the caller asked for a popup. updateData runs each statement, stamps the new version, posts a
 * home refresh event and calls updateDB(false) again, so rounds repeat until the server returns an
 * empty list. isShowPopup is shared between updateDB and the network callback, and subscribe holds
 * only the latest Rx chain, which detachView disposes.
 */
package com.bratero.otkal.presenter

import android.content.ContentValues
import android.content.Context
import android.view.View

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.UpdateDBContract
import com.bratero.otkal.entity.AppUpdateEntity
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.extension.logD
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback
import com.bratero.otkal.ui.popup.HintAlertPopup
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.DesUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class UpdateDBPresenter(view: UpdateDBContract.View, context: Context) : BasePresenter<UpdateDBContract.View>(view), UpdateDBContract.Presenter<UpdateDBContract.View> {

    /**
     * Needed for building the confirmation popup and reading its string resource.
     */
    private val mContext = context
    /**
     * Each updateDB or updateData call overwrites this, so only the most recent chain is disposed
     * on detach.
     */
    var subscribe: Disposable? = null
    /**
     * Set by updateDB and read later inside the network callback in update, so it reflects the
     * latest updateDB call.
     */
    private var isShowPopup = false

    override fun updateAPP(isShowMsg: Boolean) {
        OkGo.post<ResultDataBean<AppUpdateEntity>>(Api.UPDATE_APP)
            .params("access_token", spGetUserStr(Constant.TOKEN))
            .params("api_version", Api.API_VERSION)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<AppUpdateEntity>>() {
                override fun onSuccess(response: Response<ResultDataBean<AppUpdateEntity>>) {
                    // A null result becomes an empty entity; isShowMsg is passed through so the
                    // view can decide whether to tell the user that nothing is new.
                    mView?.onUpdateAPP(response.body().result ?: AppUpdateEntity(), isShowMsg)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                    // The view always receives the error, but the toast appears only for a
                    // user-triggered check.
                    if (isShowMsg) {
                        e.msg.toast()
                    }
                }
            })
    }

    override fun updateDB(isShowPopup: Boolean) {
        this.isShowPopup = isShowPopup
        subscribe = Observable.create<Map<String, String>> {
            try {
                // Only the first row of the returned cursor is used to build the request.
                val cursor = DataBaseOpenHelper.getInstance(
                    App.app,
                    ConfigManager.getInstance().dbName,
                    1,
                    arrayListOf()
                ).query("version", "")
                if (cursor.moveToFirst()) {
                    val params: MutableMap<String, String> = hashMapOf()
                    params["version"] =
                        cursor.getString(cursor.getColumnIndex("version")) ?: ""
                    params["carttype"] =
                        ConfigManager.getInstance().convertServerCarType().toString()
                    params["elang"] = ConfigManager.getInstance().languageStr
                    // Closed before emitting on both branches so the cursor does not outlive the
                    // read.
                    cursor.close()
                    it.onNext(params)
                } else {
                    cursor.close()
                    // An empty version table ends the chain with code 400 instead of sending a
                    // request.
                    it.onError(ApiException(400, "query errot"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }.onTerminateDetach()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                update(it)
            }, {
                // Any failure of the read, including the 400 case above, reaches the view recoded
                // as 100010 with the throwable's message.
                mView?.showApiError(ApiException(100010, it?.message ?: ""))
            })
    }

    private fun update(body: Map<String, String>) {
        OkGo.get<ResultDataBean<List<String>>>(Api.UPDATE_DB)
            .params(body)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<List<String>>>() {
                override fun onSuccess(response: Response<ResultDataBean<List<String>>>) {
                    val list = response.body().result ?: arrayListOf()
                    // An empty list means the database is current; nothing is shown, and this is
                    // what stops the updateData-updateDB loop.
                    if (list.isNotEmpty()) {
                        if (isShowPopup) {
                            // The server's version is carried along and written only after all
                            // statements have run.
                            showPopup(list, response.body().version)
                        } else {
                            updateData(list, response.body().version)
                        }
                    }
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    private fun showPopup(list: List<String>, version: String) {
        // Cancel is hidden, so the only action is confirming; clicks on ids other than tv_done do
        // nothing.
        HintAlertPopup(mContext).setShowCancel(false)
            .setContent(mContext.getString(R.string.update_db))
            .setClickListener(object : HintAlertPopup.HintClickListener {
                override fun onHintClick(v: View) {
                    when (v.id) {
                        R.id.tv_done -> {
                            updateData(list, version)
                        }
                    }
                }
            })
            .showPopupWindow()
    }

    /**
     * Public, so callers can apply a statement list directly without going through the popup.
     */
    fun updateData(list: List<String>, version: String) {
        subscribe = Observable.create<Int> {
            try {
                val database = DataBaseOpenHelper.getInstance(
                    App.app,
                    ConfigManager.getInstance().dbName,
                    1,
                    arrayListOf()
                )
                // Each entry is a DES-encrypted SQL statement
                list.forEach { source ->
                    val sql = DesUtils.decryptDes(source)
                    sql.logD("UpdateDBPresenter")
                    "-------------------------------".logD("UpdateDBPresenter")
                    // Statements run one by one in list order; if one throws, the earlier ones
                    // stay applied, the catch below reports the error and the stored version is
                    // not changed.
                    database.execSQL(sql)
                }
                val updateValues = ContentValues().apply {
                    // Stored in seconds: 1_700_000_000_123 ms becomes 1_700_000_000.
                    put("updatetime", System.currentTimeMillis() / 1000)
                    put("version", version)
                }

                // A null where clause updates every row of the version table.
                val updateCount = database.update("version", updateValues, null, null)
                // Zero rows updated means the table is empty, which is reported as an error.
                if (updateCount > 0) {
                    it.onNext(updateCount)
                } else {
                    it.onError(ApiException(400, "update errot"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }.onTerminateDetach()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_HOME_NUM)
                // Checks again for further batches; because isShowPopup is now false, later
                // batches are applied without asking.
                updateDB(false)
            }, {
                mView?.showApiError(ApiException(100010, it?.message ?: ""))
            })
    }

    override fun detachView() {
        super.detachView()
        // Stops any database work still running so it cannot call back into a detached view.
        subscribe?.dispose()
    }
}
