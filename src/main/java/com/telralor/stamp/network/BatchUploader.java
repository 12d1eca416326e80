/*
 * Runs the added TransferTasks one after another. start launches the first task, and each task
 * reports to this object's onResult, which advances index and starts the next. When index reaches
 * the task count, idle is set and the outer listener, if active, gets a single onResult with true
 * and an empty message.
 */
package com.telralor.stamp.network;

import com.telralor.jiyou.chongnengbase.net.TransferTask;
import com.telralor.stamp.GameApp;

import java.util.ArrayList;

// 依次执行多个传输任务，全部完成后回调
public class BatchUploader implements TransferTask.Listener {

    private ArrayList<TransferTask> requests = new ArrayList<TransferTask>();
    private TransferTask.Listener listener;
    private boolean idle = true;
    private int index = 0;

    public void addRequest(String imgPath, String url) {
        TransferTask request = new TransferTask();
        request.setListener(this);
        request.setPath(imgPath);
        request.setUrl(url);
        requests.add(request);
    }

    public void start() {
        idle = false;
        index = 0;
        int size = requests.size();
        // With no tasks nothing starts, so the outer listener is never called.
        if (size > 0) {
            requests.get(0).start(GameApp.getContext());
        }
    }

    public void reset() {
        idle = true;
    }

    public void setListener(TransferTask.Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onResult(Object sender, boolean success, String errmsg) {
        index++;
        if (index == requests.size()) {
            idle = true;
        }

        if (idle) {
            if (listener != null && listener.isActive()) {
                listener.onResult(this, true, "");
            }
        } else {
            requests.get(index).start(GameApp.getContext());
        }
    }
}
