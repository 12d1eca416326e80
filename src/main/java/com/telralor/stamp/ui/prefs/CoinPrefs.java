/*
 * Static helpers that read and write single keys of one preferences file: user name, image URL and
 * phone, coin type and code, attention and group choices, a rise/down int and two rate-info
 * strings. Each save opens an editor and commits it synchronously on the calling thread. Each
 * getter returns "" when its key is missing, or 0 for rise_down.
 */
package com.telralor.stamp.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telralor.stamp.GameApp;

/**
 * Static access to the "coin_user_info" private preferences file. The file is opened once, when
 * the class is first used, through GameApp.getContext().
 */
public class CoinPrefs {

    /**
     * Set when the class is loaded, so GameApp.getContext() must already return a context when any
     * method here is first called.
     */
    private static final SharedPreferences prefs = GameApp.getContext().getSharedPreferences("coin_user_info",Context.MODE_PRIVATE);

    /**
     * Stores only name, image URL and phone; account, email, remark, riseDown and extra are not
     * written.
     */
    public static void saveUserInfo(UserInfo userInfo){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", userInfo.getName());
        editor.putString("imageurl", userInfo.getImageUrl());
        editor.putString("phone", userInfo.getPhone());
        editor.commit();
    }

    /**
     * Builds a new UserInfo from the three stored keys; keys never saved come back as "", not
     * null, and all other fields keep their defaults.
     */
    public static UserInfo loadUserInfo(){
        UserInfo userInfo = new UserInfo();
        userInfo.setName(prefs.getString("name", ""));
        userInfo.setImageUrl(prefs.getString("imageurl", ""));
        userInfo.setPhone(prefs.getString("phone", ""));
        return userInfo;
    }

    //save coin_type
    public static void saveCoinType(String coin_type){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coin_type", coin_type);
        editor.commit();
    }
    //save coin_type_code
    public static void saveCoinTypeCode(String coin_type_code){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coin_type_code", coin_type_code);
        editor.commit();
    }
    //get coin_type
    public static String getCoinType(){
        return prefs.getString("coin_type", "");
    }
    //get coin_type_code
    public static String getCoinTypeCode(){
        return prefs.getString("coin_type_code", "");
    }
    public static void saveAddAttention(String add_attention){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("add_attention", add_attention);
        editor.commit();
    }

    public static String getAddAttention(){
        return prefs.getString("add_attention", "");
    }
    public static void saveChooseGroup(String choose_group){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("choose_group", choose_group);
        editor.commit();
    }

    public static String getChooseGroup(){
        return prefs.getString("choose_group", "");
    }
    public static void saveChooseGroupName(String choose_group_name){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("choose_group_name", choose_group_name);
        editor.commit();
    }

    public static String getChooseGroupName(){
        return prefs.getString("choose_group_name", "");
    }
    /**
     * clear() empties the whole file, not only choose_group: an editor applies clear before its
     * other edits, so saved user info, coin type and rate info are removed as well.
     */
    public static void clearChooseGroup(){
        SharedPreferences.Editor editor=prefs.edit();
        editor.remove("choose_group");
        editor.clear();
        editor.apply();
        editor.commit();
    }
    /**
     * Like clearChooseGroup, this removes every key in the file, not only choose_group_name.
     */
    public static void clearChooseGroupName(){
        SharedPreferences.Editor editor=prefs.edit();
        editor.remove("choose_group_name");
        editor.clear();
        editor.apply();
        editor.commit();
    }
    // save RiseDown
    public static void saveRiseDown(int rise_down){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rise_down", rise_down);
        editor.commit();
    }
    //get RiseDown
    public static int getRiseDown(){
        return prefs.getInt("rise_down", 0);
    }
    // save CoinRateInfo
    public static void saveCoinRateInfo(String coin_rate_info){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coin_rate_info", coin_rate_info);
        editor.commit();
    }
    // save CoinRateClassfyInfo
    public static void saveCoinRateClassfyInfo(String coin_rate_classfy_info){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coin_rate_classfy_info", coin_rate_classfy_info);
        editor.commit();
    }
    //get CoinRateInfo
    public static String getCoinRateInfo(){
        return prefs.getString("coin_rate_info", "");
    }
    //get CoinRateClassfyInfo
    public static String getCoinRateClassfyInfo(){
        return prefs.getString("coin_rate_classfy_info", "");
    }
}
