/*
 * Fetches the stamp list for one category from the server, shows it as a vertical list and opens a
 * detail screen for the tapped stamp. The category arrives through the constructor and is carried
 * across recreation in the saved instance state. createContentView inflates the layout and then
 * starts the request. The callback turns each JSON item into a RightModel in the shared
 * rightModels list, which also backs the adapter and the click handler, so list positions and
 * adapter positions match.
 */
package com.telralor.stamp.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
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
import com.telralor.stamp.ui.wikipedia.WikipediaDetailAllBaseFragment;
import com.telralor.stamp.util.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChronicaYearFragment extends FragmentRoot {
    private View rootView;
    /**
     * Empty by default, so a fragment built with the no-argument constructor sends an empty
     * category unless saved state restores one.
     */
    private String category = "";
    /**
     * Backs both the adapter and the click handler, and is cleared before every load so a
     * recreated view does not show duplicates.
     */
    private List<RightModel> rightModels = new ArrayList<RightModel>();

    public ChronicaYearFragment() {
    }

    public ChronicaYearFragment(String category) {
        this.category = category;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the fragment it uses the no-argument constructor, so the
        // category has to come back from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            category = savedInstanceState.getString("category");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("category", category);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_chronica_year, container, false);
        // Must run after inflation, since loadStampList finds the RecyclerView through rootView.
        loadStampList();
        return this.rootView;
    }

    private void loadStampList() {
        RecyclerView mChronicaBookRV = (RecyclerView) this.rootView.findViewById(R.id.mRVChronicaBook);
        rightModels.clear();
        String url = String.format("%s/stamp/get_stamp_list", ApiRequest.apiHost);
        ApiRequest apiReq = new ApiRequest(url, 0);
        // These four parameters are sent empty; only category carries a value.
        apiReq.addParam("start", "");
        apiReq.addParam("step", "");
        apiReq.addParam("orderBy", "");
        apiReq.addParam("direction", "");
        apiReq.addParam("category", this.category);
        apiReq.execute(new ApiRequest.ApiCallback() {

            @Override
            public boolean checkStatus() {
                // Answers the request's status check with whether this fragment's view currently
                // exists.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject data, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when items is absent; the catch
                        // below handles it and the list stays empty.
                        JSONArray mItems = (JSONArray) data.get("items");
                        if (mItems != null && mItems.length() > 0) {
                            for (int i = 0; i < mItems.length(); i++) {
                                RightModel rightModel = new RightModel();
                                JSONObject mObject = mItems.getJSONObject(i);
                                rightModel.title = JsonUtil.getString(mObject, "title");
                                rightModel.fares_amount = JsonUtil.getString(mObject, "fares_amount");
                                rightModel.image = JsonUtil.getString(mObject, "image");
                                rightModel.publish_date = JsonUtil.getString(mObject, "publish_date");
                                rightModel.price = JsonUtil.getString(mObject, "price");
                                rightModel.stamp_id = JsonUtil.getString(mObject, "stamp_id");
                                // Items are appended in server order, so three items become
                                // adapter positions 0, 1 and 2.
                                rightModels.add(rightModel);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error partway through keeps the items added before the failing
                        // one.
                        e.printStackTrace();
                    }
                }
                // The list is set up whether or not the request succeeded, so a failed request
                // shows an empty list.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mChronicaBookRV.setLayoutManager(mLayoutManager);
                ChronicaYearAdapter mAdapter = new ChronicaYearAdapter(R.layout.list_item_chronica_year, rightModels);
                mChronicaBookRV.setAdapter(mAdapter);
                mAdapter.openLoadAnimation(4);
                mChronicaBookRV.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // position indexes rightModels directly, which matches because the adapter
                        // was given this same list instance.
                        final RightModel rightModel = rightModels.get(position);
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                        intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY, rightModel.stamp_id);
                        intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_TITLE, rightModel.title);
                        // The cast holds because the field is an ArrayList, which is Serializable,
                        // and it is never reassigned. The whole list goes along with the tapped
                        // stamp's id and title.
                        intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_DATA, (Serializable) rightModels);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Binds one RightModel to a list_item_chronica_year row.
     */
    class ChronicaYearAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {
        public ChronicaYearAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            // stamp_id and title are joined with no separator, e.g. "T12" and "Flowers" give
            // "T12Flowers".
            helper.setText(R.id.tv_chronicaTitle, item.stamp_id + item.title);
            // Each remaining text field gets a fixed label in front, and the price also gets a
            // currency unit after it.
            helper.setText(R.id.tv_chronicaFaresAmount, "邮票面值:" + item.fares_amount);
            helper.setText(R.id.tv_chronicaPrice, "市场估价:" + item.price + "元");
            helper.setText(R.id.tv_chronicaDate, "发行日期:" + item.publish_date);
            ImageHelper.displayImage(item.image,
                    (ImageView) helper.getView(R.id.iv_chronicaPic), true);
        }
    }

    class ChronicaYearItem {
        private String title = "";
        private String faresAmount = "";
        private String image = "";
        private String publishDate = "";
        private String price = "";
        private String stampId = "";
        private String category = "";
        private String year = "";
        private String note = "";
        private String extra = "";

    }

    @Override
    public void onFragmentEvent(int nEvent) {

    }
}
