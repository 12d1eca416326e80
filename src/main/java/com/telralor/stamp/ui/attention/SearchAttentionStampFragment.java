/*
 * A stamp search screen. It queries the stamp search endpoint either with text from the search
 * view or with one of the preset category labels, and rebuilds the result list from each response.
 * What a tapped row does depends on two things: the page name read from the host activity's
 * intent, and the mode and source the caller set through setMode and setSource. Those setters are
 * read only when a row is tapped, so they must be set before the user picks a result. The response
 * list, the adapter and the divider decoration are fields shared between the search callback and
 * the row click handler.
 */
package com.telralor.stamp.ui.attention;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.SearchData;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.simulationofcoin.minesearchview.FlowLayout;
import com.telralor.stamp.ui.simulationofcoin.minesearchview.OnBackClickListener;
import com.telralor.stamp.ui.simulationofcoin.minesearchview.OnEditBackListener;
import com.telralor.stamp.ui.simulationofcoin.minesearchview.OnSearchListener;
import com.telralor.stamp.ui.simulationofcoin.minesearchview.SearchView;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.AddMyMonitorFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationBuyFragment;
import com.telralor.stamp.ui.simulationofcoin.simulationtypes.SimulationSellFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAttentionStampFragment extends FragmentRoot {

    /**
     * Extra keys for the result intent built in the default click branch, where the picked stamp's
     * id and price go back to the calling activity.
     */
    public static String stampIdKey = "StampIDKey";
    public static String stampPriceKey = "StampPriceKey";
    public static String fragmentKey = "SearchAttentionStampFragment_Key";
    public static String fragmentWhich = "SearchAttentionStampFragment_Which";

    private LayoutInflater inflater;
    private View rootView;
    private FlowLayout flowLayout;
    /**
     * Each label becomes a tappable chip, and its text is sent unchanged as the search key.
     */
    private String[] labels = {"小本票", "个性化", "编年邮票", "邮票年册", "老纪特", "J/T字邮票", "纪念", "其他邮票"};
    private SearchResultAdapter adapter;
    /**
     * A single list instance is handed to every new adapter, so the click position taken from the
     * adapter indexes straight into this list.
     */
    private List<SearchData> searchResults = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Replaced in createContentView by the intent extra, which is null when the extra is absent,
     * so every read checks for null.
     */
    private String fromPage = "";
    /**
     * Mode 1 opens SimulationBuyFragment, 2 opens AddMyMonitorFragment and 3 opens
     * SimulationSellFragment. Any other value, including the default 0, returns the pick to the
     * calling activity.
     */
    private int mode;
    /**
     * Passed to the buy and sell fragment constructors, and used as the group id for the monitor
     * fragment.
     */
    private String source;
    /**
     * Kept across searches so this same instance can be removed before it is added again, which
     * leaves exactly one divider decoration on the list.
     */
    private ListDividerDecoration itemDecoration;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored for addLabelViews, which inflates a chip for each label.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_search_attention_stamp, container, false);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        fromPage = intent.getStringExtra(fragmentWhich);
        // rootView has to be inflated before these calls, because each of them looks up its views
        // inside it.
        initTitleBar();
        initFlowLayout();
        initSearchView();
        return rootView;
    }

    private void initSearchView() {
        SearchView searchView = rootView.findViewById(R.id.search_view);
        searchView.setOnClickBack(new OnBackClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }
        });
        searchView.setOnClickSearch(new OnSearchListener() {
            @Override
            public void onSearch(String string) {
                searchStamps(string);
            }
        });
        searchView.setOnClickEdtBack(new OnEditBackListener() {
            @Override
            public void onEditBack(String string) {
                // Emptying the search text hides the result list. recyclerView stays null until
                // the first response arrives, so the null check covers edits made before any
                // search.
                if (string == null || string.length() <= 0) {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Sends the text as the "key" parameter. The callback refills searchResults and then builds a
     * new adapter over it.
     */
    private void searchStamps(String key) {
        String url = String.format("%s/stamp/search_stamp", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("key", key);
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean shouldCancel() {
                // Cancellation follows the page state, so a response that arrives after the page
                // is destroyed is tied to isPageDestroyed.
                return isPageDestroyed();
            }

            @Override
            public void onResult(Object bindData, String strJson, JSONObject jsonDict, boolean succ) {
                // One list instance is reused for every search. Clearing it when the response
                // arrives means each response starts from empty, while the list shown until then
                // keeps its rows.
                searchResults.clear();
                if (succ) {
                    try {
                        // If "items" is missing, get throws and the catch below leaves the list
                        // empty. If a later element fails to parse, the rows added before it are
                        // kept.
                        JSONArray itemsArray = (JSONArray) jsonDict.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject jsonObj = itemsArray.getJSONObject(i);
                                SearchData searchData = new SearchData();
                                searchData.category = JsonUtil.getString(jsonObj, "category");
                                searchData.stamp_id = JsonUtil.getString(jsonObj, "stamp_id");
                                searchData.title = JsonUtil.getString(jsonObj, "title");
                                searchData.price = JsonUtil.getString(jsonObj, "price");
                                searchResults.add(searchData);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the list stays empty and a toast shows the server message, or the
                    // fallback text when there is none.
                    String strErr = ApiRequest.getMessage(jsonDict, strJson, "未知错误");
                    ToastUtil.showToast(getActivity(), strErr);
                }
                // Runs after every response, failures included, so a failed search shows an empty
                // list instead of the previous results.
                recyclerView = rootView.findViewById(R.id.mSearchListView);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new SearchResultAdapter(R.layout.list_item_search_stamp, searchResults);
                recyclerView.setAdapter(adapter);
                // setup divider
                if (itemDecoration == null) {
                    itemDecoration = new ListDividerDecoration();
                }
                // Removing and then adding the shared decoration keeps one divider per list, even
                // though this block runs once per search.
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // When opened from the home page, the row opens the detail page with its
                        // id and title, together with the constant 100 under EXTRA_IS_ATTENTION.
                        // In that case mode is ignored.
                        if (fromPage != null && fromPage.equals("NewHomePageFragment")) {
                            SearchData data = searchResults.get(position);
                            Intent intent = CommonFragmentActivity.createIntent(getActivity(), AttentionDetailAllBaseFragment.class.getName());
                            intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_KEY, data.stamp_id);
                            intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_TITLE_KEY, data.title);
                            intent.putExtra(AttentionDetailAllBaseFragment.EXTRA_IS_ATTENTION, 100);
                            startActivity(intent);
                        } else {
                            if (mode == 1) {
                                SearchData data = searchResults.get(position);
                                SimulationBuyFragment simulationBuyFragment = new SimulationBuyFragment(source);
                                simulationBuyFragment.setSearchData(data);
                                FragmentNavigator.addFragment(SearchAttentionStampFragment.this, simulationBuyFragment, 0, false);
                            } else if (mode == 2) {
                                SearchData data = searchResults.get(position);
                                AddMyMonitorFragment addMyMonitorFragment = new AddMyMonitorFragment();
                                addMyMonitorFragment.setSearchData(data);
                                addMyMonitorFragment.setGroupId(source);
                                FragmentNavigator.addFragment(SearchAttentionStampFragment.this, addMyMonitorFragment, 0, false);
                            } else if (mode == 3) {
                                SearchData data = searchResults.get(position);
                                SimulationSellFragment simulationSellFragment = new SimulationSellFragment(source);
                                simulationSellFragment.setSearchData(data);
                                FragmentNavigator.addFragment(SearchAttentionStampFragment.this, simulationSellFragment, 0, false);
                            } else {
                                // Default branch: hands the stamp id and price back as RESULT_OK
                                // and closes the activity.
                                SearchData data = searchResults.get(position);
                                Intent intent = new Intent();
                                intent.putExtra(stampIdKey, data.stamp_id);
                                intent.putExtra(stampPriceKey, data.price);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills the flow layout with the label chips.
     */
    private void initFlowLayout() {
        flowLayout = rootView.findViewById(R.id.flowlayout);
        addLabelViews();
    }

    /**
     * 动态添加标签
     */
    private void addLabelViews() {
        for (int i = 0; i < labels.length; i++) {
            TextView item = (TextView) inflater.inflate(R.layout.search_label_tv, flowLayout, false);
            item.setText(labels[i]);
            // Copied into a final local so that each listener searches with its own label.
            final  String label = item.getText().toString();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchStamps(label);
                }
            });
            flowLayout.addView(item);
        }
    }

    /**
     * Read only inside the row click handler, so a value set after the results appear still takes
     * effect on the next tap.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("搜索邮票");
        titleBar.showBackButton();
        // Both the cancel button and the search view's back action finish the whole host activity.
        titleBar.setRightButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventId) {
        // Rebuilds the title bar for any event id.
        initTitleBar();
    }

    /**
     * Subclass of {@link BaseQuickAdapter} binding each {@link SearchData} item to a list row.
     */
    class SearchResultAdapter extends BaseQuickAdapter<SearchData, BaseViewHolder> {

        public SearchResultAdapter(@LayoutRes int layoutResId, @Nullable List<SearchData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SearchData item) {
            helper.setText(R.id.tv_title, item.title);
            helper.setText(R.id.tv_subTitle, item.category);
            helper.setText(R.id.tv_date, item.stamp_id);
        }
    }
}
