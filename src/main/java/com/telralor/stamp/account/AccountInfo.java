/*
 * Maps one row of the login_accountinfo table for ORMLite, with the account id as primary key and
 * the remaining fields as columns named by the constants below. LoginManager saves, lists and
 * deletes these rows to keep a list of remembered accounts.
 */
package com.telralor.stamp.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "login_accountinfo")
public class AccountInfo  {

    /**
     * LoginManager's raw account query spells these column names out again, so renaming one here
     * means editing that SQL too.
     */
    public static final String COLUMN_ACCOUNT_ID = "accountid";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_USER_HEADER = "userheader";
    public static final String COLUMN_NICKNAME = "nickname";
    public static final String COLUMN_PASSWORD_LENGTH = "password_length";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * As primary key this id is what createOrUpdate and deleteById match on; useGetSet makes
     * ORMLite go through the accessors below.
     */
    @DatabaseField(id = true, columnName = COLUMN_ACCOUNT_ID, useGetSet = true)
    private String accountId;

    @DatabaseField(columnName = COLUMN_PASSWORD, useGetSet = true)
    private String password;

    @DatabaseField(columnName = COLUMN_USER_HEADER, useGetSet = true)
    private String userHeader;

    @DatabaseField(columnName = COLUMN_NICKNAME, useGetSet = true)
    private String nickname;

    /**
     * There is no getter or setter for this field, so ORMLite reads and writes it directly.
     */
    @DatabaseField(columnName = COLUMN_PASSWORD_LENGTH)
    private int passwordLength;

    /**
     * LoginManager.saveAccount stamps this with the save time, and the account list query sorts on
     * it, newest first.
     */
    @DatabaseField(columnName = COLUMN_TIMESTAMP)
    private long timestamp;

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

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
