/*
 * Hosts one fragment chosen by class name from the intent and places it in R.id.fragmentContainer.
 * Every back-stack change and every fragment resume calls onFragmentEvent(0) on the top fragment
 * once its view exists. A back press goes first to at most one bound BackPressHandler. Activity
 * results go to the top fragment's ActivityResultHandler, and analytics pages are named after the
 * top fragment.
 */
package com.telralor.stamp.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telralor.stamp.R;
import com.telralor.stamp.analytics.Analytics;

/**
 * Generic host: shows the FragmentRoot named in its intent under a title bar. Fragments pushed
 * with FragmentNavigator stack in the same container; back pops them.
 */
public class CommonFragmentActivity extends FragmentActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";

    public interface BackPressHandler {
        boolean handleBackPress();
    }

    private BackPressHandler backPressHandler;

    public static Intent createIntent(Context ctx, String fragmentClassName) {
        Intent intent = new Intent(ctx, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClassName);
        return intent;
    }

    public static void start(Context ctx, String fragmentClassName) {
        Intent intent = createIntent(ctx, fragmentClassName);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an activity, such as the application.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Opens the named fragment in a new host with the extras of extras; the result goes to frag
     * when given, else to act.
     */
    public static void startFragmentForResult(Activity act, Fragment frag, int requestCode, String fragmentClassName, Intent extras) {
        Intent intent = createIntent(act, fragmentClassName);
        // Only the extras bundle of extras is copied; its action, data and component are ignored.
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        // Starting through the fragment makes the support library tag the request code with extra
        // high bits, which onActivityResult masks off.
        if (frag != null) {
            frag.startActivityForResult(intent, requestCode);
        } else {
            act.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                notifyTopFragment();
            }
        });

        // On recreation the fragment manager restores the fragments itself, so adding the start
        // fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = getStartFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            } else {
                // With no class name there is nothing to show, so the host closes at once.
                finish();
            }
        }
    }

    /** The fragment named by the intent's fragment class extra. */
    protected Fragment getStartFragment() {
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (name == null) {
            return null;
        }
        return Fragment.instantiate(this, name);
    }

    /** The fragment on top of the container, or null. */
    public Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void notifyTopFragment() {
        Fragment top = getTopFragment();
        // The view check keeps the event from reaching a fragment whose views are not built yet or
        // are already torn down.
        if (top instanceof FragmentRoot && ((FragmentRoot) top).isViewCreated()) {
            ((FragmentRoot) top).onFragmentEvent(0);
        }
    }

    public void bindBackPressHandler(boolean bind, BackPressHandler handler) {
        // Unbinding clears the slot only when the given handler is the one bound, so a fragment
        // that leaves late can't remove a handler bound after it. Binding null also empties the
        // slot.
        if (bind) {
            backPressHandler = handler;
        } else if (backPressHandler == handler) {
            backPressHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A handler that returns true consumes the press; otherwise normal back handling pops the
        // back stack or finishes the activity.
        if (backPressHandler != null && backPressHandler.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        notifyTopFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getTracker().onResume(this);
        Analytics.getTracker().onPageStart(pageName());
    }

    @Override
    protected void onPause() {
        Analytics.getTracker().onPageEnd(pageName());
        Analytics.getTracker().onPause(this);
        super.onPause();
    }

    private String pageName() {
        Fragment top = getTopFragment();
        return top != null ? top.getClass().getSimpleName() : getClass().getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment top = getTopFragment();
        if (top instanceof FragmentRoot) {
            FragmentRoot.ActivityResultHandler handler = ((FragmentRoot) top).getActivityResultHandler();
            if (handler != null) {
                // For codes started from a fragment, the support library packs a fragment index
                // into the upper 16 bits. Masking with 0xffff recovers the code that was passed
                // in; for example, 0x10005 becomes 5.
                handler.handleActivityResult(requestCode & 0xffff, resultCode, data);
            }
        }
    }
}
