/*
 * Wraps a screen's title bar views and gives setters for their text, icons, click handlers,
 * backgrounds and visibility. Most lookups run under titleBarLayout, which is found in the given
 * root or else in the activity. The title text, right icon and setting background are searched in
 * customRoot first and then in the whole activity. Both constructors end in setupDefaults, so each
 * new instance resets the bar to the shape background, the fixed bold title color and a visible
 * height view. Only titleBarLayout is kept as a view reference, so every other view is looked up
 * again on each call.
 */
package com.telralor.stamp.framework;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.util.TextFormat;

public class TitleBar {

    /**
     * Used for the fallback lookups and for onBackPressed when the back button is tapped.
     */
    Activity activity = null;
    /**
     * Anchor for the left icon, right text button, title line and both background views. It is
     * null when neither lookup finds the id.
     */
    public View titleBarLayout = null;
    /**
     * Null when the bar is built from an activity alone; then the root-first lookups search only
     * the activity.
     */
    View customRoot = null;

    public TitleBar(Activity act) {
        activity = act;
        // Searches the activity's whole view tree, so the first view with this id wins.
        titleBarLayout = activity.findViewById(R.id.titlebar_content_ll);

        setupDefaults();
    }

    /**
     * Prefers the bar inside root and falls back to the activity, so a layout that holds its own
     * bar takes precedence.
     */
    public TitleBar(Activity act, View root) {
        activity = act;
        customRoot = root;

        titleBarLayout = root.findViewById(R.id.titlebar_content_ll);
        if (titleBarLayout == null) {
            titleBarLayout = activity.findViewById(R.id.titlebar_content_ll);
        }

        setupDefaults();
    }

    public void setupDefaults() {
        setTitleEnabled(true);
        // Passing false makes the height view visible, because setHeightVisible hides it on true.
        setHeightVisible(false);
        showShapeBackground();
        setTitleColor(Color.parseColor("#FF0A674A"));
        setTitleEnabled(true);
    }

    /**
     * Also turns on fake bold for the text paint, so any color change makes the title bold as
     * well.
     */
    public void setTitleColor(int color) {
        getTitleView().setTextColor(color);
        getTitleView().getPaint().setFakeBoldText(true);
    }

    public void setTitleEnabled(boolean enabled){
        return;
    }

    public CharSequence getTitle() {
        return getTitleView().getText();
    }

    /**
     * A null title leaves the current text unchanged. Any other title goes through
     * TextFormat.ellipsize with a limit of 8 before it is shown; setRawTitle shows text
     * unshortened.
     */
    public void setTitle(CharSequence title) {
        if (title != null) {
            int maxLen = 8;

            title = TextFormat.ellipsize(title.toString(), maxLen);
            getTitleView().setText(title);
        }
    }

    public void setRawTitle(CharSequence title) {
        getTitleView().setText(title);
    }

    public void setTitleRes(int resId) {
        getTitleView().setText(resId);
    }

    /**
     * Shows the left icon with the back drawable and sends taps to the activity's onBackPressed,
     * replacing any earlier listener. The icon is returned so callers can adjust it further.
     */
    public ImageView showBackButton() {
        ImageView leftIcon = getLeftIcon();
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(R.drawable.home_back_right);

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        return leftIcon;
    }

    /**
     * An id of 0 falls back to the same back drawable that showBackButton uses. The listener is
     * always set, so passing null replaces an earlier one.
     */
    public ImageView setLeftIcon(int iconResID, View.OnClickListener listener) {
        ImageView leftIcon = (ImageView) getLeftIcon();
        leftIcon.setVisibility(View.VISIBLE);

        if (iconResID != 0) {
            leftIcon.setImageResource(iconResID);
        } else {
            leftIcon.setImageResource(R.drawable.home_back_right);
        }

        leftIcon.setOnClickListener(listener);

        return leftIcon;
    }

    /**
     * false uses INVISIBLE, which keeps the icon's space in the layout, whereas hideLeftIcon uses
     * GONE.
     */
    public void setLeftIconVisible(boolean bVisible){
        getLeftIcon().setVisibility(bVisible?View.VISIBLE:View.INVISIBLE);
    }

    public ImageView getLeftIcon() {
        return (ImageView) titleBarLayout.findViewById(R.id.title_left_icon);
    }

    public void hideLeftIcon() {
        ImageView leftIcon = (ImageView) titleBarLayout.findViewById(R.id.title_left_icon);
        leftIcon.setVisibility(View.GONE);
    }

    public void showTitleLine(){
        TextView titleLine = (TextView) titleBarLayout.findViewById(R.id.tv_titleLine);
        titleLine.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the right icon. An id of 0 keeps its current image, and a null listener keeps its
     * current click handler.
     */
    public ImageView setRightIcon(int iconResID, View.OnClickListener listener) {
        ImageView rightIcon = getRightIcon();
        rightIcon.setVisibility(View.VISIBLE);
        if (iconResID != 0) {
            rightIcon.setImageResource(iconResID);
        }

        if (listener != null) {
            rightIcon.setOnClickListener(listener);
        }

        return rightIcon;
    }

    public TextView setRightButton(String title, View.OnClickListener listener) {
        // Hides both the right icon and the right button first, so after this call only the text
        // button is shown on the right.
        setRightVisible(false);

        TextView rightBtn = (TextView) titleBarLayout.findViewById(R.id.title_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(title);
        rightBtn.setOnClickListener(listener);

        return rightBtn;
    }

    /**
     * Switches the right icon and the right text button together, using GONE when hiding them.
     */
    public void setRightVisible(boolean show) {
        getRightIcon().setVisibility(show ? View.VISIBLE : View.GONE);

        TextView rightBtn = (TextView) titleBarLayout.findViewById(R.id.title_right_btn);
        rightBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // other names callers use for setRightVisible and setLeftIcon
    public void setRightButtonVisible(boolean show) {
        setRightVisible(show);
    }

    public void showRightButton(boolean show) {
        setRightVisible(show);
    }

    public ImageView setLeftButton(int iconResID, View.OnClickListener listener) {
        return setLeftIcon(iconResID, listener);
    }

    /**
     * Searches customRoot first, then the activity, and returns null when neither holds the id.
     */
    private ImageView getRightIcon() {
        ImageView icon = null;

        if (customRoot != null) {
            icon = (ImageView) customRoot.findViewById(R.id.title_right_icon);
        }

        if (icon == null) {
            icon = (ImageView) activity.findViewById(R.id.title_right_icon);
        }

        return icon;
    }

    private TextView getTitleView() {
        TextView tv = null;

        if (customRoot != null) {
            tv = (TextView) customRoot.findViewById(R.id.title_text);
        }

        if (tv == null) {
            tv = (TextView) activity.findViewById(R.id.title_text);
        }

        return tv;
    }

    /**
     * Shows the solid-color background and hides the shape one; this method and
     * showShapeBackground keep exactly one of the two visible.
     */
    public void setTitleBackground(int color) {
        View background = titleBarLayout.findViewById(R.id.title_use_color);
        background.setBackgroundColor(color);
        background.setVisibility(View.VISIBLE);

        background = titleBarLayout.findViewById(R.id.title_use_shape);
        background.setVisibility(View.GONE);
    }

    public void showShapeBackground() {
        View background = titleBarLayout.findViewById(R.id.title_use_color);
        background.setVisibility(View.GONE);

        background = titleBarLayout.findViewById(R.id.title_use_shape);
        background.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same root-first, then activity, lookup as getRightIcon.
     */
    private LinearLayout getSettingBackground() {
        LinearLayout background = null;

        if (customRoot != null) {
            background = (LinearLayout) customRoot.findViewById(R.id.ll_settingBackground);
        }

        if (background == null) {
            background = (LinearLayout) activity.findViewById(R.id.ll_settingBackground);
        }
        return background;
    }

    public void setSettingBackgroundRes(int resId) {
        LinearLayout background = getSettingBackground();
        background.setBackgroundResource(resId);
    }

    /**
     * Hides both backgrounds and, through setHeightVisible(true), the height view as well.
     */
    public void hideBackgrounds() {
        View background = titleBarLayout.findViewById(R.id.title_use_color);
        background.setVisibility(View.GONE);

        background = titleBarLayout.findViewById(R.id.title_use_shape);
        background.setVisibility(View.GONE);

        setHeightVisible(true);
    }

    /**
     * Looks for the height view among the views under titleBarLayout's parent, and does nothing
     * when there is no parent or no such view. true hides it with GONE; false makes it visible.
     */
    private void setHeightVisible(boolean bVisible) {
        ViewGroup parent = (ViewGroup) titleBarLayout.getParent();
        if (parent != null) {
            View heightView = (View) parent.findViewById(R.id.titlebar_height_ll);

            if (heightView != null) {
                if (bVisible) {
                    heightView.setVisibility(View.GONE);
                } else {
                    heightView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
