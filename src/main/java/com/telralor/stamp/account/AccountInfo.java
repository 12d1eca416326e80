package com.telralor.stamp.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "login_accountinfo")
public class AccountInfo  {

    public static final String COLUMN_ACCOUNT_ID = "accountid";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_USER_HEADER = "userheader";
    public static final String COLUMN_NICKNAME = "nickname";

    @DatabaseField(id = true, columnName = COLUMN_ACCOUNT_ID, useGetSet = true)
    private String accountId;

    @DatabaseField(columnName = COLUMN_PASSWORD, useGetSet = true)
    private String password;

    @DatabaseField(columnName = COLUMN_USER_HEADER, useGetSet = true)
    private String userHeader;

    @DatabaseField(columnName = COLUMN_NICKNAME, useGetSet = true)
    private String nickname;

    public String getAccountId() {
        return this.accountId;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUserHeader() {
        return this.userHeader;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
