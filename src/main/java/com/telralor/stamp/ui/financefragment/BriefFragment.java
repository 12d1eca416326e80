/*
 * Shows a list of RightModel images in a RecyclerView with vertical dividers and toasts the
 * one-based position of a tapped row. The list comes only from the three-argument constructor, and
 * each row binds just the model's image field through ImageHelper.
 */
package com.telralor.stamp.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.util.ImageHelper;

import java.util.List;

public class BriefFragment extends FragmentRoot {
    private View rootView;
    private String title;
    private String subtitle;
    private String label = "";
    /**
     * Held by reference and handed straight to the adapter. It is not saved, so after recreation
     * through the empty constructor it is null, and BaseQuickAdapter then starts from an empty
     * list.
     */
    private List<RightModel> items;

    public BriefFragment() {
    }


    public BriefFragment(String title, String subtitle,
                         List<RightModel> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_brief, container, false);
        setupList();

        return rootView;
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewInformation);
        // No layout manager is set here, so the RecyclerView needs one from its layout resource
        // before any rows appear.
        BriefAdapter adapter = new BriefAdapter(R.layout.list_item_brown_pic, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is zero-based, so the first row is reported as 1.
                String tips = "点击了第" + (position + 1) + "条条目";
                Toast.makeText(BriefFragment.this.getActivity(), tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    class BriefAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public BriefAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            // Only the image is bound; other views in the row keep their layout defaults.
            ImageView imgBg = (ImageView) helper.getView(R.id.img_bg);
            ImageHelper.displayImage2(item.image, imgBg, true);
        }
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }
}
