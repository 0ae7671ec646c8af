/*
 * Wraps one private SharedPreferences file named "mathfunm" behind a singleton that is created
 * lazily and gets its context from App. Missing strings read as empty, the help and music flags
 * default to true, and the date defaults to 0. Logout removes the login fields and the date, but
 * keeps the server URLs, userName and both flags.
 */
package com.mibetia.mathfunm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;

/**
 * The app's stored settings and user state. The server URLs default to string resources.
 */
public class Prefs {
    /**
     * The single instance. MockServer resets this field by reflection, so its name matters.
     */
    private static Prefs prefs;
    private SharedPreferences sp;

    private Prefs() {
        sp = App.getCtx().getSharedPreferences("mathfunm", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized Prefs getPrefs() {
        if (prefs == null) {
            prefs = new Prefs();
        }
        return prefs;
    }

    private String get(String key) {
        // A missing key reads as the empty string, not null, so callers test for empty.
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background; it reports no
        // failure.
        sp.edit().putString(key, value).apply();
    }

    public String getServerUrl() {
        // A stored serverUrl overrides the string resource. MockServer writes this key to point
        // the app at itself.
        return sp.getString("serverUrl", App.getCtx().getString(R.string.server_url));
    }

    public String getMoocServerUrl() {
        return sp.getString("moocServerUrl", App.getCtx().getString(R.string.mooc_server_url));
    }

    public String getWebServerUrl() {
        return sp.getString("webServerUrl", App.getCtx().getString(R.string.web_server_url));
    }

    public String getUserInfo() {
        return get("userInfo");
    }

    public void setUserInfo(String userInfo) {
        put("userInfo", userInfo);
    }

    public String getAccessToken() {
        return get("accessToken");
    }

    public void setAccessToken(String accessToken) {
        put("accessToken", accessToken);
    }

    public String getUserId() {
        return get("userId");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public String getNickName() {
        return get("nickName");
    }

    public void setNickName(String nickName) {
        put("nickName", nickName);
    }

    public String getPhoto() {
        return get("photo");
    }

    public void setPhoto(String photo) {
        put("photo", photo);
    }

    public boolean isShowHelp() {
        // Defaults to true, so help shows until it is turned off.
        return sp.getBoolean("showHelp", true);
    }

    public void setShowHelp(boolean showHelp) {
        sp.edit().putBoolean("showHelp", showHelp).apply();
    }

    public long getDate() {
        // 0 means no date is stored. Logout removes the key, which brings the value back to 0.
        return sp.getLong("date", 0);
    }

    public void setDate(long date) {
        sp.edit().putLong("date", date).apply();
    }

    public boolean getMusicEnable() {
        return sp.getBoolean("musicEnable", true);
    }

    public void setMusicEnable(boolean musicEnable) {
        sp.edit().putBoolean("musicEnable", musicEnable).apply();
    }

    /**
     * Clears what a login stored.
     */
    public void setUserStateLogout() {
        // One editor removes all six keys in a single apply.
        sp.edit().remove("userInfo").remove("accessToken").remove("userId").remove("nickName")
                .remove("photo").remove("date").apply();
    }
}
