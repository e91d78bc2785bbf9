/*
 * Builds the server addresses the client uses as string constants. The addresses are computed
 * once, when the object is first accessed. Each base passes through host, so a backend override
 * also changes every constant built by appending to BASE_URL or BASE_H5. A literal written out in
 * full does not go through host, so the override leaves it as written. Because host reads the
 * system property only during initialization, the property must be set before Api is first
 * touched; changing it later has no effect.
 */
package com.bratero.otkal.http

/**
 * As a Kotlin object, Api is a single instance whose vals are evaluated in declaration order on
 * first access. Each base must be declared above the constants that concatenate it, or those
 * constants would read null.
 */
object Api {

    /** The system property otkal.backend (e.g. http://127.0.0.1:18080) points every base at another server. */
    private fun host(url: String) = System.getProperty("otkal.backend")?.let { url.replace("https://api.example", it) } ?: url

    /**
     * API_VERSION and VERSION are plain strings and are not combined into any address in this
     * object.
     */
    val API_VERSION = "1.0"

    /**
     * This base ends with a slash, so each page constant below becomes the base, then "?name=",
     * then a page key that selects which page is served.
     */
    val BASE_H5 = host("https://api.example/e/extend/pages/")
    /**
     * This base has no trailing slash, so every path appended to it begins with its own slash.
     */
    val BASE_URL = host("https://api.example/e/extend")

    /**
     * Like VOICE_URL, this base ends with a slash, so a file name can be appended directly.
     */
    val VOICE_FILE_URL = host("https://api.example/e/translate/")

    val VOICE_URL = host("https://api.example/yinpin/")

    /**
     * API版本号
     */
    val VERSION = "/api"

    /**
     * 举报
     */
    val REPORT = BASE_URL + "/report/"


    /**
     * 课程banner
     */
    val COURSE_BANNER = BASE_URL + "/banner/"


    /**
     * 开屏广告
     */
    val ADV = BASE_URL + "/getLaunch/"


    /**
     * 用户协议
     */
    val PRIVACY_AGREEMENT = BASE_URL + "/agreement/"

    /**
     * 获取验证码
     */
    val GET_SMS_CODE = BASE_URL + "/user/sms/send.php"

    /**
     * 注册
     */
    val REGISTER = BASE_URL + "/user/reg.php"

    /**
     * 登录
     */
    val LOGIN = BASE_URL + "/user/login.php"

    /**
     * 微信登录
     */
    val WECHAT_LOGIN = BASE_URL + "/user/wxlogin.php"

    /**
     * 找回密码
     */
    val FIND_PASSWORD = BASE_URL + "/user/findpass.php"

    /**
     * 获取用户信息
     */
    val GET_USER_INFO = BASE_URL + "/user/info.php"

    /**
     * 退出登录
     */
    val LOGOUT = BASE_URL + "/user/logout.php"


    /**
     * 学驾技巧
     */
    val LEARNING_SKILLS = BASE_URL + "/article/recommend.php"


    /**
     * 城市列表
     */
    val CITY_LIST = BASE_URL + "/user/citylist.php"


    /**
     * vip列表
     */
    val VIP_LIST = BASE_URL + "/user/package.php"


    /**
     * 检测软件更新
     */
    val UPDATE_APP = BASE_URL + "/user/version.php"


    /**
     * 数据库更新
     */
    val UPDATE_DB = BASE_URL + "/version"

    /**
     * 数据提交
     */
    val SUBMIT_TEST_LOG = BASE_URL + "/user/submit_test.php"

    /**
     * 一键登录
     */
    val QUICK_LOGIN = BASE_URL + "/user/one_key_login.php"

    /**
     * 转语音接口
     */
    val UG_CONVERT = BASE_URL + "/translate/"

    /**
     * 转语音接口（在线）
     */
    val GET_VOICE = BASE_URL + "/tts_online/"

    /**
     * 关于我们
     */
    val ABOUT_ME = BASE_H5 + "?name=aboutus"


    /**
     * 用户须知
     */
    val USE_AGREE = BASE_H5 + "?name=agreement"

    /**
     * 报名须知
     */
    val ENROLL_REMIND = BASE_H5 + "?name=applynotice"

    /**
     * 学习流程
     */
    val STUDY_PROCESS = BASE_H5 + "?name=learnflow"

    /**
     * VR教车
     */
    val VR_CAR = "http://vr.example/p/526"

    /**
     * 意见反馈
     */
    val FEEDBACK = BASE_H5 + "?name=feedback"

    /**
     * 校企合作
     */
    val COOPERATION = BASE_H5 + "?name=partner"

    /**
     * 消息
     */
    val MESSAGE = BASE_H5 + "?name=notice"

    /**
     * 开通会员
     */
    val BUY_VIP = BASE_H5 + "?name=buyvip"

    /**
     * 科目二
     */
    val COURSE_TWO = BASE_H5 + "?name=kemu2"

    /**
     * 科目三
     */
    val COURSE_THREE = BASE_H5 + "?name=kemu3"

    /**
     * 用户个人信息页面
     */
    val USER_INFO_PAGE = BASE_H5 + "?name=account"

    /**
     * 用户排行榜页面
     */
    val USER_RANK = BASE_H5 + "?name=user_rank"


    /**
     * APP首页微信引导
     */
    val HOME_WX_LINK= BASE_H5 + "?name=wechatlink"

}
