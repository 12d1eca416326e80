/*
 * Static helpers for UI and text. They size a ListView to its full content height, convert between
 * dp and pixels, and open a URL in an external viewer or the in-app CNWebView screen. They also
 * compare dotted version strings, parse hex, and format hour and second counts into Chinese
 * duration text.
 */
package com.telralor.stamp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.ui.webview.CNWebView;

public class CommonUtils {
	public static void logFormat(String format, Object... args) {
		String content = String.format(format, args);
		System.out.println(content);
	}
	
	/**
	 * Measures every item with an unspecified size (measure(0, 0)) and sums their heights, adding
	 * one divider between each pair; for example, three items of 100px with 2px dividers give
	 * 304px. listView must already have layout params. Always returns true.
	 */
	public static boolean fitListViewHeight(ListView listView, BaseAdapter listAdapter) {
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); ++i) {
			View item = listAdapter.getView(i, null, listView);
			if (item != null) {
				item.measure(0, 0);
				totalHeight += item.getMeasuredHeight();
			}
		}
		 
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
		listView.setLayoutParams(params);
		
		return true;
	}
	
	/**
	 * Truncates toward zero; for example, 101px at density 2.0 gives 50dp.
	 */
	public static int pxToDp(Context context, int nPx) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int)((float)nPx / density);
	}
	
	public static int dpToPx(Context context, int nDp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDp,
		        context.getResources().getDisplayMetrics());
	}
	
	public static void openUrl(Activity curActivity, Fragment curFragment, String url) {
		String strUrl = url;
		if (strUrl.indexOf("://") == -1) {
			strUrl = "http://" + strUrl;
		}
		Uri uri = Uri.parse(strUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The fragment is preferred over the activity, and with both null nothing is started.
		if (curFragment != null) {
			curFragment.startActivity(intent);
		} else if (curActivity != null) {
			curActivity.startActivity(intent);
		}
	}
	
	public static void openWebView(Activity from, Fragment fromFragment, String url, String strTitle) {
		Intent cnwebviewIntent = CommonFragmentActivity.createIntent(from, CNWebView.class.getName());
		cnwebviewIntent.putExtra(CNWebView.urlKey, url);
		if (!(strTitle == null || strTitle.length() <= 0)) {
			cnwebviewIntent.putExtra(CNWebView.titleKey, strTitle);
		}
		// fromFragment must be non-null because it starts the activity; from is used only to build
		// the intent.
		fromFragment.startActivity(cnwebviewIntent);
	}
	
	/**
	 * Splits both strings on dots and compares them part by part, treating null, empty and missing
	 * parts as 0. So "1.2" equals "1.2.0" and "1.10" is greater than "1.9", given that
	 * TextFormat.parseInt reads each part as its number. Returns 1 or -1 at the first differing
	 * part, else 0.
	 */
	public static int compareVersions(String version1, String version2) {
		if (version1 == null || version1.length() == 0) {
			version1 = "0";
		}
		
		if (version2 == null || version2.length() == 0) {
			version2 = "0";
		}
		
		int[] currentVersionHex = {0x0 };
	    String[] versionsList = version1.split("\\.");
	    String[] versionsList2 = version2.split("\\.");
	    int versionNumber = java.lang.Math.max(versionsList.length, versionsList2.length);
		int nRet = 0;
		for (int i = 0; i < versionNumber; ++i) {
			currentVersionHex[0] = (i >= versionsList.length ? 0 : TextFormat.parseInt(versionsList[i]));
			int total = (i >= versionsList2.length ? 0 : TextFormat.parseInt(versionsList2[i]));
			if (currentVersionHex[0] > total) {
				nRet = 1;
				break;
			} else if (currentVersionHex[0] < total) {
				nRet = -1;
				break;
			}
		}
		
		return nRet;
	}

	public static int parseHex(String str) {
		int nRet = 0;
		
		int nLen = str.length();
		if (nLen != 0) {
			char[] chars = str.toCharArray();
			// A leading 0x or 0X is stripped when more follows it; for example, "0x1F" gives 31.
			// An empty string gives 0.
			if (nLen > 2 && chars[0] == '0' && (chars[1] == 'x' || chars[1] == 'X')) {
				nRet = Integer.parseInt(str.substring(2), 16);
			} else {
				nRet = Integer.parseInt(str, 16);
			}
		}
		
		return nRet;
	}
	
	/**
	 * Splits hours into weeks, days and hours and leaves out zero parts. For example, 200 gives 1周
	 * (168 hours), then 1天 (24), then 8小时; 0 gives an empty string.
	 */
	public static String formatDurationHours(int nHours) {
		int nWeek = nHours / (7 * 24); 
		if (nWeek > 0) {
			nHours -= nWeek * (7 * 24);;
		}

		int nDay = nHours / (24);
		if (nDay > 0) {
			nHours -= nDay * (24);
		}

		int nHour = nHours;
		
		String strDuration = "";
		if (nWeek > 0) {
			strDuration += String.format("%d周", nWeek);
		}

		if (nDay > 0) {
			strDuration += String.format("%d天", nDay);
		}
		
		if (nHour > 0) {
			strDuration += String.format("%d小时", nHour);
		}
		
		return strDuration;	
	}
	
	/**
	 * Hour, day and week units go straight to the hours format. For any other unit, nValue is
	 * divided by the rate (skipped when the rate parses to 0) and the hours breakdown follows in
	 * brackets. For example, nValue 48 with rate "24" gives "2", the unit, then "(2天)".
	 */
	public static String formatDuration(int nValue, String strUnitName, String strHoursRate) {
		if (nValue == 0) {
			return "";
		}
		
		if (strUnitName.equals("小时") || strUnitName.equals("天") || strUnitName.equals("周")) {
			return formatDurationHours(nValue);
		}
		
		int nRate = TextFormat.parseInt(strHoursRate);
		int nUnitValue = nValue;
		if (nRate != 0) {
			nUnitValue = nUnitValue / nRate;
		}
		
		return String.format("%d%s(%s)", nUnitValue, strUnitName, formatDurationHours(nValue));
	}
	
	
	/**
	 * Leftover seconds are dropped; for example, 3725 gives 1小时2分, and anything under 60 seconds
	 * gives an empty string.
	 */
	public static String formatHourMinute(int nSeconds) {
		int nHour  = (nSeconds / (60 * 60));
		int nMinute = (nSeconds / 60) - nHour * 60;
		String strTime = "";
		
		if (nHour > 0) {
			strTime += String.format("%d小时", nHour);
		}
		
		if (nMinute > 0) {
			strTime += String.format("%d分", nMinute);
		}
		
		return strTime;	
	}
	
}
