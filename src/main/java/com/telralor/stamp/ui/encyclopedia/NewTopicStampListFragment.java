/*
 * Shows the stamps of one topic as a single-column list, taking the topic id and title from the
 * hosting activity's intent. createContentView fills the title bar, starts the topic request and
 * then builds the RecyclerView, in that order. The request callback appends parsed entries to
 * stampList, which is the list the adapter was built over, and then refreshes the adapter. A tap
 * opens WikipediaDetailAllBaseFragment inside CommonFragmentActivity and passes it the tapped
 * stamp and the whole list.
 */
package com.telralor.stamp.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.wikipedia.WikipediaDetailAllBaseFragment;
import com.telralor.stamp.util.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicStampListFragment extends FragmentRoot {

    /**
     * Intent extra keys under which a caller puts the topic id and title; createContentView reads
     * both from the activity intent, so a missing extra leaves the matching field null rather than
     * "".
     */
    public static String TOPIC_ID_EXTRA = "NewTopicStampListFragment_Key";
    public static String TOPIC_TITLE_EXTRA = "NewTopicStampListFragment_KeyTitle";

    private View rootView;
    private List<RightModel> stampList = new ArrayList<>();
    private NewTopicStampListAdapter adapter;

    private boolean enabled = true;
    private String topicId = "";
    private String topicTitle = "";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_topic_stamp_list, container, false);
        topicId = getActivity().getIntent().getStringExtra(TOPIC_ID_EXTRA);
        topicTitle = getActivity().getIntent().getStringExtra(TOPIC_TITLE_EXTRA);

        setupTitleBar(topicTitle);

        // The request starts before setupRecyclerView creates the adapter, which is why the
        // callback checks adapter for null. The adapter wraps stampList either way, so entries
        // added before it exists still show once it is built.
        loadTopicStamps(topicId);

        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }

    //-----------------------------------------------------RecyclerView部分-----------------------------------------------------//

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvTopicList);

        // The adapter is given stampList itself, the same list that loadTopicStamps clears and
        // fills, so a refresh of the adapter is enough to show new results.
        adapter = new NewTopicStampListAdapter(R.layout.list_item_right_topic, stampList);
        // A GridLayoutManager with a span count of 1 lays items out one per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // position indexes stampList directly; this matches the adapter's rows because the
                // adapter was built over that same list.
                RightModel info = stampList.get(position);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY,info.stamp_id);
                intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_TITLE,info.title);
                // Besides the tapped stamp's id and title, the whole current list is passed as a
                // Serializable extra.
                intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_DATA, (Serializable) stampList);
                startActivity(intent);

            }
        });

        adapter.openLoadAnimation(2);
    }

    private void loadTopicStamps(final String topicId) {
        // The loading indicator shown here is hidden at the end of onResult on every path, whether
        // the request succeeded or not.
        showLoading(true, false);
        // Clearing first means a repeated load replaces the previous results instead of appending
        // to them.
        stampList.clear();
        String url = String.format("%s/stamp/get_stamp_list_by_topic", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        // Paging and direction are sent empty; results are ordered by "price" and filtered only by
        // topic_id.
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("orderBy", "price");
        request.addParam("direction", "");
        request.addParam("topic_id", topicId);

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Returns isViewCreated(), so the callback's enabled state follows whether this
                // fragment's view has been created.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // Each entry of the "items" array becomes one RightModel with ten string
                        // fields copied by key. For example, an array of three objects appends
                        // three rows in array order.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                RightModel stampInfo = new RightModel();
                                JSONObject jsonInfo = items.getJSONObject(i);
                                stampInfo.title = JsonUtil.getString(jsonInfo, "title");
                                stampInfo.fares_amount = JsonUtil.getString(jsonInfo, "fares_amount");
                                stampInfo.image = JsonUtil.getString(jsonInfo, "image");
                                stampInfo.publish_date = JsonUtil.getString(jsonInfo, "publish_date");
                                stampInfo.stamp_id = JsonUtil.getString(jsonInfo, "stamp_id");
                                stampInfo.price = JsonUtil.getString(jsonInfo, "price");
                                stampInfo.comment_qty = JsonUtil.getString(jsonInfo, "comment_qty");
                                stampInfo.like_qty = JsonUtil.getString(jsonInfo, "like_qty");
                                stampInfo.read_qty = JsonUtil.getString(jsonInfo, "read_qty");
                                stampInfo.share_qty = JsonUtil.getString(jsonInfo, "share_qty");
                                stampList.add(stampInfo);
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSONException the loop stops, but entries parsed before the failing
                        // one stay in stampList and are still shown by the refresh below.
                        e.printStackTrace();
                    }
                }
                // adapter is still null if this reply arrives before setupRecyclerView has run; in
                // that case the adapter picks up the filled list when it is created.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showLoading(false, false);
            }
        });
    }

    class NewTopicStampListAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public NewTopicStampListAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            // Binds one row: the image goes into iv_pic, plus the title and three labelled texts.
            // For example, a price of "12" shows as "市场估价：12元".
            ImageHelper.displayImage2(item.image, (ImageView) helper.getView(R.id.iv_pic), true);
            helper.setText(R.id.tv_topicTitle, item.title);
            helper.setText(R.id.tv_topicFacePrice, "邮票面值：" + item.fares_amount);
            helper.setText(R.id.tv_topicPrice, "市场估价：" + item.price + "元");
            helper.setText(R.id.tv_topicDate, "发行日期:" + item.publish_date);
        }
    }

    /**
     * Builds a TitleBar for the activity with the topic title and a back button, and hides the
     * right-hand area.
     */
    private void setupTitleBar(String topicTitle) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(topicTitle);
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
}
