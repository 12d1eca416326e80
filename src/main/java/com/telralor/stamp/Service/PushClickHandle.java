/*
 * Routes push messages and the taps on the notifications they raise. handlePushMessage reads the
 * message's custom JSON for a type and a command, then, by whether the app is running and in
 * front, posts a notification, opens DisplayContentActivity directly, or does nothing. Tapping a
 * posted notification reopens this activity with the title, content and a show-UI flag as extras;
 * onCreate then shows the dialog, starts LaunchActivity, or does nothing, and finishes itself in
 * every case.
 */
package com.telralor.stamp.Service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.launch.LaunchActivity;
import com.telralor.stamp.util.CommonUtils;
import com.telralor.stamp.util.TextFormat;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClickHandle extends Activity {

	/**
	 * Values must match DisplayContentActivity's public keys, since startDisplayActivity fills
	 * extras that activity reads with its own constants.
	 */
	private static final String TITLE_KEY = "Title_Key";
	private static final String CONTENT_KEY = "Content_Key";
	private static final String CLICK_SHOW_UI_KEY = "ClickShowUI_Key";
	static final int PUSH_TYPE_DIALOG = 1;	
	static final int PUSH_CMD_NONE = 0;
	static final int PUSH_INVALID = -1;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonUtils.logFormat("[kwt] PushClickHandle onCreate, pid = %d",
				android.os.Process.myPid());

		Intent intent = getIntent();

		if (GameApp.isAppRunning()) {
			// The dialog appears only when the app is in front and the notification was posted
			// with bClickShowUI true; every other running case just closes this activity.
			if ((false == isAppForeground(this)) || (false == intent.getBooleanExtra(CLICK_SHOW_UI_KEY, false))) {
				// nothing to do	
			} else {
				// app在前台，需要提出提示框	
				String strTitle = intent.getStringExtra(TITLE_KEY);
				String strMsg = intent.getStringExtra(CONTENT_KEY);				
				startDisplayActivity(this, strTitle, strMsg);
			}
		} else {			
			Intent activityIntent = new Intent();
			activityIntent.setClass(this, com.telralor.stamp.launch.LaunchActivity.class);
			String strTitle = intent.getStringExtra(TITLE_KEY);
			strTitle = strTitle == null ? "" : strTitle;
			String strMsg = intent.getStringExtra(CONTENT_KEY);
			strMsg = strMsg == null ? "" : strMsg;
			
			activityIntent.putExtra(TITLE_KEY, strTitle);
			activityIntent.putExtra(CONTENT_KEY, strMsg);
			startActivity(activityIntent);
		}
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CommonUtils.logFormat("[kwt] PushClickHandle onNewIntent, pid = %d",
				android.os.Process.myPid());
	}

	static public void startDisplayActivity(Context c, String strTitle, String strMsg) {
		Intent activityIntent = new Intent(c, DisplayContentActivity.class);
		activityIntent.putExtra(TITLE_KEY, strTitle);
		activityIntent.putExtra(CONTENT_KEY, strMsg);
		// NEW_TASK is needed when c is not an Activity, since Android requires it to start an
		// activity from such a context.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(activityIntent); 
	}

	private static void ignoreCommand(int cmd) {
		if (!GameApp.isAppRunning()) {
		}
	}
	
	static public void handlePushMessage(Context c, XGPushTextMessage message) {		
		String title = message.getTitle();
		if (title.length() == 0) {
			title = "消息通知";
		}
		
		String customJsonContent = message.getCustomContent();
		// Custom content that is not valid JSON gives pushType PUSH_INVALID (-1) and pushCmd 0,
		// which opens the dialog directly when the app runs in front and posts a notification when
		// it is not running.
		int pushType = parseType(customJsonContent);
		int pushCmd = parseCmd(customJsonContent);
		
		if (GameApp.isAppRunning()) {
			if (isAppForeground(c)) {	
				if (pushType == PUSH_TYPE_DIALOG) {
					showNotification(c, title, message.getContent(), true);
				} else if (pushCmd == PUSH_CMD_NONE) {
					startDisplayActivity(c, title, message.getContent());	
				} else {
					ignoreCommand(pushCmd);	
				}
			} else {
				if (pushType == PUSH_TYPE_DIALOG) {
					showNotification(c, title, message.getContent(), true);
				} else if (pushCmd == PUSH_CMD_NONE) {
					// nothing to do		
				} else {
					ignoreCommand(pushCmd);
				}
			}
		} else {
			// Any nonzero type posts here, including PUSH_INVALID from a missing or unparsable
			// "bar" key; only an explicit 0 stays silent.
			if (pushType != 0) {
				showNotification(c, title, message.getContent(), true);
			} else {
				// nothing to do
			}
		}
	}
	
		 
	private static int parseType(String jsonString) {
		int pushType = PUSH_INVALID;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);			
			// Falls back to PUSH_INVALID when the JSON cannot be parsed, and passes it as the
			// default for a missing "bar" key.
			pushType = JsonUtil.getInt(jsonObj, "bar", PUSH_INVALID);
		} catch (JSONException e) {
		}
		return pushType;
	}	
	
	private static int parseCmd(String jsonString) {
		int pushCmd = 0;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);			
			// Command defaults to 0, the same value as PUSH_CMD_NONE, for bad JSON or a missing
			// "cmd" key.
			pushCmd = JsonUtil.getInt(jsonObj, "cmd", 0);
		} catch (JSONException e) {
		}
		return pushCmd;
	}
	
	
	static public boolean isAppForeground(Context c) {
		    ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);  
		    // Takes the top activity of the most recent task; the app counts as in front only if
		    // that activity's package equals this app's package name.
		    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		    String currentPackageName = cn.getPackageName();  
		    if(currentPackageName != null && currentPackageName.equals("com.telralor.stamp")){
		      return true;
		    }
		    return false;
	}
	

	static void showNotification(Context c, String title, String content, boolean bClickShowUI) {
		
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		
        Intent intent = new Intent(c, PushClickHandle.class);  
        intent.putExtra(TITLE_KEY, title);	
        intent.putExtra(CONTENT_KEY, content);
        intent.putExtra(CLICK_SHOW_UI_KEY, bClickShowUI);
        
        // The time, cut to its low 32 bits, serves as both PendingIntent request code and
        // notification id, so a post in a different millisecond gets its own entry and extras
        // instead of updating an earlier intent under FLAG_UPDATE_CURRENT.
        int requestCode = (int)System.currentTimeMillis();  
        PendingIntent contentIntent = PendingIntent.getActivity(c, requestCode,  
                intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		
		
		
		Notification notification = new Notification.Builder(c)
		.setSmallIcon(R.drawable.coin_market_log2)
		.setTicker(TextFormat.ellipsize(content, 20))		
        .setContentTitle(title)
        .setContentText(content) 
        .setVibrate(new long[] {0, 15000, 2000, 3000})
        .setContentIntent(contentIntent)
        .build();
		
		// Plain assignment replaces any flags the builder set; auto-cancel removes the
		// notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;  
		
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        
        notificationManager.notify(requestCode, notification);
	}
	
}
