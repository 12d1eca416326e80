/*
 * Shows one stamp's details in four tab panes: a scrollable text pane, an image banner, a line
 * chart of recent market values and a list of stamps from the same topic. createContentView reads
 * the stamp id, title, year and a list of RightModel items from the host activity's intent, builds
 * the tabs, binds the views and then starts the detail and market requests. The detail reply fills
 * the text views and builds the banner, and only then requests the topic list, whose reply builds
 * the recycler view; the topic header therefore depends on stampDetail having been set first. The
 * previous and next buttons move pagerIndex through pagerModels and repeat the same loads for the
 * stamp at the new index. Every request callback reports itself enabled only while isViewCreated()
 * is true.
 */
package com.telralor.stamp.ui.wikipedia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.ui.bean.StampDetailInfo;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.component.TabLayoutHelper;
import com.telralor.stamp.util.ImageHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WikipediaDetailAllBaseFragment extends FragmentRoot implements View.OnClickListener, com.youth.banner.listener.OnBannerListener {

    /**
     * Intent extra names that createContentView reads from the host activity's intent: the stamp
     * id, the model list, the title and the year.
     */
    public static String EXTRA_KEY = "EncyclopediaAllBaseFragment_Key";
    public static String EXTRA_KEY_DATA = "EncyclopediaAllBaseFragment_KeyData";
    public static String EXTRA_KEY_TITLE = "EncyclopediaAllBaseFragment_KeyTitle";
    public static String EXTRA_KEY_YEAR = "EncyclopediaAllBaseFragment_KeyYear";
    private String key = "";
    private String title = "";
    private String year = "";
    /**
     * Stamps the previous and next buttons step through. It is null when the intent carries no
     * list, and then the paging methods skip their work.
     */
    private List<RightModel> pagerModels = null;
    /**
     * Titles for the four tabs, in order. The tab listener maps positions 0, 1 and 2 to the detail
     * scroll view, the banner and the chart, and any other position to the topic list.
     */
    private static final String[] TAB_TITLES = {"基本信息", "邮票欣赏", "价格行情", "所属系列"};

    private int tabIndex = 0;
    private Button prevButton;
    private Button nextButton;
    private TextView pageNumText;


    private Banner banner;

    private ImageView thumbnailView;
    private TextView titleText;
    private TextView dateText;
    private TextView priceText;
    private TextView faceValueText;
    private TextView qtyText;
    private TextView printeryText;
    private TextView designerText;
    private TextView specificationText;
    private TextView versionsText;
    private TextView toothHoleText;
    private TextView contentText;

    private LineChart lineChart;

    private StampDetailInfo stampDetail;

    /**
     * pagerIndex is the position in pagerModels of the stamp on screen. pageSize is 1, so each
     * page holds one stamp and the page count equals the list size: 5 models give ceil(5/1) = 5
     * pages, and index 2 is shown as "3/5".
     */
    int pagerIndex = 0;
    int pageSize = 1;
    private View rootView;
    private RecyclerView topicRecyclerView;
    /**
     * Set from the parsed detail reply and read by setupBanner to build the banner images and
     * captions.
     */
    private ArrayList<StampDetailInfo.ImageInfoData> imageInfoList = null;

    /**
     * Filled in server order by the market reply. updateChartData copies them into chartEntries
     * and chartLabels, where each label shares its index with the x value of its entry.
     */
    private ArrayList<MarketPoint> marketPoints = new ArrayList<MarketPoint>();
    private ArrayList<Entry> chartEntries = new ArrayList<Entry>();
    private ArrayList<String> chartLabels = new ArrayList<String>();
    private ArrayList<Float>  chartValues = new ArrayList<Float>();

    /**
     * Shared with the topic adapter. It is cleared at the start of each topic request and refilled
     * by the reply.
     */
    private List<RightModel> topicModels = new ArrayList<RightModel>();
    private ScrollView detailScrollView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        // Inflated without attaching to the group; the returned view becomes the fragment's
        // content, and every later findViewById call searches this root.
        rootView = inflater.inflate(R.layout.fragment_wikipedia_detail_all_base, group, false);

        // Missing extras come back as null. A null key skips both the title bar setup and the
        // initial loads.
        this.key = getActivity().getIntent().getStringExtra(EXTRA_KEY);
        this.title = getActivity().getIntent().getStringExtra(EXTRA_KEY_TITLE);
        this.year = getActivity().getIntent().getStringExtra(EXTRA_KEY_YEAR);
        this.pagerModels = getActivity().getIntent().getParcelableArrayListExtra(EXTRA_KEY_DATA);
        if (this.key != null) {
            this.showAttentionMenu(this.title, this.key);
        }
        // Both calls look up views under rootView, so they must follow the inflate. The tab
        // listener uses fields set by bindViews, but it only runs when a tab is selected later.
        this.setupTabs();
        this.bindViews();
        // The pager starts at the tapped stamp's place in the list.
        for (int i = 0; this.pagerModels != null && i < this.pagerModels.size(); i++) {
            // If key is null or matches no model, pagerIndex stays 0. If the same id appears more
            // than once, the last match wins because the loop does not stop.
            if (this.pagerModels.get(i).stamp_id.equals(this.key)) this.pagerIndex = i;
        }
        // updatePagerButtons reads pagerModels.size(), which is why the call needs the null check.
        if (this.pagerModels != null) this.updatePagerButtons();
        if (this.key != null) {
            // The two requests are independent, so their replies can arrive in either order; each
            // reply updates only its own pane.
            this.loadStampDetail(this.key);
            this.loadMarketData(key);
        }
        return rootView;
    }

    /**
     * Requests the stamps that share the given topic, ordered by price, and turns each returned
     * item into a RightModel for the topic list. The start, step and direction parameters are sent
     * as empty strings.
     */
    private void loadTopicStamps(String topic_id) {
        this.topicModels.clear();

        String url = String.format("%s/stamp/get_stamp_list_by_topic", ApiRequest.apiHost);
        ApiRequest http = new ApiRequest(url, 0);

        http.addParam("start", "");
        http.addParam("step", "");
        http.addParam("orderBy", "price");
        http.addParam("direction", "");
        http.addParam("topic_id", topic_id);


        http.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return WikipediaDetailAllBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object error, String desc, JSONObject jsonObject, boolean success) {

                if (success) {
                    try {

                        // get("items") throws JSONException when the key is absent. The catch
                        // below handles that, and the list then keeps whatever items were added
                        // before the throw.
                        JSONArray items = (JSONArray) jsonObject.get("items");
                        // parse data
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                RightModel b = new RightModel();
                                JSONObject obj = items.getJSONObject(i);
                                b.title = JsonUtil.getString(obj, "title");
                                b.fares_amount = JsonUtil.getString(obj, "fares_amount");
                                b.image = JsonUtil.getString(obj, "image");
                                b.publish_date = JsonUtil.getString(obj, "publish_date");
                                b.stamp_id = JsonUtil.getString(obj, "stamp_id");
                                b.price = JsonUtil.getString(obj, "price");
                                b.comment_qty = JsonUtil.getString(obj, "comment_qty");
                                b.like_qty = JsonUtil.getString(obj, "like_qty");
                                b.read_qty = JsonUtil.getString(obj, "read_qty");
                                b.share_qty = JsonUtil.getString(obj, "share_qty");


                                topicModels.add(b);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs after both success and failure, so a failed request still rebuilds the list
                // and shows the empty view.
                setupTopicList();
            }
        });
    }


    /**
     * Binds one RightModel to each row of list_item_right_topic: the image, the title, the face
     * value and estimated price with their fixed label prefixes, and the publish date.
     */
    class TopicAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public TopicAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            ImageHelper.displayImage2(item.image, (ImageView) helper.getView(R.id.iv_pic), true);
            helper.setText(R.id.tv_topicTitle, item.title);
            helper.setText(R.id.tv_topicFacePrice, "邮票面值：" + item.fares_amount);
            helper.setText(R.id.tv_topicPrice, "市场估价：" + item.price);
            helper.setText(R.id.tv_topicDate, item.publish_date);
        }
    }

    /**
     * Builds a new adapter over the shared topicModels list on every call and sets a new
     * wrap-content vertical layout manager. stampDetail is non-null here because loadTopicStamps
     * is only called after the detail callback's null check.
     */
    private void setupTopicList() {
        this.topicRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRvTopicView);

        WikipediaDetailAllBaseFragment.TopicAdapter adapter = new WikipediaDetailAllBaseFragment.TopicAdapter(R.layout.list_item_right_topic, topicModels);

        topicRecyclerView.setAdapter(adapter);

        //设置布局管理器
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicRecyclerView.setLayoutManager(layoutManager);

        //自定义的分隔线
        if (topicRecyclerView.getItemDecorationCount() == 0) {
            ListDividerDecoration dividerDecoration = new ListDividerDecoration();
            topicRecyclerView.addItemDecoration(dividerDecoration);
        }

        // 填充空布局
        if (topicModels != null && topicModels.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(emptyView);

            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // 填充头部
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.rv_header, null);
        TextView textView = (TextView) headerView.findViewById(R.id.tv_selectDate);
        textView.setText(stampDetail.topic_topic);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addHeaderView(headerView);
    }

    /**
     * Clears the previous stamp's points and labels before requesting that stamp's market values,
     * so a failed reply cannot draw stale data.
     */
    private void loadMarketData(final String stamp_id) {
        this.marketPoints.clear();
        this.chartLabels.clear();
        this.chartValues.clear();

        String url = String.format("%s/market/last_seven_days_stamp_market", ApiRequest.apiHost);
        ApiRequest http = new ApiRequest(url, 0);

        http.addParam("stamp_id", stamp_id);

        http.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return WikipediaDetailAllBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object error, String desc, JSONObject jsonObject, boolean success) {
                if (success) {
                    JsonUtil.getString(jsonObject, "prefix");
                    try {

                        JSONArray items = (JSONArray) jsonObject.get("items");
                        // parse data
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                MarketPoint b = new MarketPoint();
                                JSONObject obj = items.getJSONObject(i);

                                // Each item gives a float value for the y axis and its cday
                                // string, which becomes the x-axis label at the same index.
                                b.value = JsonUtil.getFloat(obj, "value");
                                b.day = JsonUtil.getString(obj, "cday");
                                marketPoints.add(b);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // The chart is configured only when at least one point was parsed. An empty
                    // result and a failed request both take the no-data path.
                    if(marketPoints != null && marketPoints.size() > 0) {
                        // 更新图表
                        WikipediaDetailAllBaseFragment.this.configureChart(lineChart);
                    } else {
                        // 没有数据
                        lineChart.clear();
                        // The chart is cleared and notified before the message is set, and
                        // invalidate then redraws it so that the no-data text appears in place of
                        // the old line.
                        lineChart.notifyDataSetChanged();
                        lineChart.setNoDataText("暂无最近七天数据~~~");
                        lineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                        lineChart.invalidate();
                    }

                } else {
                      // 没有数据
                    lineChart.clear();
                    lineChart.notifyDataSetChanged();
                    lineChart.setNoDataText("暂无最近七天数据~~~");
                    lineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                    lineChart.invalidate();
                }
            }
        });
    }

    /**
     * Styles the chart and its axes, loads the data through updateChartData, then animates and
     * redraws. It runs on every successful market reply, so the styling is applied again each
     * time.
     */
    private void configureChart(LineChart lineChart) {

        // 1. 设置图表背景颜色：
        lineChart.setDrawGridBackground(false);
        // 2 .设置图表描述文字:
        lineChart.getDescription().setEnabled(false);
        // 3. 设置手势：
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);

        //关闭双指缩放
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(true);

        // 4. 设置X轴：
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        // The x axis starts at 0, the x value of the first entry that updateChartData creates.
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setLabelCount(6);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setGridColor(Color.parseColor("#F4F4F8"));
        xAxis.setGridLineWidth(0.5f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        // Turns an x value into its day label by taking the integer part as an index into
        // chartLabels. With 7 labels, 3.0 gives chartLabels[3] and 2.6 is truncated to index 2,
        // while 7 or -1 falls outside the range and gives an empty string.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                int day = (int)value;


                int labelsSize = chartLabels.size();
                if (labelsSize <= 0) {
                    return "";
                }

                if (day >= 0 && day < labelsSize) {
                    return chartLabels.get((int) value);
                }

                return "";
            }
        });

        // 5. 设置左侧Y轴：
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        // 6. 设置右侧Y轴：
        YAxis rightAxis = lineChart.getAxisRight();
        // The right axis is turned off, so values appear only on the left axis.
        rightAxis.setEnabled(false);

        // 7. 设置图表数据
        updateChartData(lineChart);

        // 8. 修改数据后，默认动画
        lineChart.animateX(500);
        // 11. 设置示例的样式
        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setEnabled(false);
        // 10. 刷新数据
        lineChart.invalidate();
    }

    /**
     * Holds one day of market data: the value plotted on the y axis and the day string used as its
     * label.
     */
    private class MarketPoint {
        private float value = 0f;
        private String day = "";
    }

    //填充数据
    private void updateChartData(LineChart lineChart) {
        chartEntries.clear();
        chartLabels.clear();
        for (int i = 0; i < marketPoints.size(); i++) {
            MarketPoint point = marketPoints.get(i);
            float val = (float) point.value;


            String day = point.day;

            chartLabels.add(day);

            //点的个数通过Entry的个数决定，x的数适应屏幕宽度自动调整点坐标，y的位置根据Entry的y值大小调整
            chartEntries.add(new Entry(i, val, this.getResources().getDrawable(R.drawable.load_logo)));
        }

        LineDataSet lineDataSet = null;


        // The reuse branch must notify both the data and the chart, so that the chart recomputes
        // its ranges for the new values.
        if (lineChart.getData() != null &&
            lineChart.getData().getDataSetCount() > 0) {
            lineDataSet = (LineDataSet) ((LineData) lineChart.getData()).getDataSetByIndex(0);
            lineDataSet.setValues(chartEntries);
            ((LineData) lineChart.getData()).notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            //LineDataSet每一个对象就是一条连接线
            lineDataSet = new LineDataSet(chartEntries, "DataSet 1");

            //设置曲线的显示样式
            lineDataSet.setDrawIcons(false);
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);         //显示成曲线

            lineDataSet.setColor(Color.parseColor("#0A674A"));
            lineDataSet.setCircleColor(Color.parseColor("#0A674A"));
            lineDataSet.setHighLightColor(Color.parseColor("#FF475F"));
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawCircles(true);
            lineDataSet.setCircleColorHole(Color.parseColor("#0A674A"));
            lineDataSet.setLineWidth(1.0f);
            lineDataSet.setCircleRadius(3.0f);
            lineDataSet.setHighlightLineWidth(0.5f);
            lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
            lineDataSet.setValueTextSize(10f);
            lineDataSet.setHighlightEnabled(true);

            lineDataSet.enableDashedLine(10.0f, 5.0f, 0.0f);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setFormLineWidth(1f);
            lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));
            lineDataSet.setFormSize(12f);
            lineDataSet.setDrawFilled(true);
            // On API 18 and above the area under the line is filled with a drawable taken from a
            // color resource; on older versions a plain black fill color is used instead.
            if (Utils.getSDKInt() >= 18) {
                //设置样式
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.color.select_lv_light);
                lineDataSet.setFillDrawable(drawable);
            } else {
                lineDataSet.setFillColor(Color.BLACK);
            }

            //保存LineDataSet集合
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            //将数据插入
            lineChart.setData(new LineData(dataSets));
        }
    }


    /**
     * Requests the detail of one stamp, sending the session id and the stamp id. A successful
     * non-null reply replaces stampDetail and imageInfoList, and the text views are then filled
     * from stampDetail.
     */
    private void loadStampDetail(String stampId) {
        String url = String.format("%s/stamp/get_stamp_detail", ApiRequest.apiHost);
        ApiRequest http = new ApiRequest(url, 0);

        http.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        http.addParam("stamp_id", stampId);
        http.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return WikipediaDetailAllBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object error, String desc, JSONObject jsonObject, boolean success) {
                if (success) {
                    // The reply is checked against both Java null and the JSON null sentinel
                    // before it is parsed.
                    if (jsonObject != null && jsonObject != JSONObject.NULL) {
                        stampDetail = new StampDetailInfo();
                        stampDetail.parseStampDetailInfo(jsonObject);
                        imageInfoList = stampDetail.mImagesInfoDataLists;
                    }
                    ImageHelper.displayImage2(stampDetail.thumbnail, thumbnailView, true);
                    titleText.setText(stampDetail.title);
                    dateText.setText(stampDetail.publish_date);

                    priceText.setText(stampDetail.stamp_price);

                    faceValueText.setText(stampDetail.fares_amount);
                    qtyText.setText(stampDetail.qty);
                    printeryText.setText(stampDetail.printery);

                    designerText.setText(stampDetail.designer);
                    specificationText.setText(stampDetail.specification);
                    versionsText.setText(stampDetail.versions);
                    toothHoleText.setText(stampDetail.tooth_hole);
                    contentText.setText(stampDetail.content);
                }
                // The banner is rebuilt after every reply, using imageInfoList as it now stands.
                // The topic list is requested only once a stampDetail exists.
                setupBanner();
                if (stampDetail != null) {
                    loadTopicStamps(stampDetail.topic_topic_id);
                }
            }
        });
    }

    /**
     * Builds two parallel lists from imageInfoList, image URLs and captions, where each caption is
     * the image title, a space and its face value, so "Title" and "80" give "Title 80". The banner
     * auto-plays with a 3000 ms delay between pages, and start() is called last, after all the
     * settings are in place.
     */
    private void setupBanner() {
        banner = (Banner) rootView.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        if (imageInfoList != null) {

            for (int i = 0; i < imageInfoList.size(); i++) {
                StampDetailInfo.ImageInfoData imageInfoData = imageInfoList.get(i);

                String imageUrl = imageInfoData.url;
                String title = imageInfoData.imageTitle;
                String value = imageInfoData.imageFares;
                images.add(imageUrl);
                titles.add(title + " " + value);
            }
        }
        banner.setImages(images);
        banner.setBannerTitles(titles);
        banner.setBannerStyle(3);
        banner.setIndicatorGravity(7);
        banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setOnBannerListener(this);
        banner.start();
    }

    /**
     * The banner hands each entry of its image list back to this loader. The entries are the URL
     * strings added in setupBanner, which is why the cast to String holds.
     */
    class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage2((String) path, imageView, true);
        }
    }

    @Override
    public void OnBannerClick(int i) {

    }


    /**
     * Looks up and stores the views that the other methods update. It registers this fragment as
     * the click handler for both pager buttons, and onClick then dispatches by view id.
     */
    private void bindViews() {
        this.pageNumText = (TextView) rootView.findViewById(R.id.tv_num);
        this.prevButton = (Button) rootView.findViewById(R.id.pre_pager);
        this.nextButton = (Button) rootView.findViewById(R.id.nex_pager);
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);

        this.detailScrollView = (ScrollView) this.rootView.findViewById(R.id.sv_detailInfo);

        this.lineChart = (LineChart)rootView.findViewById(R.id.mLineChart);
        this.banner = (Banner) rootView.findViewById(R.id.banner);
        this.topicRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRvTopicView);

        this.thumbnailView = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
        this.titleText = (TextView) rootView.findViewById(R.id.tv_title);
        this.dateText = (TextView) rootView.findViewById(R.id.tv_date);
        this.priceText = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        this.faceValueText = (TextView) rootView.findViewById(R.id.tv_faceValue);
        this.qtyText = (TextView) rootView.findViewById(R.id.tv_publishNum);
        this.printeryText = (TextView) rootView.findViewById(R.id.tv_printManufacture);
        this.designerText = (TextView) rootView.findViewById(R.id.tv_designer);
        this.specificationText = (TextView) rootView.findViewById(R.id.tv_specification);
        this.versionsText = (TextView) rootView.findViewById(R.id.tv_versions);
        this.toothHoleText = (TextView) rootView.findViewById(R.id.tv_toothHole);
        this.contentText = (TextView) rootView.findViewById(R.id.tv_content);

    }

    /**
     * Builds the fixed-width tab row from TAB_TITLES. removeAllTabs comes first so that the row
     * never holds duplicate tabs. Selecting a tab makes exactly one of the four panes visible and
     * hides the other three.
     */
    private void setupTabs() {

        TabLayout mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.removeAllTabs();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(TAB_TITLES[i]));
        }
        TabLayoutHelper.setTabPaddingAfterLayout(mTabLayout);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int i = tab.getPosition();
                if (i == 0) {
                    detailScrollView.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                    lineChart.setVisibility(View.GONE);
                    topicRecyclerView.setVisibility(View.GONE);
                }
                else if (i == 1) {
                    detailScrollView.setVisibility(View.GONE);
                    lineChart.setVisibility(View.GONE);
                    banner.setVisibility(View.VISIBLE);
                    topicRecyclerView.setVisibility(View.GONE);
                }
                else if (i == 2) {
                    detailScrollView.setVisibility(View.GONE);
                    banner.setVisibility(View.GONE);
                    lineChart.setVisibility(View.VISIBLE);
                    topicRecyclerView.setVisibility(View.GONE);
                }
                else {
                    detailScrollView.setVisibility(View.GONE);
                    banner.setVisibility(View.GONE);
                    lineChart.setVisibility(View.GONE);
                    topicRecyclerView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }


        });

    }

    /**
     * Only the two pager button ids are handled; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pre_pager:
                this.showPreviousStamp();
                break;
            case R.id.nex_pager:
                this.showNextStamp();
                break;
        }
    }

    /**
     * Increments the index first and then loads the detail, the market data and the title bar for
     * the stamp at that index. It depends on updatePagerButtons having disabled the next button at
     * the last stamp, so the index stays inside the list.
     */
    private void showNextStamp() {
        this.pagerIndex++;

        if (this.pagerModels != null) {
            RightModel item = this.pagerModels.get(this.pagerIndex);
            String key = item.stamp_id;
            String title = item.title;
            this.loadStampDetail(key);
            this.loadMarketData(key);
            this.showAttentionMenu(title, key);

            // The page label shows the one-based page and the page count: index 3 in a list of 10
            // with pageSize 1 shows "4/10".
            this.pageNumText.setText((this.pagerIndex + 1) + "/" + (int)Math.ceil((double)this.pagerModels.size() / (double)this.pageSize));
            updatePagerButtons();
        }
    }

    /**
     * The buttons are updated before the reload. The stamp is reloaded only when the new index is
     * 0 or above.
     */
    private void showPreviousStamp() {
        this.pagerIndex--;

        if (this.pagerModels != null) updatePagerButtons();
        if (this.pagerIndex >= 0 && this.pagerModels != null) {
            RightModel item = this.pagerModels.get(this.pagerIndex);
            String key = item.stamp_id;
            String title = item.title;
            this.loadStampDetail(key);
            this.loadMarketData(key);
            this.showAttentionMenu(title, key);
            this.pageNumText.setText((this.pagerIndex + 1) + "/" + (int)Math.ceil((double)this.pagerModels.size() / (double)this.pageSize));
        }
    }

    /**
     * The previous button is disabled at index 0 or below. The next button is disabled when the
     * items from the current page onward fit in one page: with 5 models, index 4 leaves 5 - 4 = 1
     * ≤ 1, so it is disabled, while index 3 leaves 2 > 1, so it stays enabled. pagerModels must be
     * non-null.
     */
    private void updatePagerButtons() {
        if (this.pagerIndex <= 0) {
            this.prevButton.setEnabled(false);
        } else {
            this.prevButton.setEnabled(true);
        }
        if (this.pagerModels.size() - this.pagerIndex * this.pageSize <= this.pageSize) {
            this.nextButton.setEnabled(false);
        } else {
            this.nextButton.setEnabled(true);
        }
    }

    /**
     * Creates a TitleBar for the activity with the stamp's title, a back button and a right
     * button. The right button opens a popup menu whose four items call addAttention with types 1
     * to 4. stampId is captured when the menu is built, and the paging methods call this again so
     * that the id follows the stamp on screen.
     */
    private void showAttentionMenu(String title, final String stampId) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("关注", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(WikipediaDetailAllBaseFragment.this.getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.attention, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.attention1:
                                WikipediaDetailAllBaseFragment.this.addAttention(stampId, 1);
                                break;
                            case R.id.attention2:
                                WikipediaDetailAllBaseFragment.this.addAttention(stampId, 2);
                                break;
                            case R.id.attention3:
                                WikipediaDetailAllBaseFragment.this.addAttention(stampId, 3);
                                break;
                            case R.id.attention4:
                                WikipediaDetailAllBaseFragment.this.addAttention(stampId, 4);
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Posts the attention request with the session id, the stamp id and the type as a decimal
     * string. A toast then shows the message that ApiRequest.getMessage picks from the reply, with
     * a fixed fallback text for success and another for failure.
     */
    private void addAttention(String stampId, int type) {
        String url = String.format("%s/attention/add_attention", ApiRequest.apiHost);
        ApiRequest http = new ApiRequest(url, 1);

        http.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        http.addParam("stamp_id", stampId);
        http.addParam("type", "" + type);
        http.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return WikipediaDetailAllBaseFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object error, String desc, JSONObject jsonObject, boolean success) {
                if (success) {
                    String msg = ApiRequest.getMessage(jsonObject, desc, "添加成功");
                    ToastUtil.show(WikipediaDetailAllBaseFragment.this.getActivity(), msg);
                } else {
                    String msg = ApiRequest.getMessage(jsonObject, desc, "未知错误");
                    ToastUtil.show(WikipediaDetailAllBaseFragment.this.getActivity(), msg);
                }
            }
        });
    }

    /**
     * Fragment events are ignored by this screen.
     */
    @Override
    public void onFragmentEvent(int type) {

    }
}
