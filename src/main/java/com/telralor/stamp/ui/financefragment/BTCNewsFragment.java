/*
 * Shows a stamp's market values for recent days as a line chart, and lets the user add or cancel
 * attention on that stamp from the title bar. createContentView sets up the title bar from
 * stampName, stampId and attentionLevel, then starts one GET request. Its callback parses the
 * items into newsItems and then either styles and fills the chart or shows a no-data text. The
 * three values come from the three-argument constructor and survive recreation through the
 * saved-state bundle. Both attention actions are POST requests carrying the session id, and each
 * shows the server message or a default in a toast.
 */
package com.telralor.stamp.ui.financefragment;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTCNewsFragment extends FragmentRoot {
    /**
     * Empty defaults mean a fragment built with the empty constructor and no saved state sends an
     * empty stamp_id instead of null.
     */
    private String stampId = "";
    private String stampName = "";

    private View rootView;
    /**
     * Picks the title-bar button in setupActionBar: 100 gives the add menu, and any other value,
     * including the default 0, gives the cancel button.
     */
    private int attentionLevel;

    public BTCNewsFragment() {
    }

    /**
     * A fragment that the system recreates through the empty constructor gets these back from its
     * saved state.
     */
    public BTCNewsFragment(String stampId, String stampName, int attentionLevel) {
        this.stampId = stampId;
        this.stampName = stampName;
        this.attentionLevel = attentionLevel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, so the constructor values stay. On
        // recreation the keys written by onSaveInstanceState bring them back, so the key strings
        // here and there must match.
        if (savedInstanceState != null) {
            stampId = savedInstanceState.getString("stamp_id");
            stampName = savedInstanceState.getString("stamp_name");
            attentionLevel = savedInstanceState.getInt("attention_level");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stamp_id", stampId);
        outState.putString("stamp_name", stampName);
        outState.putInt("attention_level", attentionLevel);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_btcnews, container, false);
        setupActionBar(stampName, stampId);
        loadNewsChart();

        return rootView;
    }

    /**
     * One parsed point: day becomes the x-axis label and value the y value.
     */
    private class NewsItem {
        private String day = "";
        private float value;
    }

    /**
     * State shared between the network callback and the chart. newsItems is filled in
     * loadNewsChart, chartEntries and chartLabels are rebuilt from it in fillChartData, and the
     * x-axis formatter reads chartLabels again on every draw.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<>();
    private ArrayList<Entry> chartEntries = new ArrayList<>();
    private ArrayList<String> chartLabels = new ArrayList<>();
    private ArrayList<Float> chartValues = new ArrayList<>();

    private void loadNewsChart() {
        final LineChart mLineChart = (LineChart) rootView.findViewById(R.id.mLineChart);
        // Cleared because the callback only appends, so a second call would otherwise add to the
        // old points.
        newsItems.clear();
        chartLabels.clear();
        chartValues.clear();
        String url = String.format("%s/market/last_seven_days_stamp_market", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("stamp_id", stampId);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Ties the request to the fragment's view lifecycle through isViewCreated.
                return BTCNewsFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String httpUrl, JSONObject jo, boolean result) {
                if (result) {
                    String apiHost = JsonUtil.getString(jo, "prefix");
                    try {
                        // A missing items key throws JSONException, which is caught and printed.
                        // Any points parsed before the throw stay in newsItems.
                        JSONArray list = (JSONArray) jo.get("items");
                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                NewsItem item = new NewsItem();
                                JSONObject sub = (JSONObject) list.getJSONObject(i);
                                item.value = JsonUtil.getFloat(sub, "value");
                                item.day = JsonUtil.getString(sub, "cday");
                                newsItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result after a successful response falls back to the same no-data
                    // state as a failed request.
                    if (newsItems != null && newsItems.size() > 0) {
                        styleChart(mLineChart);
                    } else {
                        // clear() drops any earlier data, so the chart draws the no-data text set
                        // here.
                        mLineChart.clear();
                        mLineChart.notifyDataSetChanged();
                        mLineChart.setNoDataText("暂无最近七天数据~~~");
                        mLineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                        mLineChart.invalidate();
                    }
                } else {
                    mLineChart.clear();
                    mLineChart.notifyDataSetChanged();
                    mLineChart.setNoDataText("暂无最近七天数据~~~");
                    mLineChart.setNoDataTextColor(Color.parseColor("#FF666666"));
                    mLineChart.invalidate();
                }
            }
        });
    }

    /**
     * Sets up interaction and axes, fills the data through fillChartData, then animates and
     * redraws. Must run after newsItems is populated.
     */
    private void styleChart(LineChart mLineChart) {
        mLineChart.setDrawGridBackground(false);
        mLineChart.getDescription().setEnabled(false);

        // enable touch gestures
        mLineChart.setTouchEnabled(true);

        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(false);
        mLineChart.setPinchZoom(true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);

        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        // Starting at 0 lines the axis up with entry x values, which are list indices from 0.
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setLabelCount(6);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setGridColor(Color.parseColor("#F4F4F8"));
        xAxis.setGridLineWidth(0.5f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is truncated, so 2.7 maps to label index 2. An index below 0 or at or
                // past chartLabels.size() gives an empty label, and so does an empty list.
                int index = (int) value;
                int total = chartLabels.size();
                if (total > 0) {
                    if (index >= 0 && index < total) {
                        return chartLabels.get((int) value);
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        });

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mLineChart.getAxisRight();
        // Only the left y axis is drawn.
        rightAxis.setEnabled(false);

        // set the line_item chart data
        fillChartData(mLineChart);

        // get the legend (only possible after setting data)
        mLineChart.animateX(500);
        Legend l = mLineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        l.setEnabled(false);
        mLineChart.invalidate();
    }

    private void fillChartData(LineChart mLineChart) {
        // Both lists are rebuilt in step, so entry i has x = i and label chartLabels.get(i). For
        // example, three items give x values 0, 1 and 2 with their labels in the same order.
        chartEntries.clear();
        chartLabels.clear();
        for (int i = 0; i < newsItems.size(); i++) {
            NewsItem item = newsItems.get(i);
            float val = item.value;
            String label = item.day;
            chartLabels.add(label);
            // Each entry carries an icon drawable, but setDrawIcons(false) on a newly created set
            // keeps icons from being drawn.
            Entry entry = new Entry((float) i, val, this.getResources().getDrawable(R.drawable.load_logo));
            chartEntries.add(entry);
        }


        LineDataSet set1;
        // If the chart already has a data set, the first one is reused and only its values are
        // replaced, so its styling stays. Otherwise a new styled set is created.
        if (mLineChart.getData() != null &&
                ((LineData) mLineChart.getData()).getDataSetCount() > 0) {
            set1 = (LineDataSet) ((LineData) mLineChart.getData()).getDataSetByIndex(0);
            set1.setValues(chartEntries);
            ((LineData) mLineChart.getData()).notifyDataChanged();
            mLineChart.notifyDataSetChanged();
        } else {
            // create a dataSet and give it a type
            set1 = new LineDataSet(chartEntries, "DataSet 1");

            set1.setDrawIcons(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setColor(Color.parseColor("#0A674A"));
            set1.setCircleColor(Color.parseColor("#0A674A"));
            set1.setHighLightColor(Color.parseColor("#FF475F"));
            set1.setDrawValues(false);
            set1.setDrawCircles(true);
            set1.setCircleColorHole(Color.parseColor("#0A674A"));
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setHighlightLineWidth(0.5f);
            set1.enableDashedHighlightLine(10f, 5f, 0.0f);
            set1.setValueTextSize(10f);
            set1.setHighlightEnabled(true);
            set1.enableDashedLine(10f, 5f, 0.0f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            set1.setFormSize(12f);
            set1.setDrawFilled(true);

            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                set1.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.color.select_lv_light));
            } else {
                set1.setFillColor(-16777216);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            // Setting data replaces the no-data state; the invalidate in styleChart then draws it.
            mLineChart.setData(new LineData(dataSets));
        }
    }

    /**
     * Reads attentionLevel, which must already be set when createContentView runs; the constructor
     * or onCreate sets it.
     */
    private void setupActionBar(String stampName, final String stampId) {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle(stampName);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);

        if (attentionLevel == 100) {
            titleBar.setRightButton("添加关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(BTCNewsFragment.this.getActivity(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.attention, popup.getMenu());
                    // The four menu ids map to attention types 1 to 4, and any other id does
                    // nothing. Returning false reports the click as not consumed.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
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

                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        } else {
            titleBar.setRightButton("取消关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAttention(stampId);
                }
            });
        }
    }

    /**
     * Posts the session id from the state service, the stamp id and the type. On success or
     * failure a toast shows the server message, or a default text when there is none.
     */
    private void addAttention(final String stampId, final int attentionType) {
        String url = String.format("%s/attention/add_attention", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        request.addParam("stamp_id", stampId);
        // Appending "" turns the int into its decimal string, so 3 becomes "3".
        request.addParam("type", attentionType + "");
        request.post(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                return BTCNewsFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String httpUrl, JSONObject jo, boolean result) {
                if (result) {
                    String messsage = ApiRequest.getMessage(jo, httpUrl, "添加成功");
                    ToastUtil.show(getActivity(), messsage);
                } else {
                    String messsage = ApiRequest.getMessage(jo, httpUrl, "未知错误");
                    ToastUtil.show(getActivity(), messsage);
                }
            }
        });
    }

    /**
     * Same request shape as addAttention, sent to the cancel endpoint, with type sent as an empty
     * string.
     */
    private void cancelAttention(String stampId) {
        String url = String.format("%s/attention/cancel_attention", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        request.addParam("stamp_id", stampId);
        request.addParam("type", "");
        request.post(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                return BTCNewsFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String httpUrl, JSONObject jo, boolean result) {
                if (result) {
                    String messsage = ApiRequest.getMessage(jo, httpUrl, "取消成功");
                    ToastUtil.show(getActivity(), messsage);
                } else {
                    String messsage = ApiRequest.getMessage(jo, httpUrl, "未知错误");
                    ToastUtil.show(getActivity(), messsage);
                }
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }
}
