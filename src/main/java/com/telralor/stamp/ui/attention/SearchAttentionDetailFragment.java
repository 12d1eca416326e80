/*
 * Shows only a fixed layout: the view is inflated from fragment_search_attention_detail without
 * attaching it to the container, so the fragment manager attaches it.
 */
package com.telralor.stamp.ui.attention;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.stamp.R;

public class SearchAttentionDetailFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_attention_detail,container,false);
    }
}
