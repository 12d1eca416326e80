/*
 * Shows one stamp's details and lets the user step one stamp at a time through that year's stamps.
 * The id, title and year come in through the constructor and survive recreation in the
 * saved-instance bundle. Creating the view starts a detail request for the stamp and a request for
 * the year's list ordered by price; currentPage indexes that list. next and preview move the
 * index, reload the detail, rebuild the title bar and refresh the one-row list, the page counter
 * and both buttons, while the title bar's right button posts an attention type for the given
 * stamp.
 */
package com.telralor.stamp.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.ui.bean.StampDetailInfo;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampDetailInfoFragment extends FragmentRoot implements View.OnClickListener {

    public static String extraKey = "StampDetailInfoFragment_Key";
    public static String extraData = "StampDetailInfoFragment_KeyData";

    private View rootView;
    private Button pre_pager, nex_pager;
    private TextView num;

    private TextView titleView, publishNumView, priceView, dateView, printeryView, designerView,
            faceValueView, specificationView, versionsView, toothHoleView, contentView;
    private ImageView thumbnailView;

    /**
     * Index of the shown stamp in rightModels; with pageSize 1 each page holds exactly one stamp,
     * so page number and list index coincide.
     */
    int currentPage = 0;
    int pageSize = 1;//每一页显示个数
    /**
     * Stamp id, title and year of the stamp the fragment was opened with; they survive recreation
     * through onSaveInstanceState and onCreate.
     */
    private String stampId = "";
    private String title = "";
    private String year = "";

    private PageAdapter mPageAdapter;
    /**
     * Kept from createContentView so PageAdapter can inflate rows.
     */
    private LayoutInflater mInflater;
    /**
     * The year's stamps in reply order; loadStampList fills it, and currentPage, the adapter and
     * updateButtons all index into it.
     */
    private List<RightModel> rightModels = new ArrayList<RightModel>();

    /**
     * The framework recreates fragments through the no-argument constructor, so these values are
     * restored from the saved bundle in onCreate rather than relied on from here.
     */
    public StampDetailInfoFragment(String stampId, String title, String year) {
        this.stampId = stampId;
        this.title = title;
        this.year = year;
    }

    public StampDetailInfoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means recreation; its values replace the empty-string defaults left by
        // the no-argument constructor.
        if (savedInstanceState != null) {
            stampId = savedInstanceState.getString("stamp_id");
            title = savedInstanceState.getString("title");
            year = savedInstanceState.getString("year");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stamp_id", stampId);
        outState.putString("title", title);
        outState.putString("year", year);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_stamp_detail_info, container, false);
        // The title bar first shows the opened stamp's title and binds its attention menu to that
        // stamp id.
        showAttentionMenu(title, stampId);
        loadStampDetail(stampId);
        // This runs asynchronously; its reply refreshes the list, the counter and the buttons
        // that initViews set up.
        loadStampList();
        initViews();
        return rootView;
    }

    @Override
    public void onFragmentEvent(int eventID) {

    }


    private void loadStampList() {
        // Clearing first keeps a repeated view creation from appending the year's stamps twice.
        rightModels.clear();
        String strUrl = String.format("%s/stamp/get_stamp_list_by_year",
                ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(strUrl, 0);
        // Only year and orderBy carry values; start, step and direction go out as empty strings.
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("orderBy", "price");
        request.addParam("direction", "");
        request.addParam("year", year);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return StampDetailInfoFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean succeed) {
                if (succeed) {
                    JSONArray itemsArray;
                    try {
                        // JSONObject.get throws JSONException for a missing items key; that is
                        // caught, and the counter, adapter and buttons below still refresh with
                        // whatever was added.
                        itemsArray = (JSONArray) response.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                RightModel item = new RightModel();
                                JSONObject array = itemsArray.getJSONObject(i);
                                item.title = JsonUtil.getString(array, "title");
                                item.image = JsonUtil.getString(array, "image");
                                item.publish_date = JsonUtil.getString(array, "publish_date");
                                item.stamp_id = JsonUtil.getString(array, "stamp_id");
                                item.price = JsonUtil.getString(array, "price");
                                item.comment_qty = JsonUtil.getString(array, "comment_qty");
                                item.like_qty = JsonUtil.getString(array, "like_qty");
                                item.read_qty = JsonUtil.getString(array, "read_qty");
                                item.share_qty = JsonUtil.getString(array, "share_qty");
                                rightModels.add(item);
                                // Paging starts from the opened stamp's place in the year's list.
                                if (item.stamp_id.equals(stampId)) {
                                    // When no entry matches, currentPage keeps its previous value,
                                    // 0 on first load.
                                    currentPage = i;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Total pages is the size divided by pageSize, rounded up: 5 stamps with the
                    // opened one at index 2 read "3/5".
                    num.setText((currentPage + 1) + "/" + (int) Math.ceil((double) rightModels.size() / pageSize));
                    mPageAdapter.notifyDataSetChanged();
                    updateButtons();
                }
            }
        });
    }

    /**
     * Fills the header views from the detail reply for the given id; next and preview call it on
     * every step.
     */
    private void loadStampDetail(String stamp_id) {
        String strUrl = String.format("%s/stamp/get_stamp_detail",
                ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(strUrl, 0);
        request.addParam("sid", ServiceLocator.getInstance().getUser().getUserId());
        request.addParam("stamp_id", stamp_id);

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return StampDetailInfoFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean succeed) {
                if (succeed) {
                    StampDetailInfo info = new StampDetailInfo();
                    info.parseStampDetailInfo(response);
                    ImageHelper.displayImage2(info.thumbnail,thumbnailView,true);
                    titleView.setText(info.title);
                    dateView.setText(info.publish_date);
                    priceView.setText(info.stamp_price);
                    publishNumView.setText(info.qty);
                    printeryView.setText(info.printery);
                    designerView.setText(info.designer);
                    specificationView.setText(info.specification);
                    versionsView.setText(info.versions);
                    toothHoleView.setText(info.tooth_hole);
                    contentView.setText(info.content);

                }
            }
        });
    }


    /**
     * rightModels was just cleared by loadStampList, so unless its reply has already run, the
     * counter reads "1/0" and updateButtons disables both buttons (0 is not above 0, and 0 - 0 <=
     * 1).
     */
    private void initViews() {

        //分页布局的初始化
        this.pre_pager = (Button) rootView.findViewById(R.id.pre_pager);
        this.nex_pager = (Button) rootView.findViewById(R.id.nex_pager);
        this.num = (TextView) rootView.findViewById(R.id.num);
        ListView lv = (ListView) rootView.findViewById(R.id.lv);
        this.pre_pager.setOnClickListener(this);
        this.nex_pager.setOnClickListener(this);
        mPageAdapter= new PageAdapter();
        lv.setAdapter(mPageAdapter);
        num.setText((currentPage + 1) + "/" + (int) Math.ceil((double) rightModels.size() / pageSize));
        updateButtons();

        thumbnailView = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        priceView = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        faceValueView = (TextView) rootView.findViewById(R.id.tv_faceValue);
        publishNumView = (TextView) rootView.findViewById(R.id.tv_publishNum);
        printeryView = (TextView) rootView.findViewById(R.id.tv_printManufacture);
        designerView = (TextView) rootView.findViewById(R.id.tv_designer);
        specificationView = (TextView) rootView.findViewById(R.id.tv_specification);
        versionsView = (TextView) rootView.findViewById(R.id.tv_versions);
        toothHoleView = (TextView) rootView.findViewById(R.id.tv_toothHole);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_pager:
                preview();
                break;
            case R.id.nex_pager:
                next();
                break;
            default:
                break;
        }
    }

    private void next() {
        // The index is not bounds-checked here; calls are kept in range by nex_pager being
        // disabled on the last page and until the list has loaded.
        currentPage++;
        RightModel data =  rightModels.get(currentPage);
        // These locals shadow the fields, so the stampId and title fields, and what
        // onSaveInstanceState stores, stay those of the stamp first opened.
        String stampId = data.stamp_id;
        String title = data.title;
        loadStampDetail(stampId);
        showAttentionMenu(title, stampId);
        num.setText((currentPage + 1) + "/" + (int) Math.ceil((double) rightModels.size() / pageSize));
        // notifyDataSetChanged makes the list call getCount and getView again, and both read the
        // new currentPage.
        mPageAdapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Decrements before checking and depends on pre_pager being disabled at index 0; the >= 0
     * guard skips loading and the counter if the index falls below zero.
     */
    private void preview() {
        currentPage--;
        // Buttons are refreshed before the guard, so they reflect the new index even when nothing
        // loads.
        updateButtons();
        if (currentPage >= 0) {
            RightModel data = rightModels.get(currentPage);
            String stampId = data.stamp_id;
            String title = data.title;
            loadStampDetail(stampId);
            showAttentionMenu(title, stampId);
            mPageAdapter.notifyDataSetChanged();
            num.setText((currentPage + 1) + "/" + (int) Math.ceil((double) rightModels.size() / pageSize));
        }
    }

    /**
     * Previous is enabled above index 0; next is enabled while more than one page remains from the
     * current start: with 5 stamps, index 3 leaves 2 (enabled) and index 4 leaves 1 (disabled).
     */
    private void updateButtons() {
        if (currentPage <= 0) {
            pre_pager.setEnabled(false);
        } else {
            pre_pager.setEnabled(true);
        }
        if (rightModels.size() - currentPage * pageSize <= pageSize) {
            nex_pager.setEnabled(false);
        } else {
            nex_pager.setEnabled(true);
        }
    }

    /**
     * Builds a new TitleBar on each call; the listener captures the stampId parameter, so the
     * attention menu acts on the stamp passed in, not on the field.
     */
    private void showAttentionMenu(String title, String stampId) {
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle(title);
        mTitleBar.showBackButton();
        mTitleBar.setRightButtonVisible(true);
        mTitleBar.setRightButton("关注", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popMenu = new PopupMenu(getActivity(), v);
                popMenu.getMenuInflater().inflate(R.menu.attention, popMenu.getMenu());
                popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each of the four menu items maps to attention type 1 to 4 for that
                        // stamp; other ids do nothing.
                        switch (item.getItemId()) {
                            case R.id.attention1:
                                addAttention(stampId, 1);
                                break;
                            case R.id.attention2:
                                addAttention(stampId, 2);
                                break;
                            case R.id.attention3:
                                addAttention(stampId, 3);
                                break;
                            case R.id.attention4:
                                addAttention(stampId, 4);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                popMenu.show();
            }
        });

    }

    /**
     * POSTs the attention type for the stamp as the signed-in user and toasts the text
     * ApiRequest.getMessage returns, given a success or an unknown-error default.
     */
    private void addAttention(String stampId, int type) {
        String strUrl = String.format("%s/attention/add_attention",
                ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(strUrl, 1);
        request.addParam("sid", ServiceLocator.getInstance().getUser().getUserId());
        request.addParam("stamp_id", stampId);
        request.addParam("type", type + "");

        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return StampDetailInfoFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean succeed) {
                if (succeed) {
                    String strMsg = ApiRequest.getMessage(response, url, "添加成功");
                    ToastUtil.show(getActivity(), strMsg);
                } else {
                    String strMsg = ApiRequest.getMessage(response, url, "未知错误");
                    ToastUtil.show(getActivity(), strMsg);
                }
            }
        });
    }

    /**
     * Shows one page of rightModels starting at currentPage * pageSize; every row is computed from
     * currentPage, so a page change needs only notifyDataSetChanged.
     */
    class PageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Rows are the smaller of pageSize and what remains: 5 stamps at page 4 give min(1, 1)
            // = 1 row, and an empty list gives 0.
            int start = currentPage * pageSize;//开始位置
            int num = rightModels.size() - start < pageSize ? rightModels.size() - start : pageSize;
            return num;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
                // A recycled row already has its ItemViewHolder in its tag, so findViewById runs
                // only when a row is first inflated.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.pager_item, null);
                    holder = new ItemViewHolder();
                    holder.thumbnailView = (ImageView) convertView.findViewById(R.id.iv_pic);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                    holder.priceView = (TextView) convertView.findViewById(R.id.tv_valuationPrice);
                    holder.faceValueView = (TextView) convertView.findViewById(R.id.tv_faceValue);
                    holder.publishNumView = (TextView) convertView.findViewById(R.id.tv_publishNum);
                    holder.printeryView = (TextView) convertView.findViewById(R.id.tv_printManufacture);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
            int start = currentPage * pageSize;
            // Maps the row to its list index: page 3, row 0 gives index 3 with pageSize 1.
            int position_ = start + position;
            RightModel data = rightModels.get(position_);
            holder.titleView.setText(data.title);
            holder.dateView.setText(data.publish_date);
            // Price, face value and issue count show a fixed placeholder rather than list data.
            holder.priceView.setText("暂无");
            holder.faceValueView.setText("暂无");
            holder.publishNumView.setText("暂无");


            ImageHelper.displayImage2(data.image,holder.thumbnailView,true);
            return convertView;
        }

    }

    /**
     * Per-row cache of child views, stored in the row's tag by getView.
     */
    class ItemViewHolder {
        private ImageView thumbnailView;
        private TextView titleView, publishNumView, priceView, dateView, printeryView,
                faceValueView;
    }

}
