/*
 * Lays out a RecyclerView's first items as a stack of cards, where each card behind the front one
 * is smaller and set lower, and the front card can be swiped through the given ItemTouchHelper.
 * Each layout pass scraps every attached view and rebuilds the stack. The deepest card is added
 * first, so position 0 is drawn on top. Only the front card gets the touch listener, which starts
 * the helper's swipe as soon as a finger goes down.
 */
package com.telralor.stamp.ui.component;

import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

public class SlideLayoutManager extends RecyclerView.LayoutManager {
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    public SlideLayoutManager(@NonNull RecyclerView recyclerView, @NonNull ItemTouchHelper itemTouchHelper) {
        this.recyclerView = requireNonNull(recyclerView);
        this.itemTouchHelper = requireNonNull(itemTouchHelper);
    }

    /**
     * Makes construction fail with a NullPointerException instead of failing later during layout
     * or touch handling.
     */
    private <T> T requireNonNull(T t) {
        if (t == null) throw new NullPointerException();
        return t;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Wrap content lets each card measure to its own size, so it can be centred in the space
        // left over.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count;
        //先把所有的视图移除
        detachAndScrapAttachedViews(recycler);
        //获取item总数
        count = getItemCount();

        // With more than three items, four cards are shown, positions 3 down to 0. With three or
        // fewer, every item is shown, and with zero items the view stays empty.
        if (count > 3) {
            for (int position = 3; position >= 0; position--) {
                //这里就是从缓存里面取出
                View view = recycler.getViewForPosition(position);
                //因为刚刚进行了detachAndScrapAttachedViews(recycler)，所以getViewForPosition(i)可以看作一个新的view
                //然后将这个view加入到RecyclerView中
                addView(view);
                //对view进行测量
                measureChildWithMargins(view, 0, 0);
                //计算剩余的宽高
                int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
                // With a 1080 by 1920 view and a 900 by 1200 card, the left edge is 180 / 2 = 90
                // and the top is 720 / 5 = 144.
                int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
                //水平居中布局，顶部留出剩余高度的1/5
                layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 5, widthSpace / 2 + getDecoratedMeasuredWidth(view), heightSpace / 5 + getDecoratedMeasuredHeight(view));
                //调整他们的位移，缩放，让他们看起来有堆叠效果
                if (position == 3) {
//最底下的一张与position=2的缩放和位移相同

                    view.setScaleX(1 - (position - 1) * 0.1f);
                    // The deepest card copies position 2: scale 0.8 and an offset of 2 * height /
                    // 14, so it sits directly behind the third card. The offset uses integer
                    // division; a 700 pixel card moves down 100.
                    view.setScaleY(1 - (position - 1) * 0.1f);
//改变位移，数值根据效果设置
                    view.setTranslationY((position - 1) * view.getMeasuredHeight() / 14);
                } else if (position > 0) {
//position=1的时候Scale=0.9，以此类推
                    view.setScaleX(1 - position * 0.1f);
                    // Position 1 gets scale 0.9 and moves down height / 14, and position 2 gets
                    // 0.8 and moves down 2 * height / 14, so each card shows below the one in
                    // front of it.
                    view.setScaleY(1 - position * 0.1f);
//跟上面同理
                    view.setTranslationY(view.getMeasuredHeight() * position / 14);
                } else {
                    view.setOnTouchListener(touchListener);
                }

            }
        } else {
            for (int position = count - 1; position >= 0; position--) {
                //这里就是从缓存里面取出
                View view = recycler.getViewForPosition(position);
                //因为刚刚进行了detachAndScrapAttachedViews(recycler)，所以getViewForPosition(i)可以看作一个新的view
                //然后将这个view加入到RecyclerView中
                addView(view);
                //对view进行测量
                measureChildWithMargins(view, 0, 0);
                //计算剩余的宽高
                int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
                int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
                //水平居中布局，顶部留出剩余高度的1/5
                layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 5, widthSpace / 2 + getDecoratedMeasuredWidth(view), heightSpace / 5 + getDecoratedMeasuredHeight(view));
                //调整他们的位移，缩放，让他们看起来有堆叠效果
                if (position > 0) {
//position=1的时候Scale=0.9，以此类推
                    view.setScaleX(1 - position * 0.1f);
                    view.setScaleY(1 - position * 0.1f);
//跟上面同理
                    view.setTranslationY(view.getMeasuredHeight() * position / 14);
                } else {
                    view.setOnTouchListener(touchListener);
                }

            }
        }


    }

    /**
     * Created along with the instance, so it exists before the first layout pass. It finds the
     * view holder of the touched card so the helper knows which item to swipe.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //onTouch方法中并没有消费这次的事件，得到当前触摸view对应的viewholder
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(v);
            //判断MotionEvent的类型
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                //让itemTouchHelper开始滑动
                itemTouchHelper.startSwipe(childViewHolder);
            }
            return false;
        }

    };
}
