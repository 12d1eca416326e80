/*
 * Serializable holder for one saved address record, with every field a String that starts empty
 * instead of null.
 */
package com.telralor.stamp.ui.bean;

import java.io.Serializable;

public class MyDressData implements Serializable
{
    public String address_id = "";
    public String uuid = "";
    public String receive_user = "";
    public String address = "";
    public String phone = "";
    public String tag = "";
    public String is_default = "";
    public String create_time = "";
}
