/*
 * Keeps the app's user settings in one Properties object that is read from, and written back to, a
 * file in the app's private data directory. The single instance is created when the class loads,
 * and its constructor reads the file. If the file does not exist, the defaults are set, the file
 * is written and then read back. Each setter changes one or two keys in memory and then rewrites
 * the whole file, so a value survives a restart only if that write succeeds. Boolean settings are
 * stored as the strings YES and NO, and their getters treat a missing key as false.
 */
package com.norremex.android;

import com.norremex.android.util.CommonUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class AppConfig extends Properties {
    final private String tag = "Config";

    /**
     * Created eagerly when the class is initialized, so the file is already loaded by the time
     * getInstance first returns.
     */
    private static AppConfig instance = new AppConfig();
    private String packageName = "com.norremex.android";
    private String version = "1.0.0";
    /**
     * Built from the two fields above, which gives
     * /data/data/com.norremex.android/norremex.config.1.0.0.config. Changing packageName or
     * version points at a different file. That file is then missing, so defaults are written and
     * the earlier settings are not read.
     */
    private String configPath = "/data/data/"+packageName+"/norremex.config."+version+".config";

    // properties 키 list
    private static final String KEY_APP_FIRST = "app_first";
    private static final String KEY_CAMERA_FIRST = "camera_first";
    private static final String KEY_AUTOLOGIN = "autologin";
    private static final String KEY_USERINFO_TOKEN = "userinfo_token";
    private static final String KEY_PUSH_ONOFF = "push_onoff";
    private static final String KEY_MARKETING_PUSH_ONOFF = "marketing_push_onoff";
    private static final String KEY_GCM_PUSH_ID = "gcm_push_id";
    private static final String KEY_WIFI_ONLY = "wifi_only";
    private static final String KEY_COUNTRY = "country";

    // 가이드 제거시 사용될 상수
    private static final String KEY_FIRST_PROJECT = "first_project";        // 프로젝트 생성 가이드 (최초 한번만)
    private static final String KEY_FIRST_SIMPLE_EDIT = "first_simple_edit"; // 간단편집 가이드 (최초 한번만)

    private static final String KEY_FIRST_DETAIL_EDIT = "first_detail_edit"; // 상세편집 가이드 (최초 한번만)

    // 광고 URL
    private static final String KEY_AD_URL = "ad_url";

    // Camera Feature 관련
    private static final String KEY_CAMERA_FLASH = "camera_flash";
    private static final String KEY_CAMERA_TIMER = "camera_timer";
    private static final String KEY_CAMERA_QUALITY = "camera_quality";
    private static final String KEY_CAMERA_GUIDE = "camera_guide";
    private static final String KEY_CAMERA_FACING = "camera_facing";

    // App Mode 정보
    private static final String KEY_APP_MODE = "app_mode";

    // 이벤트 팝업 팝업을 불러온 날짜
    private static final String KEY_EVENT_POPUP_VISIBLE_DATE = "event_popup_visible_date";

    // permission 관련 키 값 목록
    private static final String KEY_AUTH_CELL = "auth_cell";
    private static final String KEY_AUTH_STORAGE = "auth_storage";
    private static final String KEY_AUTH_CAMERA = "auth_camera";
    private static final String KEY_AUTH_MIC = "auth_mic";

    /**
     * Boolean keys hold exactly these strings. The getters compare with equals, so any other
     * stored text, such as a lower-case yes, reads as false.
     */
    private static final String VALUE_YES = "YES";
    private static final String VALUE_NO = "NO";

    private static final String VALUE_CHINA = "china";
    private static final String VALUE_OTHER = "other";

    public static AppConfig getInstance() {
        return instance;
    }

    private AppConfig(){
        loadConfig2();
    }

    /**
     * Writes every property currently in memory with Properties.store, under the header comment
     * SYSTEM CONFIG. A failed write is only logged, so the in-memory value stays changed while the
     * file keeps its previous content.
     */
    private void saveConfig2() {
        CommonUtils.logDebug(tag, "saveConfig()");
        try {
            OutputStream fos = new FileOutputStream(configPath);
            try {
                this.store(fos, "SYSTEM CONFIG");
            } finally {
                fos.close();
            }
        } catch ( FileNotFoundException e ) {
            CommonUtils.logDebug(tag,"FileNotFoundException");
        } catch ( IOException e ) {
            CommonUtils.logDebug(tag, "IOException");
            e.printStackTrace();
        }
    }

    /**
     * Overwrites every key it lists with a default, including the login token and the permission
     * flags, then saves. Calling it later therefore resets user choices. Keys it does not list,
     * such as the event popup date, keep whatever value is already in memory.
     */
    public void saveDefaultConfig2(){
        CommonUtils.logDebug(tag, "saveDefaultConfig()");
        setProperty(KEY_APP_FIRST, VALUE_YES);
        setProperty(KEY_CAMERA_FIRST, VALUE_YES);
        setProperty(KEY_AUTOLOGIN, VALUE_NO);
        // Empty strings here mean no token and no push ID yet. setUserToken refuses an empty
        // token, so only this method and setAutoLogin(false) put the token back to empty.
        setProperty(KEY_USERINFO_TOKEN, "");
        setProperty(KEY_PUSH_ONOFF, VALUE_YES);
        setProperty(KEY_MARKETING_PUSH_ONOFF, VALUE_NO);
        setProperty(KEY_WIFI_ONLY, VALUE_NO);
        setProperty(KEY_COUNTRY, VALUE_OTHER);
        setProperty(KEY_GCM_PUSH_ID, "");

        // 가이드 제거시 사용될 KEY 추가
        setProperty(KEY_FIRST_PROJECT, VALUE_YES);
        setProperty(KEY_FIRST_SIMPLE_EDIT, VALUE_YES);

        setProperty(KEY_FIRST_DETAIL_EDIT, VALUE_YES);

        // 광고 URL
        setProperty(KEY_AD_URL, "");

        // 카메라 옵션들
        setProperty(KEY_CAMERA_FLASH, VALUE_NO);
        // Camera options are kept as plain strings. The timer, quality, guide and facing values
        // are returned exactly as stored, with no parsing in this class.
        setProperty(KEY_CAMERA_TIMER, "3");
        setProperty(KEY_CAMERA_QUALITY, "720");
        setProperty(KEY_CAMERA_GUIDE, "none");
        setProperty(KEY_CAMERA_FACING, "back");

        // 기본 App 모드 설정
        setProperty(KEY_APP_MODE, "release");

        setProperty(KEY_AUTH_CELL, VALUE_NO);
        setProperty(KEY_AUTH_STORAGE, VALUE_NO);
        setProperty(KEY_AUTH_CAMERA, VALUE_NO);
        setProperty(KEY_AUTH_MIC, VALUE_NO);

        saveConfig2();
    }

    /**
     * On first run the first open fails, so defaults are written and the file is opened again and
     * loaded. A failure on that second attempt is only printed, and the defaults already set in
     * memory remain in use.
     */
    private void loadConfig2(){
        CommonUtils.logDebug(tag, "loadConfig()");
        try {
            InputStream fis = new FileInputStream(configPath);
            try {
                // Properties.load only adds the file's entries. Keys absent from the file stay
                // absent, and the getters below handle the resulting null.
                this.load(fis);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            saveDefaultConfig2();
            try {
                InputStream fis = new FileInputStream(configPath);
                try {
                    try {
                        this.load(fis);
                    } finally {
                        fis.close();
                    }
                } catch (InvalidPropertiesFormatException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (FileNotFoundException e1) {
                e.printStackTrace();
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    // 카메라 화면 첫실행인지 아닌지
    public void setCameraFirst(boolean isFirst) {
        if(isFirst) {
            setProperty(KEY_CAMERA_FIRST, VALUE_YES);
        } else {
            setProperty(KEY_CAMERA_FIRST, VALUE_NO);
        }
        saveConfig2();
    }

    /**
     * The null check comes first, so a missing key yields false instead of a NullPointerException.
     * Every boolean getter below follows the same pattern.
     */
    public boolean isCameraFirst(){
        return getProperty(KEY_CAMERA_FIRST) != null && getProperty(KEY_CAMERA_FIRST).equals(VALUE_YES);
    }

    // 앱실행 후 Walkthough Activity 를 보여주기 위한 값 (saveDefaultConfig2에서 지정한 초기값 default: true)
    public void setAppFirst(boolean isFirst) {
        if(isFirst) {
            setProperty(KEY_APP_FIRST, VALUE_YES);
        } else {
            setProperty(KEY_APP_FIRST, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isAppFirst(){
        return getProperty(KEY_APP_FIRST) != null && getProperty(KEY_APP_FIRST).equals(VALUE_YES);
    }

    // 자동로그인 설정 (default: false)
    public void setAutoLogin(boolean isAutoLogin) {
        if(isAutoLogin) {
            setProperty(KEY_AUTOLOGIN, VALUE_YES);
        } else {
            // Both keys change before the single save. BaseActivity's relogin needs auto login on
            // and a non-empty token, so it cannot run with an old token after this.
            setProperty(KEY_AUTOLOGIN, VALUE_NO);
            // 자동로그인 체크 해제 시 토큰을 지운다.
            setProperty(KEY_USERINFO_TOKEN, "");
        }
        saveConfig2();
    }

    // 자동로그인 설정여부
    public boolean isAutoLogin(){
        return getProperty(KEY_AUTOLOGIN) != null && getProperty(KEY_AUTOLOGIN).equals(VALUE_YES);
    }

    // 자동로그인을 위한 토큰 저장
    public void setUserToken(String token) {
        CommonUtils.logDebug(tag, "Store User Token");
        // A null or empty token returns without saving and keeps the previous token. Clearing the
        // token goes through setAutoLogin(false) instead.
        if (token == null || "".equals(token)) return;
        setProperty(KEY_USERINFO_TOKEN, token);
        saveConfig2();
    }

    /**
     * Returns an empty string after defaults are set or after auto login is turned off. It returns
     * null if the key is absent from a loaded file.
     */
    public String getUserToken(){
        return getProperty(KEY_USERINFO_TOKEN);
    }

    // 광고 Url 저장
    public void setAdUrl(String adUrl) {
        CommonUtils.logDebug(tag, "Store Ad Url : " + adUrl);
        // Properties is a Hashtable, so a null adUrl makes setProperty throw NullPointerException.
        // The same holds for the other string setters, so callers must pass a string.
        setProperty(KEY_AD_URL, adUrl);
        saveConfig2();
    }

    public String getAdUrl(){
        return getProperty(KEY_AD_URL);
    }

    public void setPushOn(boolean isOn){
        if(isOn) {
            setProperty(KEY_PUSH_ONOFF, VALUE_YES);
        } else {
            setProperty(KEY_PUSH_ONOFF, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isPushOn(){
        return getProperty(KEY_PUSH_ONOFF) != null && getProperty(KEY_PUSH_ONOFF).equals(VALUE_YES);
    }

    public void setMarketingPushOn(boolean isOn){
        if(isOn) {
            setProperty(KEY_MARKETING_PUSH_ONOFF, VALUE_YES);
        } else {
            setProperty(KEY_MARKETING_PUSH_ONOFF, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isMarketingPushOn(){
        return getProperty(KEY_MARKETING_PUSH_ONOFF) != null && getProperty(KEY_MARKETING_PUSH_ONOFF).equals(VALUE_YES);
    }

    // GCM 에서 발급받은 푸시 ID 저장
    public void setGcmPushId(String pushId) {
        setProperty(KEY_GCM_PUSH_ID, pushId);
        saveConfig2();
    }

    public String getGcmPushId(){
        return getProperty(KEY_GCM_PUSH_ID);
    }

    public void setWifiOnly(boolean isOn){
        if(isOn) {
            setProperty(KEY_WIFI_ONLY, VALUE_YES);
        } else {
            setProperty(KEY_WIFI_ONLY, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isWifiOnly(){
        return getProperty(KEY_WIFI_ONLY) != null && getProperty(KEY_WIFI_ONLY).equals(VALUE_YES);
    }

    /**
     * True only when the country key holds exactly china. The defaults store other, and no method
     * in this class writes the key afterwards.
     */
    public boolean isChina(){
        return getProperty(KEY_COUNTRY) != null && getProperty(KEY_COUNTRY).equals(VALUE_CHINA);
    }

    // 프로젝트 생성화면 가이드 (최초 한 번 표시)
    public void setFirstProject(boolean isFirst) {
        if(isFirst) {
            setProperty(KEY_FIRST_PROJECT, VALUE_YES);
        } else {
            setProperty(KEY_FIRST_PROJECT, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isFirstProject(){
        return getProperty(KEY_FIRST_PROJECT) != null && getProperty(KEY_FIRST_PROJECT).equals(VALUE_YES);
    }

    // 간단편집 가이드 (최초 한 번 표시)
    public void setFirstSimpleEdit(boolean isFirst) {
        if(isFirst) {
            setProperty(KEY_FIRST_SIMPLE_EDIT, VALUE_YES);
        } else {
            setProperty(KEY_FIRST_SIMPLE_EDIT, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isFirstSimpleEdit(){
        return getProperty(KEY_FIRST_SIMPLE_EDIT) != null && getProperty(KEY_FIRST_SIMPLE_EDIT).equals(VALUE_YES);
    }

    // 상세편집 가이드 (최초 한 번 표시)
    public void setFirstDetailEdit(boolean isFirst){
        if(isFirst){
            setProperty(KEY_FIRST_DETAIL_EDIT, VALUE_YES);
        }else{
            setProperty(KEY_FIRST_DETAIL_EDIT, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isFirstDetailEdit() {
        return getProperty(KEY_FIRST_DETAIL_EDIT) != null && getProperty(KEY_FIRST_DETAIL_EDIT).equals(VALUE_YES);
    }

    // 카메라 옵션

    public void setCameraFlash(boolean selectOption) {
        if(selectOption) {
            setProperty(KEY_CAMERA_FLASH, VALUE_YES);
        } else {
            setProperty(KEY_CAMERA_FLASH, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isCameraFlash() {
        return getProperty(KEY_CAMERA_FLASH) != null && getProperty(KEY_CAMERA_FLASH).equals(VALUE_YES);
    }

    public void setCameraTimer(String selectOption) {
        setProperty(KEY_CAMERA_TIMER, selectOption);
        saveConfig2();
    }

    public String getCameraTimer(){
        return getProperty(KEY_CAMERA_TIMER);
    }

    public void setCameraQuality(String selectOption) {
        setProperty(KEY_CAMERA_QUALITY, selectOption);
        saveConfig2();
    }

    public String getCameraQuality(){
        return getProperty(KEY_CAMERA_QUALITY);
    }

    public void setCameraGuide(String selectOption) {
        setProperty(KEY_CAMERA_GUIDE, selectOption);
        saveConfig2();
    }

    public String getCameraGuide(){
        return getProperty(KEY_CAMERA_GUIDE);
    }

    public void setCameraFacing(String selectOption) {
        setProperty(KEY_CAMERA_FACING, selectOption);
        saveConfig2();
    }

    public String getCameraFacing(){
        return getProperty(KEY_CAMERA_FACING);
    }

    // App 모드를 설정한다. 설정이 가능한 모드는 release, debug 두가지가 있다.
    public void setAppMode(String mode) {
        // Any string is stored. isDebugMode recognizes only debug, ignoring case.
        setProperty(KEY_APP_MODE, mode);
        saveConfig2();
    }

    public boolean isDebugMode(){
        // A missing key falls back to release. The comparison ignores case, so a stored DEBUG or
        // Debug also yields true.
        return "debug".equalsIgnoreCase(getProperty(KEY_APP_MODE,"release")); // default: release
    }

    public void setEventPopupVisibleDate(String date) {
        setProperty(KEY_EVENT_POPUP_VISIBLE_DATE, date);
        saveConfig2();
    }

    public String getEventPopupVisibleDate(){
        // The defaults never write this key, so before the first setEventPopupVisibleDate call the
        // property is null and an empty string is returned instead.
        String date = getProperty(KEY_EVENT_POPUP_VISIBLE_DATE);
        if(date == null || date.equalsIgnoreCase(""))
            return "";
        else
            return date;
    }

    /**
     * The four permission flags start as NO in the defaults and change only through these setters,
     * each of which rewrites the file.
     */
    public void setAuthCell(boolean selectOption) {
        if(selectOption) {
            setProperty(KEY_AUTH_CELL, VALUE_YES);
        } else {
            setProperty(KEY_AUTH_CELL, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isAuthCell() {
        return getProperty(KEY_AUTH_CELL) != null && getProperty(KEY_AUTH_CELL).equals(VALUE_YES);
    }

    public void setAuthStorage(boolean selectOption) {
        if(selectOption) {
            setProperty(KEY_AUTH_STORAGE, VALUE_YES);
        } else {
            setProperty(KEY_AUTH_STORAGE, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isAuthStorage() {
        return getProperty(KEY_AUTH_STORAGE) != null && getProperty(KEY_AUTH_STORAGE).equals(VALUE_YES);
    }

    public void setAuthCamera(boolean selectOption) {
        if(selectOption) {
            setProperty(KEY_AUTH_CAMERA, VALUE_YES);
        } else {
            setProperty(KEY_AUTH_CAMERA, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isAuthCamera() {
        return getProperty(KEY_AUTH_CAMERA) != null && getProperty(KEY_AUTH_CAMERA).equals(VALUE_YES);
    }

    public void setAuthMic(boolean selectOption) {
        if(selectOption) {
            setProperty(KEY_AUTH_MIC, VALUE_YES);
        } else {
            setProperty(KEY_AUTH_MIC, VALUE_NO);
        }
        saveConfig2();
    }

    public boolean isAuthMic() {
        return getProperty(KEY_AUTH_MIC) != null && getProperty(KEY_AUTH_MIC).equals(VALUE_YES);
    }
}
