/*
 * Shows stamp topics in a two-column staggered grid loaded from the topic_navs endpoint. Tapping a
 * topic opens NewTopicStampListFragment with that topic's id and title. The recycler view is
 * looked up first, but its layout manager, adapter, click handler and animation are only set once
 * the response arrives, on success and failure alike. Relative image paths become full addresses
 * by prefixing ApiRequest.staticHost, both when an item is built and again when it is bound.
 */
package com.telralor.stamp.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科邮票专题大全
 */
public class NewTopicStampFragment extends FragmentRoot {

    private View rootView;
    private List<TopicItem> topics = new ArrayList<>();
    private RecyclerView topicRecycler;
    private TopicAdapter topicAdapter;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_new_topic_stamp, container, false);
        // initRecycler has to run before loadTopics because the response callback writes to
        // topicRecycler.
        this.initRecycler();
        this.loadTopics();
        return this.rootView;
    }

    private void loadTopics(){
        // 重置数据
        this.topics.clear();

        // services url
        String url = String.format("%s/stamp/topic_navs", ApiRequest.apiHost);
        // The list is cleared before the request, so a failed request leaves an empty grid.
        ApiRequest req = new ApiRequest(url, 0);
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject json, boolean success){
                if(success){
                    try{
                        // A missing items key throws JSONException. The catch keeps any items
                        // added before the failure, and the grid is still built.
                        JSONArray array = (JSONArray)json.get("items");

                        if (array != null && array.length() > 0) {
                            for(int i = 0; i < array.length(); i++){

                                JSONObject object = array.getJSONObject(i);
                                String title= JsonUtil.getString(object,"title");
                                String imageUrl= JsonUtil.getString(object,"image");
                                String topic_id= JsonUtil.getString(object,"topic_id");
                                String type= JsonUtil.getString(object,"type");
                                // The constructor takes title, image, type and topic id in that
                                // order, which differs from the order of the reads above.
                                TopicItem item = new TopicItem(title,imageUrl,type,topic_id);
                                topics.add(item);
                            }
                        }

                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }

                // The grid setup sits inside the callback, so each response replaces the layout
                // manager and adapter with new ones around the same topics list.
                StaggeredGridLayoutManager layoutManager
                        = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
                topicRecycler.setLayoutManager(layoutManager);
                topicAdapter = new TopicAdapter(R.layout.list_item_new_topic,topics);
                topicRecycler.setAdapter(topicAdapter);

                topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position indexes topics directly because this adapter has no header
                        // view.
                        TopicItem item = topics.get(position);
                        String topicId = item.topicId;
                        String title = item.title;
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), NewTopicStampListFragment.class.getName());
                        intent.putExtra(NewTopicStampListFragment.TOPIC_ID_EXTRA,topicId);
                        intent.putExtra(NewTopicStampListFragment.TOPIC_TITLE_EXTRA,title);
                        startActivity(intent);
                    }
                });

                topicAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            }
        });
    }

    private void initRecycler(){
        topicRecycler = (RecyclerView) this.rootView.findViewById(R.id.mRvTopic);
    }

    @Override
    public void onFragmentEvent(int eventID) {

    }

    class TopicAdapter extends BaseQuickAdapter<TopicItem, BaseViewHolder> {
        public TopicAdapter(@LayoutRes int layoutResId, @Nullable List<TopicItem> data) {
            super(layoutResId, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, TopicItem item) {
            helper.setText(R.id.tv_topicTitle, item.title);
            String imgUrl = item.imageUrl;
            // An empty URL goes to the image loader unchanged. A non-empty one that does not start
            // with http gets staticHost and a slash in front. Example: img/a.jpg becomes
            // staticHost + /img/a.jpg.
            if(imgUrl.length() > 0){
                if (!imgUrl.startsWith("http")){
                    imgUrl = ApiRequest.staticHost + "/" + imgUrl;
                }
            }
            ImageView ivTopicPic = (ImageView) helper.getView(R.id.iv_topicPic);
            ImageHelper.displayImage2(imgUrl,ivTopicPic,false);
        }
    }

    private class TopicItem{
        private String title = "";
        private String imageUrl = "";
        private String type = "";
        private String topicId = "";
        /**
         * An empty image path stays empty. A path that does not start with http is prefixed with
         * staticHost and a slash, and an http or https address is kept as given.
         */
        public TopicItem(String title,String imageUrl,String type,String topicId){
            this.title = title;
            this.imageUrl = imageUrl;
            this.type = type;
            this.topicId = topicId;

            if(imageUrl.length() > 0){
                if (!imageUrl.startsWith("http")){
                    this.imageUrl = ApiRequest.staticHost + "/" + imageUrl;
                }else{
                    this.imageUrl = imageUrl;
                }
            }

        }
    }
}
