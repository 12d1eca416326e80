/*
 * Fans three secondary buttons out from a main button and pulls them back, animating each button's
 * position directly. setupViews looks up the four buttons in rootView and measures the main and
 * left buttons to get offset. It then insets the three satellites by that amount, and gives the
 * main button a click handler that toggles between expand and collapse. Both methods read the main
 * button's current X/Y. They run four 500 ms ValueAnimators, and each frame calls layout() on a
 * button with one animated coordinate and the other read back from the view. init must run before
 * any of this works.
 */
package com.telralor.stamp.ui.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.simulationofcoin.DensityUtil;

/**
 * Holds only view references and the expanded flag; call init once, with a rootView that contains
 * the four button ids, before the menu responds to clicks.
 */
public class FanMenu {
    private FragmentRoot fragmentRoot;
    private View rootView;
    private View fanMenuView;
    private TextView fabOrigin;
    private TextView fabLeft;
    private TextView fabLeftTop;
    private TextView fabTop;
    /**
     * Flipped at the start of each animation, not at its end, so a click during an animation
     * immediately runs the opposite one.
     */
    private boolean expanded = false;
    /**
     * Half the height difference between the main and left buttons, in pixels, used to inset the
     * smaller buttons inside the main button's box.
     */
    private int offset;
    /**
     * Plain pixels, not dp: it is added straight to layout coordinates, so the fan's size on
     * screen varies with display density.
     */
    public final static int RADIUS = 200;

    public FanMenu(FragmentRoot fragmentRoot, View rootView) {
        this.fragmentRoot = fragmentRoot;
        this.rootView = rootView;
    }

    public void init() {
        setupViews();
    }

    private void setupViews() {
        fanMenuView = rootView.findViewById(R.id.fl_fan_menu);
        fabOrigin = (TextView) rootView.findViewById(R.id.fab_origin);
        fabLeft = (TextView) rootView.findViewById(R.id.fab_left);
        fabLeftTop = (TextView) rootView.findViewById(R.id.fab_left_top);
        fabTop = (TextView) rootView.findViewById(R.id.fab_top);
        // Size 0 with UNSPECIFIED lets each view report its natural size, so the heights are known
        // even if the views have not been laid out yet.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        fabOrigin.measure(widthMeasureSpec, heightMeasureSpec);
        fabLeft.measure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 56 px main button and a 40 px left button give (56 - 40) / 2 = 8.
        offset = (fabOrigin.getMeasuredHeight() - fabLeft.getMeasuredHeight()) / 2;
        // The cast requires each satellite's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        FrameLayout.LayoutParams layoutParamsTest = (FrameLayout.LayoutParams) fabLeft.getLayoutParams();
        // Right and bottom margins of 20 dp plus offset; with offset 8, each satellite sits 8 px
        // further in than the 20 dp edge.
        layoutParamsTest.setMargins(0, 0, DensityUtil.dp2px(fragmentRoot.getContext(), 20.0F) + offset, DensityUtil.dp2px(fragmentRoot.getContext(), 20.0F) + offset);
        fabLeft.setLayoutParams(layoutParamsTest);
        FrameLayout.LayoutParams layoutParamsTest2 = (FrameLayout.LayoutParams) fabLeftTop.getLayoutParams();
        layoutParamsTest2.setMargins(0, 0, DensityUtil.dp2px(fragmentRoot.getContext(), 20.0F) + offset, DensityUtil.dp2px(fragmentRoot.getContext(), 20.0F) + offset);
        fabLeftTop.setLayoutParams(layoutParamsTest2);
        FrameLayout.LayoutParams layoutParamsTest3 = (FrameLayout.LayoutParams) fabTop.getLayoutParams();
        layoutParamsTest3.setMargins(0, 0, DensityUtil.dp2px(fragmentRoot.getContext(), 20.0F) + offset, DensityUtil.dp2px(fragmentRoot.getContext(), 20.0F) + offset);
        fabTop.setLayoutParams(layoutParamsTest3);
        // 主菜单的功能
        fabOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag alone picks the branch, so clicks alternate between collapse and
                // expand.
                if (expanded) {
                    collapse();
                } else {
                    // Satellites are made visible before they start moving, so the whole outward
                    // motion is seen.
                    fabLeft.setVisibility(View.VISIBLE);
                    fabLeftTop.setVisibility(View.VISIBLE);
                    fabTop.setVisibility(View.VISIBLE);
                    expand();
                }
            }
        });

        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(fragmentRoot.getActivity(), "暂无奖品可领取~~~");
            }
        });
        fabLeftTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(fragmentRoot.getActivity(), "暂无活动，敬请期待~~~");
            }
        });
        fabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void collapse() {
        expanded = false;
        // Collapse target is the main button's top-left plus offset; with the main button at x =
        // 900 and offset 8, each satellite returns to x = 908.
        int targetBottomX = (int) fabOrigin.getX() + offset;
        int targetBottomY = (int) fabOrigin.getY() + offset;
        // Starts from the button's current X rather than a fixed point, so a collapse begun
        // mid-expand moves smoothly from wherever the button is.
        ValueAnimator fabLeftValueAnimator = ValueAnimator.ofInt((int) fabLeft.getX(), targetBottomX);
        fabLeftValueAnimator.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) valueAnimator.getAnimatedValue();
                int currentY = (int) fabLeft.getY();
                int width = currentX + fabLeft.getWidth();
                int height = currentY + fabLeft.getHeight();
                fabLeft.layout(currentX, currentY, width, height);
            }
        });
        int targetLeftTopX = (int) fabLeftTop.getX();
        int targetLeftTopY = (int) fabLeftTop.getY();
        // The X and Y animators run concurrently and each frame reads the other axis from the
        // view, so together they trace the diagonal back to the target.
        ValueAnimator fabLeftTopValueAnimatorX = ValueAnimator.ofInt((int) targetLeftTopX, targetBottomX);
        ValueAnimator fabLeftTopValueAnimatorY = ValueAnimator.ofInt((int) targetLeftTopY, targetBottomY);
        fabLeftTopValueAnimatorX.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) valueAnimator.getAnimatedValue();
                int currentY = (int) fabLeftTop.getY();
                int width = currentX + fabLeftTop.getWidth();
                int height = currentY + fabLeftTop.getHeight();
                fabLeftTop.layout(currentX, currentY, width, height);
            }
        });
        fabLeftTopValueAnimatorY.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) fabLeftTop.getX();
                int currentY = (int) valueAnimator.getAnimatedValue();
                int width = currentX + fabLeftTop.getWidth();
                int height = currentY + fabLeftTop.getHeight();
                fabLeftTop.layout(currentX, currentY, width, height);
            }
        });
        ValueAnimator fabTopValueAnimatorY = ValueAnimator.ofInt((int) fabTop.getY(), targetBottomY);
        fabTopValueAnimatorY.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) fabTop.getX();
                int currentY = (int) valueAnimator.getAnimatedValue();
                int width = currentX + fabTop.getWidth();
                int height = currentY + fabTop.getHeight();
                fabTop.layout(currentX, currentY, width, height);
            }
        });
        // All four share the 500 ms duration and start together, so the buttons arrive at the same
        // moment.
        fabLeftValueAnimator.start();
        fabLeftTopValueAnimatorX.start();
        fabLeftTopValueAnimatorY.start();
        fabTopValueAnimatorY.start();

    }

    private void expand() {
        expanded = true;
        int orignX = (int) fabOrigin.getX();
        int orignY = (int) fabOrigin.getY();
        //扇形布局半径
        ValueAnimator fabLeftValueAnimator = ValueAnimator.ofInt(orignX, orignX - RADIUS);
        // Each frame re-lays the view at the animated X while keeping its current Y and size, so
        // only the horizontal position changes.
        fabLeftValueAnimator.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) valueAnimator.getAnimatedValue();
                int currentY = (int) fabLeft.getY();
                int width = currentX + fabLeft.getWidth();
                int height = currentY + fabLeft.getHeight();
                fabLeft.layout(currentX, currentY, width, height);
            }
        });
        // The diagonal button moves RADIUS / sqrt(2) on each axis: 200 / 1.414 = 141.4, truncated
        // to 141, about 199 px from the start along the 45-degree line.
        ValueAnimator fabLeftTopValueAnimatorX = ValueAnimator.ofInt(orignX, orignX - (int) (RADIUS / Math.pow(2, 0.5)));
        ValueAnimator fabLeftTopValueAnimatorY = ValueAnimator.ofInt(orignY, orignY - (int) (RADIUS / Math.pow(2, 0.5)));
        fabLeftTopValueAnimatorX.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) valueAnimator.getAnimatedValue();
                int currentY = (int) fabLeftTop.getY();
                int width = currentX + fabLeftTop.getWidth();
                int height = currentY + fabLeftTop.getHeight();
                fabLeftTop.layout(currentX, currentY, width, height);
            }
        });
        fabLeftTopValueAnimatorY.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) fabLeftTop.getX();
                int currentY = (int) valueAnimator.getAnimatedValue();
                int width = currentX + fabLeftTop.getWidth();
                int height = currentY + fabLeftTop.getHeight();
                fabLeftTop.layout(currentX, currentY, width, height);
            }
        });
        // The top button moves straight up by RADIUS, so the three end positions form a quarter
        // circle to the left and above the main button.
        ValueAnimator fabTopValueAnimatorY = ValueAnimator.ofInt(orignY, orignY - RADIUS);
        fabTopValueAnimatorY.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentX = (int) fabTop.getX();
                int currentY = (int) valueAnimator.getAnimatedValue();
                int width = currentX + fabTop.getWidth();
                int height = currentY + fabTop.getHeight();
                fabTop.layout(currentX, currentY, width, height);
            }
        });
        fabLeftValueAnimator.start();//扇形动画
        fabLeftTopValueAnimatorX.start();//扇形动画
        fabLeftTopValueAnimatorY.start();//扇形动画
        fabTopValueAnimatorY.start();//扇形动画

    }
}
