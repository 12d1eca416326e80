/*
 * Plain holder for one user's profile fields, with a getter and setter for each field. CoinPrefs
 * saves and loads only name, phone and imageUrl; the other fields are set and read only in memory
 * here.
 */
package com.telralor.stamp.ui.prefs;

public class UserInfo {
    private String name;
    private String phone;
    private String account;
    private String email;
    private String remark;
    private String imageUrl;
    private int riseDown;
    private String extra;

    /**
     * Leaves every string null and riseDown 0; CoinPrefs.loadUserInfo then sets the three stored
     * strings, using "" for any that were never saved.
     */
    public UserInfo() {

    }

    /**
     * Sets only name and phone; every other string stays null and riseDown stays 0.
     */
    public UserInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;

    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public int getRiseDown() {
        return riseDown;
    }
    public void setRiseDown(int riseDown) {
        this.riseDown = riseDown;
    }
    public String getExtra(){
        return extra;
    }
    public void setExtra(String extra){
        this.extra = extra;
    }
}
