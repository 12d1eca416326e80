/*
 * Runs repeating ticks tagged by an int. Each tag gets its own TimerTask on a shared
 * java.util.Timer, which posts a Message whose what field is the tag to a Handler. The Handler
 * then calls the listener on the thread that called setListener. The timer is created on demand
 * and cancelled once the last tag is cancelled.
 */
package com.telralor.stamp.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
	public interface TickListener {
		void onTick(int nTag);
	} 
	
	public TimerHelper() {
	}
	
	public TimerHelper(TickListener tickListener) {
		setListener(tickListener);
	}
	
	public void setListener(TickListener tickListener) {
		this.listener = tickListener;
		
		// The no-argument Handler binds to the calling thread's Looper, so setListener must run on
		// a thread that has one.
		this.handler = new Handler() {
	           @Override
	           public void handleMessage(Message msg) {
        	   		dispatchTick(msg.what);
	           }
		};
	}
	
	public void schedule(int nTag, int nDelay, int nPeriod) {
		scheduleTask(nTag, nDelay, nPeriod);
	}
	
	HashMap<Integer, TimerTask> tasks = null;
	TimerTask getTask(final int nTag, boolean bCreate) {
		if (tasks == null) {
			if (!bCreate) {
				return null;
			}
			
			tasks = new HashMap<Integer, TimerTask>();
		}
		
		TimerTask task = tasks.get(nTag);
		if (task == null && bCreate) {
			task = new TimerTask() {
	            @Override
	            public void run() {
	            	postTick(nTag);
	            }
	        };
	        
	        tasks.put(nTag, task);
		}
		
		return task;
	}
	
	private void removeTask(int nTag) {
		if (tasks != null) {
			tasks.remove(nTag);
		}
	}
	
	private TickListener listener = null;
	private Handler handler = null;
	Timer timer = null;
	
	private void scheduleTask(int nTag, int nDelay, int nPeriod) {
		if (timer == null) {
			timer = new Timer();
		}
		
		TimerTask task = getTask(nTag, false);
		// A TimerTask cannot be scheduled twice, so an existing task for the tag is cancelled and
		// replaced by a new one.
		if (task != null) {
			cancel(nTag);
			// cancel() stops the timer once no tasks remain
			if (timer == null) {
				timer = new Timer();
			}
		}
		task = getTask(nTag, true);
		
		if (timer != null && task != null) {
        	// nDelay and nPeriod are milliseconds, and Timer.schedule rejects a period of zero or
        	// less.
        	timer.schedule(task, nDelay, nPeriod);
		}
	}
	
	private void dispatchTick(int nTag) {
		TimerTask task = getTask(nTag, false);
		// Ticks already queued for a tag that has since been cancelled are dropped here.
		if (task != null) {
			if (listener != null) {
				listener.onTick(nTag);
			}
		}
	}
	
	public void cancel(int nTag) {
		TimerTask task = getTask(nTag, false);
		if (task != null) {
			task.cancel();
			removeTask(nTag);
		}
		
		if ((tasks == null || tasks.size() == 0) && timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void postTick(int nTag) {
		// With no listener set there is no handler, so ticks are discarded.
		if (handler != null) {
	        Message message = Message.obtain(handler, nTag);
	        handler.sendMessage(message);
		}
	}
}
