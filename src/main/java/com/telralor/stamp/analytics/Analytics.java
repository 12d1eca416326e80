package com.telralor.stamp.analytics;

import android.content.Context;

import com.telralor.stamp.GameApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Hands out the analytics Tracker to use: one forwarding to Umeng's MobclickAgent, or one doing
 * nothing when GameApp reports analytics disabled. Each kind is created lazily on first request
 * and reused afterwards.
 */
public class Analytics {
	public interface Tracker {
		void onPause(Context ctx);
		void onResume(Context ctx);
		void onPageStart(String pageName);
		void onPageEnd(String pageName);
		void onKillProcess(Context ctx);
		void onEvent(Context ctx, String actionName, Map<String, String> actionValue);
	}
	
	public static Tracker getTracker() {
		// The flag is read on every call, so a tracker kept by a caller would not follow a later
		// change of the setting; fetch it each time.
		return GameApp.isAnalyticsDisabled() ? getNoOpTracker() : getMobclickTracker();
	}
	
	/**
	 * Cache shared by all getTracker calls, filled on first use.
	 */
	static Tracker mobclickTracker = null;
	private static Tracker getMobclickTracker() {
		if (mobclickTracker == null) { mobclickTracker = new MobclickTracker(); }
		return mobclickTracker;
	}
	
	static Tracker noOpTracker = null;
	private static Tracker getNoOpTracker() {
		if (noOpTracker == null) { noOpTracker = new NoOpTracker(); }
		return noOpTracker;
	}

	/**
	 * Each method passes its arguments straight to the MobclickAgent method of the same name.
	 */
	private static class MobclickTracker implements Tracker {
		@Override
		public void onPause(Context ctx) {
			MobclickAgent.onPause(ctx); 
		}

		@Override
		public void onResume(Context ctx) {
			MobclickAgent.onResume(ctx);
		}

		@Override
		public void onPageStart(String pageName) {
			MobclickAgent.onPageStart(pageName);
		}
		
		@Override
		public void onPageEnd(String pageName) {
			MobclickAgent.onPageEnd(pageName);
		}
		
		@Override
		public void onKillProcess(Context ctx) {
			MobclickAgent.onKillProcess(ctx);
		}

		@Override
		public void onEvent(Context ctx, String actionName, Map<String, String> actionValue) {
			MobclickAgent.onEvent(ctx, actionName, actionValue);
		}
	}

	/**
	 * Every method ignores its arguments, so disabled analytics reach no library call.
	 */
	private static class NoOpTracker implements Tracker {
		@Override
		public void onPause(Context c) {}

		@Override
		public void onResume(Context c) {}

		@Override
		public void onPageStart(String pageName) {}
		
		@Override
		public void onPageEnd(String pageName) {}
		
		@Override
		public void onKillProcess(Context c) {
			
		}

		@Override
		public void onEvent(Context ctx, String actionName, Map<String, String> actionValue) {
		}
	}
}
