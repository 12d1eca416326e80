/*
 * Four string fields of one search entry, Serializable with Java default serialization.
 */
package com.telralor.stamp.ui.bean;

import java.io.Serializable;

public class SearchData implements Serializable {
	public String stamp_id = "";
	public String title = "";
	public String category = "";
	public String price = "";
}
