/*
 * Shows a vertical list of order notices fetched from the API. createContentView sets up the title
 * bar and starts the request. The callback fills the messages list from the response's items array
 * and then builds the RecyclerView, adapter and divider. It adds an empty-state view when nothing
 * was parsed. The list is built only once the response arrives, on success or failure alike.
 */
package com.telralor.stamp.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMessageFragment extends FragmentRoot {


    /**
     * Plain holder for one parsed notice; every field defaults to an empty string.
     */
    class MessageItem {
        private String date = "";
        private String title = "";
        private String event = "";
        private String money = "";
    }

    class MessageAdapter extends BaseQuickAdapter<MessageItem,BaseViewHolder> {

        public MessageAdapter(@LayoutRes int layoutResId, @Nullable List<MessageItem> data) {
            super(layoutResId, data);
        }

        /**
         * Binds title, date and money to the row views of the layout id passed to the constructor.
         */
        @Override
        protected void convert(BaseViewHolder helper, MessageItem item) {
            helper.setText(R.id.tv_describe,item.title);
            helper.setText(R.id.tv_mall_date,item.date);
            helper.setText(R.id.tv_mall_money,item.money);
        }
    }

    private View rootView;

    private List<MessageItem> messages = new ArrayList<MessageItem>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_message, container, false);
        setupTitleBar();

        loadMessages();

        return rootView;
    }

    private void loadMessages() {
        // Clearing first stops a repeated load from appending to earlier results.
        messages.clear();
        String url = String.format("%s/msg/order_notice_list", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("order_id", "");
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object reqTag, String url, JSONObject jsonData, boolean result) {
                // On a failed request the list stays empty, and the recycler view is still built
                // below, which shows the empty view.
                if (result == true) {

                    try {

                        // get throws JSONException when items is absent, and getJSONObject throws
                        // on a non-object entry; the catch below keeps whatever rows were added
                        // before the throw.
                        JSONArray array = (JSONArray)jsonData.get("items");
                        if (array != null && array.length() > 0) {

                            int count = array.length();

                            for(int i = 0; i < count; ++i) {
                                JSONObject item = array.getJSONObject(i);
                                MessageItem messageItem = new MessageItem();
                                messageItem.event = JsonUtil.getString(item, "event");
                                messageItem.money = JsonUtil.getString(item, "money");
                                messageItem.date = JsonUtil.getString(item, "op_date");
                                messageItem.title = JsonUtil.getString(item, "title");

                                messages.add(messageItem);
                            }

                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }


                }

                // Runs after parsing on both success and failure, so the adapter receives the list
                // in its final state.
                setupRecyclerView();
            }

            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }
        });
    }

    /**
     * Builds the adapter over the same messages list object, so the rows reflect whatever the
     * callback added.
     */
    private void setupRecyclerView() {
        RecyclerView mRecyclerView = (RecyclerView)rootView.findViewById(R.id.mRVOrderMessage);
        MessageAdapter messageAdapter = new MessageAdapter(R.layout.list_item_structure,messages);
        mRecyclerView.setAdapter(messageAdapter);

        WrapContentLinearLayoutManager linearManager = new WrapContentLinearLayoutManager(getActivity());
        linearManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearManager);

        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL)
        );

        // The empty view is attached only when parsing added no rows; tapping it shows a short
        // no-data notice.
        if (messages != null && messages.size() == 0) {

            View view_null = getActivity().getLayoutInflater().inflate(R.layout.rv_empty,null);
            // MATCH_PARENT params make the empty view fill the list area.
            view_null.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            messageAdapter.setEmptyView(view_null);
            view_null.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        messageAdapter.openLoadAnimation(5);

    }

    @Override
    public void onFragmentEvent(int action) {
        setupTitleBar();
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我的消息");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

}
