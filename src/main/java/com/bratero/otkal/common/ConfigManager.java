// ConfigManager: the learning configuration store.
package com.bratero.otkal.common;

import android.content.Context;

import com.bratero.otkal.R;
import com.bratero.otkal.app.App;
import com.bratero.otkal.http.Api;
import com.bratero.otkal.utils.SPUtils;

/**
 * The user's learning configuration (language, car type, course, city, question display). The
 * choices are kept in the default SharedPreferences file under "config_" keys, so they survive a
 * restart; everything else here is derived from them.
 */
public class ConfigManager {

    private static final String KEY_LANGUAGE = "config_language";
    private static final String KEY_CAR_TYPE = "config_car_type";
    private static final String KEY_COURSE_TYPE = "config_course_type";
    private static final String KEY_SELECT_CITY = "config_select_city";
    private static final String KEY_SELECT_CITY_INDEX = "config_select_city_index";
    private static final String KEY_QUESTION_BG_STYLE = "config_question_bg_style";
    private static final String KEY_QUESTION_TEXT_SIZE = "config_question_text_size";
    private static final String KEY_AUTO_SKIP = "config_auto_skip";
    private static final String KEY_AUTO_REMOVE_ERROR = "config_auto_remove_error";
    private static final String KEY_READ_LOG_INDEX = "config_read_log_index";

    /**
     * Indexed by carType: 0 car, 1 truck, 2 bus, 3 motorcycle, 4..8 unused (the 0 image ends the
     * car list), 9 taxi, 10 freight, 11 passenger transport (certifications).
     */
    public static final int[] SELECT_CONFIG_CAR_IMAGE = {
            R.mipmap.ic_car_type_car, R.mipmap.ic_car_type_truck, R.mipmap.ic_car_type_bus,
            R.mipmap.ic_car_type_moto, 0, 0, 0, 0, 0,
            R.mipmap.ic_car_type_taxi, R.mipmap.ic_car_type_freight, R.mipmap.ic_car_type_passenger
    };

    public static final int[] SELECT_CONFIG_CAR_INFO = {
            R.string.car_info_car, R.string.car_info_truck, R.string.car_info_bus,
            R.string.car_info_moto, 0, 0, 0, 0, 0,
            0, 0, 0
    };

    public static final int[] SELECT_CONFIG_CAR_TITLE = {
            R.string.car_type_car, R.string.car_type_truck, R.string.car_type_bus,
            R.string.car_type_moto, 0, 0, 0, 0, 0,
            R.string.car_type_taxi, R.string.car_type_freight, R.string.car_type_passenger
    };

    /** Course stages for carType 0, in home-tab order. */
    public static final int[] SELECT_CONFIG_COURSE_1 = {
            R.string.course_one, R.string.course_two, R.string.course_three, R.string.course_four
    };

    /** Course stages for the other car types (1..8). */
    public static final int[] SELECT_CONFIG_COURSE_2 = {
            R.string.course_one, R.string.course_four
    };

    private static ConfigManager instance;

    /** Only valid inside QuestionActivity, which resets it to true on exit; a new App starts in test mode. */
    private boolean testModel = true;
    private App testModelApp;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private SPUtils sp() {
        return SPUtils.getInstance();
    }

    /** 0 Chinese, 1 Uyghur. */
    public int getLanguage() {
        return sp().getInt(KEY_LANGUAGE, 0);
    }

    public void setLanguage(int language) {
        sp().put(KEY_LANGUAGE, language);
    }

    public String getLanguageStr() {
        return getLanguage() == 0 ? "zh-cn" : "zh-ug";
    }

    /** The bundled question database for the current car type group and language. */
    public String getDBName() {
        int carType = getCarType();
        String group = carType == 0 ? "car" : (carType >= 9 ? "cert" : "moto");
        String lang = getLanguage() == 0 ? "zh" : "ug";
        return "question_" + group + "_" + lang + ".db";
    }

    /** Asset holding a JSON array of chapters, one element per carType. */
    public String getChapterJsonName() {
        return "chapter.json";
    }

    public int getCarType() {
        return sp().getInt(KEY_CAR_TYPE, 0);
    }

    public void setCarType(int carType) {
        sp().put(KEY_CAR_TYPE, carType);
    }

    /** The server's car type code is the local carType. */
    public int convertServerCarType() {
        return getCarType();
    }

    /** The selected course stage, equal to the home tab index. */
    public int getCourseType() {
        return sp().getInt(KEY_COURSE_TYPE, 0);
    }

    public void setCourseType(int courseType) {
        sp().put(KEY_COURSE_TYPE, courseType);
    }

    public String getSelectCity() {
        return sp().getString(KEY_SELECT_CITY);
    }

    public void setSelectCity(String selectCity) {
        sp().put(KEY_SELECT_CITY, selectCity == null ? "" : selectCity);
    }

    /** -1 when no city was picked. */
    public int getSelectCityIndex() {
        return sp().getInt(KEY_SELECT_CITY_INDEX, -1);
    }

    public void setSelectCityIndex(int selectCityIndex) {
        sp().put(KEY_SELECT_CITY_INDEX, selectCityIndex);
    }

    /** 0 day, 1 night, 2 eye care. */
    public int getQuestionBgStyle() {
        return sp().getInt(KEY_QUESTION_BG_STYLE, 0);
    }

    public void setQuestionBgStyle(int questionBgStyle) {
        sp().put(KEY_QUESTION_BG_STYLE, questionBgStyle);
    }

    /** Seek bar value 0..100 in steps of 20; 40 is the normal size. */
    public int getQuestionTextSize() {
        return sp().getInt(KEY_QUESTION_TEXT_SIZE, 40);
    }

    public void setQuestionTextSize(int questionTextSize) {
        sp().put(KEY_QUESTION_TEXT_SIZE, questionTextSize);
    }

    /** true = answer mode, false = recite mode. */
    public boolean getTestModel() {
        return testModel || testModelApp != App.app;
    }

    public void setTestModel(boolean testModel) {
        this.testModel = testModel;
        testModelApp = App.app;
    }

    public boolean getAutoSkip() {
        return sp().getBoolean(KEY_AUTO_SKIP);
    }

    public void setAutoSkip(boolean autoSkip) {
        sp().put(KEY_AUTO_SKIP, autoSkip);
    }

    public boolean getAutoRemoveError() {
        return sp().getBoolean(KEY_AUTO_REMOVE_ERROR);
    }

    public void setAutoRemoveError(boolean autoRemoveError) {
        sp().put(KEY_AUTO_REMOVE_ERROR, autoRemoveError);
    }

    /** Page to resume sequential practice at. */
    public int getReadLogIndex() {
        return sp().getInt(KEY_READ_LOG_INDEX, 0);
    }

    public void setReadLogIndex(int readLogIndex) {
        sp().put(KEY_READ_LOG_INDEX, readLogIndex);
    }

    public int getPassScore() {
        return 90;
    }

    /** Questions in a mock exam: 100 for course one, 50 otherwise. */
    public int getQuestionSize(int type) {
        return type == 1 ? 100 : 50;
    }

    /** Mock exam length in minutes. */
    public int getTestTime(int type) {
        return 45;
    }

    /** The car type with its licence classes, e.g. for the exam screen. */
    public String getCarTypeTitle(Context context) {
        int carType = getCarType();
        String title = context.getString(SELECT_CONFIG_CAR_TITLE[carType]);
        int info = SELECT_CONFIG_CAR_INFO[carType];
        return info == 0 ? title : title + " " + context.getString(info);
    }

    /** The car type name alone, for the configuration summary. */
    public String getCarTypeModel(Context context) {
        Context c = context == null ? App.app : context;
        return c.getString(SELECT_CONFIG_CAR_TITLE[getCarType()]);
    }

    public String getVoiceURL(String type, String id) {
        return Api.INSTANCE.getVOICE_URL() + type + "/" + id + ".mp3";
    }
}
