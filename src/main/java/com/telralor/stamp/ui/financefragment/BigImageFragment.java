/*
 * Shows one image in an ImageView, taking its URL from the host activity's intent extra stored
 * under IMAGE_EXTRA.
 */
package com.telralor.stamp.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.util.ImageHelper;

public class BigImageFragment extends FragmentRoot {
    /**
     * Intent extra key under which the host activity must put the image URL.
     */
    public static String IMAGE_EXTRA = "image";

    private View rootView;
    private String imageUrl;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageUrl = this.getActivity().getIntent().getStringExtra(IMAGE_EXTRA);
        // The inflated view is kept and reused if createContentView runs again, so the layout is
        // inflated once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_big_image, container, false);
        }
        loadImage();

        return rootView;
    }

    private void loadImage() {
        ImageView ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
        // With no extra, the ImageView stays empty.
        if (imageUrl!=null){
            ImageHelper.displayImage2(imageUrl, ivImage, false);
        }
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }
}
