package com.telralor.stamp.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telralor.stamp.R;

/**
 * Pushes a fragment over the current one in the host activity's container. Back pops it, and the
 * host then calls onFragmentEvent(0) on the fragment below.
 */
public class FragmentNavigator {

    /**
     * from may be any fragment of the host, also one inside a pager; to covers the host's top
     * fragment. The int and boolean arguments are 0 and false at every call and are not used.
     */
    public static void addFragment(Fragment from, Fragment to, int flags, boolean option) {
        FragmentActivity activity = from.getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof CommonFragmentActivity) {
            // the covered fragment binds its handler again when it is revealed
            ((CommonFragmentActivity) activity).bindBackPressHandler(true, null);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment top = fm.findFragmentById(R.id.fragmentContainer);
        if (top != null) {
            // Hiding instead of replacing keeps the covered fragment's view and state for when
            // back pops this entry.
            ft.hide(top);
        }
        ft.add(R.id.fragmentContainer, to);
        // The back stack entry makes one back press undo both the hide and the add.
        ft.addToBackStack(null);
        // Does not throw when the push comes after onSaveInstanceState; such a push may be lost on
        // recreation.
        ft.commitAllowingStateLoss();
    }
}
