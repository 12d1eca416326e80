package com.telralor.stamp.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.ui.component.LoadingDialog;

/**
 * Base of every screen. The host calls onFragmentEvent(0) whenever the fragment becomes the
 * visible top one (on resume, after being pushed, and when a fragment pushed over it pops).
 */
public abstract class FragmentRoot extends Fragment {

    public interface ActivityResultHandler {
        boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * volatile because isViewCreated may be read from callback threads.
     */
    private volatile boolean viewCreated = false;
    private ActivityResultHandler activityResultHandler;
    private LoadingDialog loadingDialog;

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void onFragmentEvent(int event);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        // Set only after createContentView returns, so code running inside it still sees false.
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so callbacks that arrive during teardown see the view as gone.
        viewCreated = false;
        if (loadingDialog != null) {
            // Hides a loading dialog left open, so it is not left showing once the view is gone.
            loadingDialog.showLoading(false, false);
        }
        super.onDestroyView();
    }

    /** True between view creation and onDestroyView; safe to call from any thread. */
    public boolean isViewCreated() {
        return viewCreated;
    }

    // other names callers use for the same check
    public boolean isFragmentActive() {
        return isViewCreated();
    }

    public boolean isAlive() {
        return isViewCreated();
    }

    public boolean isPageDestroyed() {
        return !isViewCreated();
    }

    /** Registers (bind true) or removes the back handler of the host CommonFragmentActivity. */
    public void bindBackPressHandler(boolean bind, CommonFragmentActivity.BackPressHandler handler) {
        FragmentActivity activity = getActivity();
        // Other hosts have no back handler, so the call does nothing there.
        if (activity instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) activity).bindBackPressHandler(bind, handler);
        }
    }

    public void setActivityResultHandler(ActivityResultHandler handler) {
        activityResultHandler = handler;
    }

    public ActivityResultHandler getActivityResultHandler() {
        return activityResultHandler;
    }

    public void showLoading(boolean show, boolean cancelable) {
        // Without an activity there is no window for a dialog, so the request is dropped.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            // One dialog per fragment, built with the first activity seen and reused after that.
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.showLoading(show, cancelable);
    }
}
