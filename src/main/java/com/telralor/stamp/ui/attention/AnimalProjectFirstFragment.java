/*
 * Shows a scrollable tab bar of stamp topics above a list of stamp cards, both filled from the API
 * host. createContentView inflates the layout, requests the topic tabs, wires the list and loads
 * topic "1" at once. When the tab reply arrives, setupTabs builds one tab per TopicTab, and
 * selecting a tab calls loadStampsByTopic with its topicId. Stamp results become RightModel
 * objects in topics, the same list the adapter renders. Clicking a card opens a detail screen with
 * that stamp and the whole list. A sequence counter drops stamp replies that a newer request has
 * overtaken.
 */
package com.telralor.stamp.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.wikipedia.WikipediaDetailAllBaseFragment;
import com.telralor.stamp.util.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimalProjectFirstFragment extends FragmentRoot {

    /**
     * Assigned first in createContentView and read later by setupTopicList and setupTabs, so the
     * layout must be inflated before either runs.
     */
    private View rootView;
    private List<TopicTab> tabs = new ArrayList<>();
    private TopicAdapter topicAdapter;
    /**
     * Handed to the adapter as its data, so clearing and adding here changes what the list shows.
     * It must be mutated in place and never reassigned, or the adapter would keep rendering the
     * old list.
     */
    private List<RightModel> topics = new ArrayList<>();
    /**
     * Counts stamp requests so each callback can tell whether it is still the latest.
     */
    private int stampRequestSeq;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_animal_project_first, container, false);
        loadTopicNavs();
        setupTopicList();
        // The list loads topic "1" before any tab data exists, so it does not wait for the tab
        // request.
        loadStampsByTopic("1");
        return rootView;
    }

    private class TopicTab {
        private String title = "";
        private String imageUrl = "";
        private String type = "";
        private String topicId = "";

        public TopicTab(String title, String imageUrl, String type, String id) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.type = type;
            this.topicId = id;

            // Relative image paths are resolved against the static host
            if (imageUrl.length() > 0 ) {
                if (!imageUrl.startsWith("http")) {
                    this.imageUrl = ApiRequest.staticHost + "/" + imageUrl;
                } else {
                    this.imageUrl = imageUrl;
                }
            }
        }
    }

    /**
     * Builds the tab list from the server. tabs is cleared before the request, so if the call
     * fails or the JSON lacks items, setupTabs still runs and leaves an empty tab bar.
     */
    private void loadTopicNavs() {
        tabs.clear();

        String url = String.format("%s/stamp/topic_navs", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(url, 0);
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // The result handler touches rootView, so the callback reports whether the
                // fragment's view currently exists.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String message, JSONObject data, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when "items" is missing. The catch
                        // below swallows it, and tabs keeps whatever was added before the failure.
                        JSONArray items = (JSONArray)data.get("items");
                        if (items != null) {
                            if (items.length() > 0) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    String title = JsonUtil.getString(item, "title");
                                    String image = JsonUtil.getString(item, "image");
                                    String id = JsonUtil.getString(item, "topic_id");
                                    String type = JsonUtil.getString(item, "type");
                                    TopicTab tab = new TopicTab(title, image, type, id);
                                    tabs.add(tab);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(tabs != null){
                    setupTabs();
                }
            }
        });
    }

    class TopicAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public TopicAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, RightModel item) {
            ImageView imageView = (ImageView) holder.getView(R.id.iv_pic);
            ImageHelper.displayImage(item.image, imageView, true);
            holder.setText(R.id.tv_topicTitle, item.stamp_id+" "+item.title);
            holder.setText(R.id.tv_topicFacePrice, "邮票面值："+item.fares_amount);
            holder.setText(R.id.tv_topicPrice, "市场估价："+item.price+"元");
            holder.setText(R.id.tv_topicDate, "发行日期:"+item.publish_date);
        }
    }


    private void setupTopicList() {
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.mRvTopic);
        topicAdapter = new TopicAdapter(R.layout.list_item_right_topic, topics);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(topicAdapter);
        rv.addItemDecoration(new ListDividerDecoration());
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes topics directly, which holds because the adapter was built on
                // this same list.
                RightModel model = topics.get(position);
                Intent it = CommonFragmentActivity.createIntent(getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                it.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY, model.stamp_id);
                it.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_TITLE, model.title);
                // Passes the whole current list, not just the clicked item, so the detail screen
                // receives every stamp of the shown topic.
                it.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_DATA, (Serializable) topics);
                startActivity(it);
            }
        });
        topicAdapter.openLoadAnimation(2);
    }

    /**
     * Shows the loading indicator and fetches one topic's stamps. Because topics is cleared and
     * refilled in the callback of the latest request only, a tab switch replaces the list rather
     * than appending to it. The adapter is notified right after, so the list and the view change
     * together.
     */
    private void loadStampsByTopic(String topicId) {
        showLoading(true, false);
        // Each call takes a new number. If tab A gets seq 1 and tab B then gets seq 2, A's late
        // reply fails the check below and is ignored.
        final int seq = ++stampRequestSeq;
        String url = String.format("%s/stamp/get_stamp_list_by_topic", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(url, 0);
        req.addParam("start", "");
        req.addParam("step", "");
        req.addParam("orderBy", "");
        req.addParam("direction", "");
        req.addParam("topic_id", topicId);
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String message, JSONObject data, boolean success) {
                // Stale replies return before touching the list or the loading indicator, so the
                // indicator stays until the newest request answers.
                if (seq != stampRequestSeq) {
                    return;
                }
                // Cleared before parsing, so a failed request or missing items leaves an empty
                // list rather than the previous topic's stamps.
                topics.clear();

                if (success) {
                    try {
                        JSONArray items = (JSONArray)data.get("items");
                        if (items != null) {
                            if (items.length() > 0) {
                                for (int i = 0; i < items.length(); i++) {
                                    RightModel rightModel = new RightModel();
                                    JSONObject jsonObject = items.getJSONObject(i);
                                    rightModel.title = JsonUtil.getString(jsonObject, "title");
                                    rightModel.fares_amount = JsonUtil.getString(jsonObject, "fares_amount");
                                    rightModel.image = JsonUtil.getString(jsonObject, "image");
                                    rightModel.publish_date = JsonUtil.getString(jsonObject, "publish_date");
                                    rightModel.stamp_id = JsonUtil.getString(jsonObject, "stamp_id");
                                    rightModel.price = JsonUtil.getString(jsonObject, "price");
                                    rightModel.comment_qty = JsonUtil.getString(jsonObject, "comment_qty");
                                    rightModel.like_qty = JsonUtil.getString(jsonObject, "like_qty");
                                    rightModel.read_qty = JsonUtil.getString(jsonObject, "read_qty");
                                    rightModel.share_qty = JsonUtil.getString(jsonObject, "share_qty");
                                    topics.add(rightModel);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The null check covers a reply arriving before setupTopicList has created the
                // adapter.
                if (topicAdapter != null) {
                    topicAdapter.notifyDataSetChanged();
                }
                showLoading(false, false);
            }
        });


    }

    @Override
    public void onFragmentEvent(int event) {

    }

    private void setupTabs() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Clearing first lets this method run again without duplicating tabs.
        tabLayouts.removeAllTabs();
        for (int i = 0; i < tabs.size(); i++) {
            TopicTab tab = tabs.get(i);
            // TabLayout selects the first tab it adds. Because the listener is attached only after
            // this loop, that selection does not start a second load of the stamp list.
            tabLayouts.addTab(tabLayouts.newTab().setText(tab.title));
        }
        TabLayoutHelper.setTabPaddingAfterLayout(tabLayouts);
        // This setter replaces any earlier listener rather than adding one, so rebuilding the tabs
        // does not stack handlers.
        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab positions match indexes in tabs because the tabs were added in list order.
                TopicTab topicTab = tabs.get(position);
                String id = topicTab.topicId;
                loadStampsByTopic(id);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
}
