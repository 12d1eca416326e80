/*
 * Builds a vertical RecyclerView that snaps one item per page and fills it with 99 text items
 * through VideoListAdapter. The adapter is created only after the first global layout, because it
 * takes the RecyclerView's measured width and height, which are zero before layout. Each fling
 * shows a toast with the page position the snap helper chose.
 */
package com.telralor.stamp.ui.financefragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.adapter.VideoListAdapter;

import java.util.ArrayList;

public class AppreciateFragment extends FragmentRoot {
    private View rootView;
    private RecyclerView recyclerView = null;
    private VideoListAdapter adapter = null;
    private ArrayList<String> videoUrls;
    private ArrayList<String> items = new ArrayList<>();


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appreciate, container, false);
        videoUrls = new ArrayList<>();
        videoUrls.add("http://media.example/public/attachment/201805/100651/201805181532123423.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803151735198462.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803150923220770.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803150922255785.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803150920130302.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803141625005241.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803141624378522.mp4");
        videoUrls.add("http://media.example/public/attachment/201803/100651/201803131546119319.mp4");

        // i runs from 1 to 99, so items holds "item1" through "item99", 99 entries in all.
        for (int i = 1; i < 100; i++) {
            items.add("item" + i);
        }
        setupRecycler();

        return rootView;
    }

    public void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Turning nested scrolling off keeps the list from passing its scroll deltas to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // Uses the default target position; the override only adds a toast reporting it.
                // The reported value can be RecyclerView.NO_POSITION (-1) when no target is found.
                int targePos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                Toast.makeText(getActivity(), "滑到到 " + targePos + "位置", Toast.LENGTH_SHORT).show();
                return targePos;
            }

            @Nullable
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View view = super.findSnapView(layoutManager);
                return view;
            }
        };
        // The snap helper settles the list so that one item is centered after each fling or drag.
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the name used before API 16. Removing the
                // listener first means the adapter is built on the first layout pass only, not on
                // every later layout.
                if (Build.VERSION.SDK_INT < 16) {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // By now the list has been measured, so the adapter receives its real pixel width
                // and height.
                adapter = new VideoListAdapter(items, recyclerView.getWidth(), recyclerView.getHeight());
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }
}
