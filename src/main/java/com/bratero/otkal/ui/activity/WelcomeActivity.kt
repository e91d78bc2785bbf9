/*
 * Runs the app's start screen. Permissions are requested first; granted or denied, the stored
 * login state is loaded and the presenter fetches the ad. onAdvData applies the ad to the fields
 * time, url and title. If the BOOT flag is set, it starts the skip countdown. Otherwise it asks
 * for the privacy agreement, whose popup either calls push or closes the app. push picks the next
 * screen from BOOT, sets the flag on a first start and finishes this activity. initData separately
 * prepares the local database through DBManager.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.view.WindowManager
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.bumptech.glide.Glide
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.DBManager
import com.bratero.otkal.contract.WelcomeContract
import com.bratero.otkal.entity.AdvDataEntity
import com.bratero.otkal.entity.PrivacyAgreementEntity
import com.bratero.otkal.extension.logD
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.spGetBoolean
import com.bratero.otkal.extension.spGetStr
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPut
import com.bratero.otkal.extension.toast
import com.bratero.otkal.extension.visible
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.WelcomePresenter
import com.bratero.otkal.ui.popup.HintAlertPopup
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.FileUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.android.synthetic.main.activity_welcome.*
import java.io.File

/*
*
* Description: app入口
*
* */
class WelcomeActivity : BaseActivity(), WelcomeContract.View {

    /**
     * This is the countdown length in milliseconds; 1000 stays in use when no ad data arrives.
     */
    private var time = 1000L
    private var url = ""
    private var title = ""
    private var mCountDownTimer: CountDownTimer? = null

    private lateinit var mWelcomePresenter: WelcomePresenter

    override fun configView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // url stays empty until onAdvData supplies one, so taps on the image do nothing
                // before that.
                if (url.isNotEmpty()) {
                    mCountDownTimer?.cancel()
                    // onFinish runs push at once, so the web page starts after the next screen and
                    // sits above it. Without a timer, as on the agreement path, these calls do
                    // nothing and only the web page opens.
                    mCountDownTimer?.onFinish()
                    startActivity(
                        Intent(this@WelcomeActivity, WebActivity::class.java)
                            .putExtra(Constant.URL, url)
                            .putExtra(Constant.TITLE, title)
                    )
                }
            }
        })

        tv_skip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // cancel stops further ticks, and the manual onFinish then moves on to the next
                // screen right away.
                mCountDownTimer?.cancel()
                mCountDownTimer?.onFinish()
            }
        })
    }

    override fun configData() {
        mWelcomePresenter = WelcomePresenter(this).also {
            it.setTag(this)
        }
        // Above Q only the storage permissions are requested; at Q and below READ_PHONE_STATE is
        // requested too. Both branches run the same steps whether permission is granted or denied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            AndPermission.with(this)
                .runtime()
                .permission(
                    arrayOf(
                        Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE
                    )
                )
                .onGranted(object : com.yanzhenjie.permission.Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        initLoginData()
                        mWelcomePresenter.getAdvData()
                    }
                })
                .onDenied(object : com.yanzhenjie.permission.Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        initLoginData()
                        mWelcomePresenter.getAdvData()
                    }
                })
                .start()
        } else {
            AndPermission.with(this)
                .runtime()
                .permission(
                    arrayOf(
                        Permission.READ_EXTERNAL_STORAGE,
                        Permission.WRITE_EXTERNAL_STORAGE,
                        Permission.READ_PHONE_STATE
                    )
                )
                .onGranted(object : com.yanzhenjie.permission.Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        initLoginData()
                        mWelcomePresenter.getAdvData()
                    }
                })
                .onDenied(object : com.yanzhenjie.permission.Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        initLoginData()
                        mWelcomePresenter.getAdvData()
                    }
                })
                .start()
        }
    }

    override fun initData() {
        val oldVersion = Constant.OLD_VERSION.spGetStr()
        val recoverDB = spGetBoolean(Constant.RECOVER_DB)
        // The database directory is deleted only when a nonblank stored old version differs from
        // "0.0.11" and the RECOVER_DB flag is set.
        if (oldVersion.isNotBlank() && oldVersion != "0.0.11" && recoverDB
        ) {
            //删掉旧数据库，让其重新恢复
            FileUtils.deleteFilesByDirectory(File(DBManager.DB_PATH))
        }
        // The database is opened and closed once here, after any deletion above.
        val manager = DBManager(this)
        manager.openDatabase()
        manager.closeDatabase()
    }

    private fun initLoginData() {
        val token = spGetUserStr(Constant.TOKEN)
        App.app.token = token
        // A blank or null token counts as logged out, and only then is the pre-login step run.
        App.app.isLogin = !token.isNullOrBlank()
        //未登录时预取号
        if (!App.app.isLogin) {
            preQuickLogin()
        }
    }

    //预取号，先于登录请求执行
    private fun preQuickLogin() {
        // 5000 is the timeout passed to preLogin; the result code and message are only logged.
        JVerificationInterface.preLogin(this, 5000) { code, message ->
            logD("[$code]message=$message", "WelcomeActivity")
        }
    }

    fun push() {
        // On a first start BOOT is false, so SelectConfigActivity opens and BOOT is set; later
        // starts go to MainActivity.
        if (spGetBoolean(Constant.BOOT))
            startActivity(Intent(this, MainActivity::class.java))
        else {
            startActivity(Intent(this, SelectConfigActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            spPut(Constant.BOOT, true)
        }
        this@WelcomeActivity.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWelcomePresenter.detachView()
        mCountDownTimer?.cancel()
    }

    override fun onAdvData(data: AdvDataEntity?) {
        // With null data the defaults stay: a 1000 ms countdown and no clickable ad.
        if (data != null) {
            ll_root.setBackgroundColor(Color.parseColor(data.bgcolor))
            Glide.with(this).load(data.picurl).into(iv)
            // advtime is in seconds; for example, 3 gives a countdown of 3000 ms.
            time = data.advtime * 1000L
            url = data.url
            title = data.title
        }
        // Only returning users get the countdown; a first start waits for the agreement popup
        // instead.
        if (spGetBoolean(Constant.BOOT)) {
            mCountDownTimer = getCountDownTimer(time)
            mCountDownTimer?.start()
        } else {
            mWelcomePresenter.getPrivacyAgreementData()
        }
    }

    override fun onPrivacyAgreementData(data: PrivacyAgreementEntity?) {
        // The popup cannot be closed by an outside touch or by back, so one of its two buttons has
        // to decide.
        HintAlertPopup(this)
            .setShowCancel(true)
            .setClickListener(object : HintAlertPopup.HintClickListener {
                override fun onHintClick(v: View) {
                    // Agreeing calls push, which sets BOOT. Any other button finishes with BOOT
                    // still false, so the popup appears again next start.
                    if (v.id == R.id.tv_done) {
                        push()
                    } else finish()
                }
            })
            .setTitle(data?.title ?: "")
            .setContent(Html.fromHtml(data?.content ?: ""))
            .setBtnText(getString(R.string.agree), getString(R.string.disagree))
            .setAllowDismissWhenTouchOutside(false)
            .setBackPressEnable(false)
            .showPopupWindow()
    }

    override fun showApiError(e: ApiException) {
        //接口请求失败、隐私概述没显示
        logE(e.msg, "WelcomeActivity")
        // On a first start only the agreement popup may go on: without it the app closes, and the
        // popup comes back next start.
        if (!spGetBoolean(Constant.BOOT)) {
            e.msg.toast()
            finish()
            return
        }
        // On later starts a failed request still leads on, using whatever time holds.
        mCountDownTimer = getCountDownTimer(time)
        mCountDownTimer?.start()
    }

    override fun getLayoutId(): Int = R.layout.activity_welcome

    private fun getCountDownTimer(millisInFuture: Long): CountDownTimer {
        // Ticks come every 100 ms; for example, 2950 ms left shows "2S", because the division by
        // 1000 drops the remainder.
        return object : CountDownTimer(millisInFuture, 100) {
            override fun onTick(millisUntilFinished: Long) {
                tv_skip.visible()
                tv_skip.text = "${getString(R.string.skip)} ${millisUntilFinished / 1000}S"
            }

            override fun onFinish() {
                push()
            }
        }
    }
}
