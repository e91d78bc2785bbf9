// Constant: the constants holder.
package com.bratero.otkal.utils

/**
 * The literals are compile-time constants, so a writer and a reader of the same preference, extra
 * or event must use the same constant for their values to match.
 */
object Constant {

    /****************************************************************   SP  ******************************************************************/
    /** SharedPreferences file for the logged-in user's data. */
    const val USER = "user_info"

    // Keys in the USER file
    const val TOKEN = "token"
    /**
     * These keys live in the USER file; UserInfoUtils writes INDATE and VIP_DATE from the same
     * value, and clearing that file on logout removes all of them.
     */
    const val IS_VIP = "is_vip"
    const val VIP_DATE = "vip_date"
    const val INDATE = "indate"
    const val USER_ID = "user_id"

    // Keys in the default file
    const val BOOT = "boot"
    /**
     * These keys go to SPUtils' default file, not USER, so clearing the user file leaves them in
     * place.
     */
    const val QUESTION_BOOT = "question_boot"
    const val SHOW_VIP_DATA = "show_vip_data"
    const val OLD_VERSION = "old_version"
    const val RECOVER_DB = "recover_db"

    /****************************************************************   Intent / Bundle  ******************************************************************/
    const val URL = "url"
    /**
     * Extra keys shared by the sender and the receiving screen of an Intent or Bundle.
     */
    const val TITLE = "title"
    const val TYPE = "type"
    const val SOURCE = "source"
    const val STATUS = "status"
    const val DATA = "data"
    const val ID = "id"
    const val INDEX = "index"

    /****************************************************************   数据库表  ******************************************************************/
    const val TABLE_COURSE_ONE = "kemuyi"
    const val TABLE_COURSE_FOUR = "kemusi"

    /****************************************************************   EventBus (String)  ******************************************************************/
    const val EVENT_BUS_PUSH_VIP = "event_bus_push_vip"
    /**
     * String events are matched by value, so two events must never share a string.
     */
    const val EVENT_BUS_REFRESH_HOME_TAB = "event_bus_refresh_home_tab"
    const val EVENT_BUS_CHECK_UPDATE = "event_bus_check_update"
    const val EVENT_BUS_LOGIN = "event_bus_login"
    const val EVENT_BUS_NEXT = "event_bus_next"
    const val EVENT_BUS_REFRESH_HOME_NUM = "event_bus_refresh_home_num"
    const val EVENT_BUS_REFRESH_USER_INFO = "event_bus_refresh_user_info"

    /****************************************************************   EventBus (EventBusData.type)  ******************************************************************/
    const val EVENT_BUS_HOME_INDEX = 1001
    /**
     * These are Int codes carried in EventBusData.type, separate from the string events above;
     * 1001 and 1002 must stay distinct.
     */
    const val EVENT_BUS_COURSE_INDEX = 1002

    /****************************************************************   微信  ******************************************************************/
    const val WX_APP_ID = "WX_APP_ID_PLACEHOLDER"
    const val WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER"
}
