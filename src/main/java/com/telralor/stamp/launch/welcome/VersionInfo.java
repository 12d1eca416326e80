/*
 * Data holder for version update details, filled by Gson; each public field binds to the JSON key
 * named in its SerializedName annotation.
 */
package com.telralor.stamp.launch.welcome;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("version")
    public String version;

    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("updateType")
    public int updateType;

    @SerializedName("updateUrl")
    public String updateUrl;

    @SerializedName("updateDescription")
    public String updateDescription;
}
