/*
 * Builds a home screen that fills several independent sections from server data: a banner
 * carousel, a flipping message list, a seven-day line chart, an issue notice and three horizontal
 * stamp lists. createContentView inflates the layout into mRootView, then fires one request per
 * section. Each callback parses the response into a field list and calls that section's bind
 * method, which finds its views through mRootView. Each callback's isEnabled answers with
 * isViewCreated. The five tab buttons fetch a group link from the server and show it in a
 * confirmation popup before opening it.
 */
package com.telralor.stamp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.network.ApiRequest.ApiCallback;
import com.telralor.stamp.ui.component.ConfirmPopup;
import com.telralor.stamp.ui.component.MyTextView;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.financefragment.StampFirstDetailFragment;
import com.telralor.stamp.util.CommonUtils;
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
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends FragmentRoot implements View.OnClickListener, com.youth.banner.listener.OnBannerListener {
	/**
	 * Filled only by loadBanners. setupBanner builds its image list in this list's order, so
	 * OnBannerClick can look up a clicked position here directly.
	 */
	private ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>();
	/**
	 * Parsed by loadMessages and read once by showMessages, which builds one flipper page per
	 * entry.
	 */
	private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
	/**
	 * Backing list for the recent-stamp adapter. Its click handler looks up rows by adapter
	 * position in this list.
	 */
	private ArrayList<RecentStampItem> recentItems = new ArrayList<RecentStampItem>();
	/**
	 * Backing list for the forecast adapter. The forecast click handler looks up rows by position
	 * in this list.
	 */
	private ArrayList<ForecastItem> forecastItems = new ArrayList<ForecastItem>();
	/**
	 * Backing list for the recommend adapter. Clicked rows are looked up by position in this list.
	 */
	private ArrayList<RecommendItem> recommendItems = new ArrayList<RecommendItem>();

	/**
	 * Raw chart rows in server order. fillChartData turns the row at index i into an Entry with x
	 * equal to i.
	 */
	private ArrayList<ChartPoint> chartPoints = new ArrayList<ChartPoint>();

	/**
	 * Built together with mChartLabels, so entry i and label i describe the same day.
	 */
	private ArrayList<Entry> mChartValues = new ArrayList<Entry>();
	/**
	 * Read by the x-axis formatter each time labels are drawn, so it must stay index-aligned with
	 * mChartValues.
	 */
	private ArrayList<String> mChartLabels = new ArrayList<String>();

	private ArrayList<Float> yValues = new ArrayList<Float>();

	private RecentAdapter recentAdapter;

	/**
	 * Set in createContentView before any request starts. Every findViewById and popup anchor in
	 * this class goes through it.
	 */
	private View mRootView;

	/**
	 * One banner entry. The constructor makes the image address absolute: a non-empty image not
	 * starting with "http" gets ApiRequest.staticHost and "/" prepended, so "a/b.png" becomes
	 * staticHost + "/a/b.png". An empty image leaves imageUrl as "".
	 */
	class BannerItem {
		public BannerItem(String title, String strClickUrl, String strImage) {
			this.title = title;
			this.clickUrl = strClickUrl;
			if (strImage.length() > 0) {
				// The "http" prefix test matches both http and https addresses, which are then
				// used unchanged.
				if (!strImage.startsWith("http")) {
					this.imageUrl = ApiRequest.staticHost + "/" + strImage;
				} else {
					this.imageUrl = strImage;
				}
			}
		}

		public String title = "";
		public String imageUrl = "";
		/**
		 * An empty value makes OnBannerClick do nothing.
		 */
		private String clickUrl = "";
	}

	/**
	 * loadMessages fills only msgTitle and msgContent. The other fields keep their "" defaults.
	 */
	private class MessageItem {
		private String msgTitle = "";
		private String msgContent = "";
		private String reservedD = "";
		private String reservedE = "";
		private String reservedF = "";
		private String reservedG = "";
		private String reservedH = "";
	}

	/**
	 * loadRecentStamps fills price, title, image and stampId. stampId is the only value passed on
	 * when a row is clicked.
	 */
	private class RecentStampItem {
		private String price = "";
		private String title = "";
		private String image = "";
		private String stampId = "";
		private String reservedF = "";
	}

	/**
	 * Every value is kept as the raw string from the server. The adapter shows title, image,
	 * targetDays and targetPrice, and stampId opens the detail screen.
	 */
	private class ForecastItem {
		private String id = "";
		private String reservedC = "";
		private String type = "";
		private String stampId = "";
		private String fDate = "";
		private String reservedG = "";
		private String targetPrice = "";
		private String reservedI = "";
		private String createDate = "";
		private String reservedK = "";
		private String reservedL = "";
		private String reservedM = "";
		private String nickName = "";
		private String price = "";
		private String title = "";
		private String image = "";
		private String targetNetChange = "";
		private String targetDays = "";
	}

	/**
	 * Values are kept as raw strings. The adapter shows title, image and attackPotential, and
	 * stampId opens the detail screen.
	 */
	private class RecommendItem {
		private String id = "";
		private String reservedC = "";
		private String rType = "";
		private String stampId = "";
		private String rDate = "";
		private String reservedG = "";
		private String targetPrice = "";
		private String reservedI = "";
		private String createDate = "";
		private String reservedK = "";
		private String reservedL = "";
		private String reservedM = "";
		private String nickName = "";
		private String price = "";
		private String attackPotential = "";
		private String image = "";
		private String title = "";
	}

	/**
	 * The layout is inflated with no parent and stored in mRootView before any load call, because
	 * each callback and bind method looks up views through that field. The requests run
	 * independently, so sections can fill in any order.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view;
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_first, null);
		view = mRootView;

		// header

		setupTitleBar();

		// operations
		bindTabClicks();

		// banner param
		loadBanners();
		loadMessages();

		// chart
		loadChart();

		// ForeshowAbout
		loadNotice();
		loadRecentStamps();
		loadForecast();
		loadRecommend();

		return view;
	}

	/**
	 * The list is cleared before the request, so a repeat call starts from empty. On success each
	 * element of "items" becomes one RecommendItem.
	 */
	private void loadRecommend() {
		recommendItems.clear();

		String url = String.format("%s/home/recommend",
				ApiRequest.apiHost);
		new ApiRequest(url, 0).get(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				// onResult works on views under mRootView, so its enabled state follows whether
				// the fragment's view has been created.
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					try {
						// org.json's get throws JSONException when "items" is missing. The catch
						// below then leaves whatever elements were parsed before the failure in
						// the list.
						JSONArray ja_recommend = (JSONArray) jo_result
								.get("items");
						if (ja_recommend != null) {
							if (ja_recommend.length() > 0) {
								for (int i = 0; i < ja_recommend.length(); i++) {

									RecommendItem item = new RecommendItem();
									JSONObject jo = ja_recommend
											.getJSONObject(i);
									item.attackPotential = JsonUtil
											.getString(
													jo,
													"attack_potential");
									item.id = JsonUtil.getString(jo,
											"id");
									item.rType = JsonUtil.getString(jo,
											"r_type");
									item.stampId = JsonUtil.getString(
											jo, "stamp_id");
									item.targetPrice = JsonUtil
											.getString(jo,
													"target_price");
									item.nickName = JsonUtil.getString(
											jo, "nick_name");
									item.rDate = JsonUtil.getString(jo,
											"r_date");
									item.createDate = JsonUtil
											.getString(jo,
													"createdate");
									item.price = JsonUtil.getString(jo,
											"price");
									item.image = JsonUtil.getString(jo,
											"image");
									item.title = JsonUtil.getString(jo,
											"title");
									recommendItems.add(item);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// failed
					}
				}

				// Binding runs outside the success check, so a failed request still binds, giving
				// an empty list.
				bindRecommendList();
			}
		});
	}

	/**
	 * Sets up a horizontal list with nested scrolling off, so the enclosing scroll container
	 * handles vertical scrolling. Each call creates a new layout manager and adapter over
	 * recommendItems.
	 */
	private void bindRecommendList() {
		RecyclerView rvRecommend = (RecyclerView) mRootView
				.findViewById(R.id.mRVRecommend);
		WrapContentLinearLayoutManager recentLayoutManager = new WrapContentLinearLayoutManager(
				getActivity());
		recentLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvRecommend.setNestedScrollingEnabled(false);
		rvRecommend.setLayoutManager(recentLayoutManager);
		rvRecommend.addItemDecoration(new SpacingDecoration(10));
		RecommendAdapter adapter = new RecommendAdapter(
				R.layout.list_item_recommend_first, recommendItems);
		rvRecommend.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The position indexes recommendItems, the same list given to the adapter, so the
				// clicked row and the item match.
				RecommendItem item = recommendItems.get(position);
				Intent intent = CommonFragmentActivity.createIntent(
						getActivity(),
						StampFirstDetailFragment.class.getName());
				// Only the stamp id is passed to the detail screen, under
				// StampFirstDetailFragment.EXTRA_KEY.
				intent.putExtra(StampFirstDetailFragment.EXTRA_KEY,
						item.stampId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Same pattern as loadRecommend for the hot-forecast endpoint: clear, fetch, parse "items",
	 * then always bind.
	 */
	private void loadForecast() {

		forecastItems.clear();

		String url = String.format("%s/home/hot_forecast_price",
				ApiRequest.apiHost);
		new ApiRequest(url, 0).get(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					try {
						JSONArray ja_forecast = (JSONArray) jo_result
								.get("items");
						if (ja_forecast != null) {
							if (ja_forecast.length() > 0) {
								for (int i = 0; i < ja_forecast.length(); i++) {

									ForecastItem item = new ForecastItem();
									JSONObject jo = ja_forecast
											.getJSONObject(i);
									item.title = JsonUtil.getString(jo,
											"title");
									item.id = JsonUtil.getString(jo,
											"id");
									item.type = JsonUtil.getString(jo,
											"type");
									item.stampId = JsonUtil.getString(
											jo, "stamp_id");
									item.fDate = JsonUtil.getString(jo,
											"f_date");
									item.targetPrice = JsonUtil
											.getString(jo,
													"target_price");
									item.nickName = JsonUtil.getString(
											jo, "nick_name");
									item.targetNetChange = JsonUtil
											.getString(
													jo,
													"target_net_change");
									item.createDate = JsonUtil
											.getString(jo,
													"createdate");
									item.price = JsonUtil.getString(jo,
											"price");
									item.image = JsonUtil.getString(jo,
											"image");
									item.targetDays = JsonUtil
											.getString(jo,
													"target_days");
									forecastItems.add(item);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// failed
					}
				}

				// Runs on failure too, so the section then shows an empty list.
				bindForecastList();
			}
		});
	}

	/**
	 * Same horizontal setup as bindRecommendList, bound to forecastItems.
	 */
	private void bindForecastList() {
		RecyclerView rvPrediaction = (RecyclerView) mRootView
				.findViewById(R.id.mRVPrediaction);
		WrapContentLinearLayoutManager recentLayoutManager = new WrapContentLinearLayoutManager(
				getActivity());
		recentLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvPrediaction.setNestedScrollingEnabled(false);
		rvPrediaction.setLayoutManager(recentLayoutManager);
		rvPrediaction.addItemDecoration(new SpacingDecoration(10));
		ForecastAdapter adapter = new ForecastAdapter(
				R.layout.list_item_forecast_first, forecastItems);
		rvPrediaction.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The position indexes forecastItems, the list backing this adapter.
				ForecastItem item = forecastItems.get(position);
				Intent intent = CommonFragmentActivity.createIntent(
						getActivity(),
						StampFirstDetailFragment.class.getName());
				intent.putExtra(StampFirstDetailFragment.EXTRA_KEY,
						item.stampId);
				startActivity(intent);
			}
		});
	}

	/**
	 * The banner passes back each entry of the String list built in setupBanner, which is why the
	 * cast to String holds.
	 */
	class BannerImageLoader extends ImageLoader {
		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			ImageHelper.displayImage2((String) path, imageView, true);
		}
	}

	class ForecastAdapter extends BaseQuickAdapter<ForecastItem, BaseViewHolder> {
		public ForecastAdapter(@LayoutRes int layoutResId,
				@Nullable List<ForecastItem> list) {
			super(layoutResId, list);
		}

		@Override
		protected void convert(BaseViewHolder helper, ForecastItem item) {
			ImageHelper.displayImage2(item.image,
					(ImageView) helper.getView(R.id.iv_prePic), false);
			helper.setText(R.id.tv_preName, item.title);
			helper.setText(R.id.tv_prePrice, item.targetDays + "天目标价"
					+ item.targetPrice + "元");
		}
	}

	class RecommendAdapter extends BaseQuickAdapter<RecommendItem, BaseViewHolder> {
		public RecommendAdapter(@LayoutRes int layoutResId,
				@Nullable List<RecommendItem> list) {
			super(layoutResId, list);
		}

		@Override
		protected void convert(BaseViewHolder helper, RecommendItem item) {
			ImageHelper.displayImage2(item.image,
					(ImageView) helper.getView(R.id.iv_recommendPic), false);
			helper.setText(R.id.tv_recommendName, item.title);

			helper.setText(R.id.tv_recommendPrice, "潜力价" + item.attackPotential
					+ "元");
		}
	}

	/**
	 * The notice view is found before the request and held in a final local so the callback can
	 * set its text. On success the text is built from stamp_year and title. On failure fixed
	 * fallback text is shown.
	 */
	private void loadNotice() {
		final MyTextView mTvNotice = (MyTextView) mRootView
				.findViewById(R.id.tv_foreShowContent);
		String url = String.format("%s/home/issued_notice",
				ApiRequest.apiHost);
		new ApiRequest(url, 0).post(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					String strStampYear = JsonUtil.getString(
							jo_result, "stamp_year");
					String strTitle = JsonUtil.getString(jo_result,
							"title");
					// The year-title pair and its separator are written twice in a row. For year
					// "2020" and title "T", the pattern "2020" + text + "T" + "......" appears
					// twice.
					mTvNotice.setText(strStampYear + "年-" + strTitle + "......"
							+ strStampYear + "年-" + strTitle + "......");
				} else {
					// failed
					mTvNotice.setText("暂无待发行的预告~~~");
				}
			}
		});
	}

	/**
	 * chartPoints, mChartLabels and yValues are cleared before fetching the last seven days of
	 * index values. On success each "items" element becomes a ChartPoint built from "value" and
	 * "cday".
	 */
	private void loadChart() {

		final LineChart chart = (LineChart) mRootView
				.findViewById(R.id.mLineChart);

		chartPoints.clear();
		mChartLabels.clear();
		yValues.clear();

		String url = String.format("%s/home/last_seven_days_index",
				ApiRequest.apiHost);
		new ApiRequest(url, 0).get(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {

					String strPrefix = JsonUtil.getString(jo_result,
							"prefix");
					try {
						JSONArray ja_chart = (JSONArray) jo_result
								.get("items");
						if (ja_chart != null) {
							if (ja_chart.length() > 0) {
								for (int i = 0; i < ja_chart.length(); i++) {

									ChartPoint point = new ChartPoint();
									JSONObject jo = ja_chart
											.getJSONObject(i);
									point.value = JsonUtil.getFloat(jo,
											"value");
									point.date = JsonUtil.getString(jo,
											"cday");
									chartPoints.add(point);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// failed

					}

					// With no parsed points the chart is cleared and shows a no-data message
					// instead of calling setupChart. This happens with an empty array, a missing
					// "items" key or a parse error on the first element. Points parsed before a
					// later error still count and are charted.
					if (chartPoints == null || chartPoints.size() <= 0) {

						// no data
						chart.clear();
						chart.notifyDataSetChanged();
						chart.setNoDataText("暂无最近七天数据~~~");
						chart.setNoDataTextColor(Color.parseColor("#FF666666"));
						chart.invalidate();
					} else {
						setupChart(chart);
					}

				} else {
					// no data
					chart.clear();
					chart.notifyDataSetChanged();
					chart.setNoDataText("暂无最近七天数据~~~");
					chart.setNoDataTextColor(Color.parseColor("#FF666666"));
					chart.invalidate();
				}
			}
		});

	}

	/**
	 * One day of the chart: its float value and its day string, which becomes the x label.
	 */
	private class ChartPoint {
		private float value;
		private String date = "";
	}

	/**
	 * Configures the chart, axes and legend, then fills data, animates and redraws. Touch and drag
	 * are on, and scaling is off.
	 */
	private void setupChart(LineChart chart) {

		chart.setDrawGridBackground(false);

		chart.getDescription().setEnabled(false);

		// enable/disable direct touch input
		chart.setTouchEnabled(true);

		// enable dragging
		chart.setDragEnabled(true);

		chart.setScaleEnabled(false);
		chart.setPinchZoom(true);

		XAxis xAxis = chart.getXAxis();
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawLabels(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		xAxis.setTextSize(10f);
		// The x axis starts at 0 because the first entry's x is index 0.
		xAxis.setAxisMinimum(0f);
		xAxis.setTextColor(-16777216);
		xAxis.setLabelCount(6);
		xAxis.setAvoidFirstLastClipping(false);

		xAxis.setGridColor(Color.parseColor("#F4F4F8"));
		xAxis.setGridLineWidth(0.5f);
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		// x labels are the day strings, indexed by entry position
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				int size = mChartLabels.size();
				int intValue = (int) value;
				if (size > 0) {

					if (intValue >= 0 && intValue < size) {
						return mChartLabels.get((int) value);
					} else {
						return "";
					}

				} else {
					return "";
				}
			}
		});

		YAxis leftAxis = chart.getAxisLeft();

		leftAxis.removeAllLimitLines();
		leftAxis.enableGridDashedLine(10f, 10f, 0f);

		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawLimitLinesBehindData(true);

		YAxis rightAxis = chart.getAxisRight();
		// Only the left axis is shown; the right axis is turned off.
		rightAxis.setEnabled(false);

		// Data must be set before animateX so the animation runs over the new entries.
		fillChartData(chart);

		chart.animateX(500);

		Legend legend = chart.getLegend();
		legend.setForm(Legend.LegendForm.LINE);
		legend.setEnabled(false);
		// 刷新chart
		chart.invalidate();

	}

	/**
	 * Rebuilds entries and labels from chartPoints, with x equal to the list index. If the chart
	 * already holds a dataset, only its first set's values are replaced and the chart notified.
	 * Otherwise a styled set is created, so the styling below applies only the first time.
	 */
	private void fillChartData(LineChart chart) {
		mChartValues.clear();
		mChartLabels.clear();
		for (int i = 0; i < chartPoints.size(); i++) {
			ChartPoint point = chartPoints.get(i);
			float value = point.value;
			String strLabel = point.date;
			mChartLabels.add(strLabel);
			// Each entry carries a drawable icon. A newly created set turns icon drawing off with
			// setDrawIcons(false).
			mChartValues.add(new Entry(i, value, getResources().getDrawable(R.drawable.load_logo)));
		}
		if (chart.getData() != null && ((LineData) chart.getData()).getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0);

			// if it is not the first time the data is loaded.

			set1.setValues(mChartValues);

			// notify the data changes
			((LineData) chart.getData()).notifyDataChanged();
			chart.notifyDataSetChanged();
		} else {

			// create a dataset and give it a type
			LineDataSet set1 = new LineDataSet(mChartValues, "DataSet 1");

			set1.setDrawIcons(false);
			// CUBIC_BEZIER draws a smoothed curve through the points instead of straight segments.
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

			set1.enableDashedHighlightLine(10f, 5f, 0f);
			set1.setValueTextSize(10f);

			set1.setHighlightEnabled(true);

			set1.enableDashedLine(10f, 5f, 0f);

			set1.setDrawCircleHole(false);
			set1.setValueTextSize(9f);
			set1.setFormLineWidth(1f);

			set1.setFormLineDashEffect(new DashPathEffect(new float[] { 10f, 5f }, 0f));
			set1.setFormSize(12f);
			set1.setDrawFilled(true);

			if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
				// fill drawable only supported on api level 18 and above
				set1.setFillDrawable(ContextCompat.getDrawable(getActivity(),
						R.color.select_lv_light));
			} else {
				// Below API 18 a plain fill color is used instead of the drawable fill.
				set1.setFillColor(-16777216);
			}

			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1);

			// create a data object with the data sets
			LineData data = new LineData(dataSets);
			chart.setData(data);
		}
	}

	/**
	 * Same pattern for newly issued stamps: clear, fetch, parse price, image, title and stamp_id,
	 * then always bind.
	 */
	private void loadRecentStamps() {
		recentItems.clear();

		String url = String.format("%s/home/new_issued_stamp",
				ApiRequest.apiHost);
		new ApiRequest(url, 0).get(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					try {
						JSONArray ja_recent = (JSONArray) jo_result
								.get("items");
						if (ja_recent != null) {
							if (ja_recent.length() > 0) {
								for (int i = 0; i < ja_recent.length(); i++) {

									RecentStampItem item = new RecentStampItem();
									JSONObject jo = ja_recent
											.getJSONObject(i);
									item.price = JsonUtil.getString(jo,
											"price");
									item.image = JsonUtil.getString(jo,
											"image");
									item.title = JsonUtil.getString(jo,
											"title");
									item.stampId = JsonUtil.getString(
											jo, "stamp_id");
									recentItems.add(item);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// failed
					}
				}

				bindRecentList();
			}
		});
	}

	/**
	 * Same horizontal setup as the other lists. The adapter is also kept in the recentAdapter
	 * field.
	 */
	private void bindRecentList() {
		RecyclerView rvRecent = (RecyclerView) mRootView
				.findViewById(R.id.mRVRecent);
		WrapContentLinearLayoutManager recentLayoutManager = new WrapContentLinearLayoutManager(
				getActivity());
		recentLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvRecent.setNestedScrollingEnabled(false);
		rvRecent.setLayoutManager(recentLayoutManager);
		rvRecent.addItemDecoration(new SpacingDecoration(10));
		recentAdapter = new RecentAdapter(R.layout.list_item_recent,
				recentItems);
		rvRecent.setAdapter(recentAdapter);
		recentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The position indexes recentItems, the list backing recentAdapter.
				RecentStampItem item = recentItems.get(position);
				Intent intent = CommonFragmentActivity.createIntent(
						getActivity(),
						StampFirstDetailFragment.class.getName());
				intent.putExtra(StampFirstDetailFragment.EXTRA_KEY,
						item.stampId);
				startActivity(intent);
			}
		});
	}

	class RecentAdapter extends BaseQuickAdapter<RecentStampItem, BaseViewHolder> {
		public RecentAdapter(@LayoutRes int layoutResId,
				@Nullable List<RecentStampItem> list) {
			super(layoutResId, list);
		}

		@Override
		protected void convert(BaseViewHolder helper, RecentStampItem item) {
			ImageHelper.displayImage2(item.image,
					(ImageView) helper.getView(R.id.iv_recentPic), false);
			helper.setText(R.id.tv_recentName, item.title);
			helper.setText(R.id.tv_recentPrice, "市场估价" + item.price + "元");
		}
	}

	/**
	 * Adds spacing in pixels on the left, right and bottom of every item, and none on top. In a
	 * horizontal row both neighbours add space, so spacing 10 leaves 20 pixels between adjacent
	 * items.
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			outRect.left = spacing;
			outRect.right = spacing;
			outRect.bottom = spacing;

		}
	}

	/**
	 * All five tabs use this fragment as their listener, and onClick dispatches by view id.
	 */
	private void bindTabClicks() {

		LinearLayout oneTab = (LinearLayout) mRootView
				.findViewById(R.id.ll_firstOneTab);
		LinearLayout twoTab = (LinearLayout) mRootView
				.findViewById(R.id.ll_firstTwoTab);
		LinearLayout threeTab = (LinearLayout) mRootView
				.findViewById(R.id.ll_firstThreeTab);
		LinearLayout fourTab = (LinearLayout) mRootView
				.findViewById(R.id.ll_firstFourTab);
		LinearLayout fiveTab = (LinearLayout) mRootView
				.findViewById(R.id.ll_firstFiveTab);
		oneTab.setOnClickListener(this);
		twoTab.setOnClickListener(this);
		threeTab.setOnClickListener(this);
		fourTab.setOnClickListener(this);
		fiveTab.setOnClickListener(this);
	}

	/**
	 * Uses POST where most other loaders use GET. Only msg_title and msg_content are read from
	 * each element, and showMessages runs whether or not the request succeeded.
	 */
	private void loadMessages() {

		messageItems.clear();

		String url = String.format("%s/home/platform_msg",
				ApiRequest.apiHost);
		new ApiRequest(url, 0).post(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					try {
						JSONArray ja_message = (JSONArray) jo_result
								.get("items");
						if (ja_message != null) {
							if (ja_message.length() > 0) {
								for (int i = 0; i < ja_message.length(); i++) {

									MessageItem item = new MessageItem();
									JSONObject jo = ja_message
											.getJSONObject(i);
									item.msgTitle = JsonUtil.getString(jo,
											"msg_title");
									item.msgContent = JsonUtil
											.getString(jo, "msg_content");
									messageItems.add(item);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// failed
					}
				}
				showMessages();
			}
		});
	}

	/**
	 * Inflates one page per message and adds it to the flipper in list order. With no messages
	 * nothing is added.
	 */
	private void showMessages() {

		final ViewFlipper flipper = (ViewFlipper) mRootView
				.findViewById(R.id.flipper);

		for (int i = 0; i < messageItems.size(); i++) {
			MessageItem item = messageItems.get(i);

			View view = View.inflate(getContext(),
					R.layout.item_opration_detail, null);

			TextView tvOperationName = (TextView) view
					.findViewById(R.id.tv_operationName);
			TextView tvOperationContent = (TextView) view
					.findViewById(R.id.tv_operationContent);

			tvOperationName.setText(item.msgTitle);
			tvOperationContent.setText(item.msgContent);

			flipper.addView(view);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	/**
	 * Fetches a static JSON file from staticHost. Only "banner" entries whose "type" equals "top"
	 * are used, and their "datas" arrays are combined in order. For example, two "top" groups of 2
	 * and 3 items give 5 banners. setupBanner runs whether or not the request succeeded.
	 */
	private void loadBanners() {
		bannerItems.clear();
		String url = String.format("%s/json/ads/jiyou_banner.json",
				ApiRequest.staticHost);
		new ApiRequest(url, 0).post(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					try {
						JSONArray ja_banner = (JSONArray) jo_result
								.get("banner");
						if (ja_banner != null) {
							if (ja_banner.length() > 0) {
								for (int i = 0; i < ja_banner.length(); i++) {

									JSONObject jo = ja_banner
											.getJSONObject(i);
									String strType = JsonUtil.getString(
											jo, "type");
									// Entries of any other type are skipped entirely.
									if (strType.equals("top")) {
										JSONArray ja_items = (JSONArray) jo
												.get("datas");
										for (int index = 0; index < ja_items
												.length(); index++) {
											JSONObject jo_item = ja_items
													.getJSONObject(index);
											String title = JsonUtil
													.getString(jo_item,
															"title");
											String strLinkUrl = JsonUtil
													.getString(
															jo_item,
															"click_url");
											String strImage = JsonUtil
													.getString(
															jo_item,
															"image");
											BannerItem item = new BannerItem(
													title, strLinkUrl,
													strImage);
											bannerItems.add(item);
										}
									}

								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// failed

					}
				}

				setupBanner();
			}
		});
	}

	/**
	 * Builds the image list in bannerItems order, so list position matches item position for
	 * clicks. The banner advances every 3000 ms with auto-play on. start is called after all
	 * settings are applied.
	 */
	private void setupBanner() {

		Banner banner = (Banner) mRootView.findViewById(R.id.banner);
		banner.setImageLoader(new BannerImageLoader());
		ArrayList<String> list = new ArrayList<>();
		if (bannerItems != null && bannerItems.size() > 0) {
			for (int i = 0; i < bannerItems.size(); i++) {
				BannerItem item = bannerItems.get(i);
				list.add(item.imageUrl);
			}
		}

		banner.setImages(list);
		banner.setBannerStyle(1);

		banner.setIndicatorGravity(6);
		banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);

		banner.setDelayTime(3000);

		banner.isAutoPlay(true);
		banner.setOnBannerListener(this);

		banner.start();
	}

	@Override
	public void OnBannerClick(int position) {
		// The position is used as an index into bannerItems, relying on the image list in
		// setupBanner keeping the same order.
		BannerItem item = bannerItems.get(position);

		String url = item.clickUrl;
		// An empty click address is ignored. Any other address goes to CommonUtils.openUrl with
		// the activity and this fragment.
		if (url.length() > 0) {
			CommonUtils.openUrl(getActivity(), this, url);
		}
	}

	@Override
	public void onClick(View view) {
		// Tabs one to four share one endpoint and differ only by the type parameter. Tab five
		// calls a separate endpoint with no parameter.
		switch (view.getId()) {
		case R.id.ll_firstOneTab:
			joinJiyouQqGroup("jiyou");
			break;
		case R.id.ll_firstTwoTab:
			joinJiyouQqGroup("swap");
			break;
		case R.id.ll_firstThreeTab:
			joinJiyouQqGroup("huishou");
			break;
		case R.id.ll_firstFourTab:
			joinJiyouQqGroup("gujia");
			break;
		case R.id.ll_firstFiveTab:
			joinPifaQqGroup();
			break;
		}
	}

	/**
	 * On success the server's msg_content is shown in a ConfirmPopup anchored on mRootView.
	 * Confirming opens qq_url through openMqqLink. On failure a toast shows the message from
	 * ApiRequest.getMessage, or fixed fallback text.
	 */
	private void joinPifaQqGroup() {
		String url = String.format("%s/appqq/get_pifa_qq_group",
				ApiRequest.apiHost);
		new ApiRequest(url, 0).get(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					final String qq_group = JsonUtil.getString(
							jo_result, "qq_group");
					final String msg_title = JsonUtil.getString(
							jo_result, "msg_title");
					final String msg_content = JsonUtil.getString(
							jo_result, "msg_content");
					final String qq_url = JsonUtil.getString(jo_result,
							"qq_url");

					// Alert

					ConfirmPopup mConfirmPopup = new ConfirmPopup(
							getActivity(), msg_content,
							new ConfirmPopup.ConfirmListener() {
								@Override
								public void onConfirm() {
									openMqqLink(qq_url);
								}

								@Override
								public void onCancel() {

								}
							});
					mConfirmPopup.show(mRootView);

				} else {
					// failed
					String message = ApiRequest.getMessage(jo_result, url,
							"未知错误");
					ToastUtil.show(getActivity(), message);
				}
			}
		});
	}

	/**
	 * Sends strType as the "type" query parameter. The success and failure handling matches
	 * joinPifaQqGroup.
	 */
	private void joinJiyouQqGroup(String strType) {
		String url = String.format("%s/appqq/get_jiyou_qq_group",
				ApiRequest.apiHost);
		ApiRequest req = new ApiRequest(url, 0);
		// The parameter must be added before get is called so it goes out with the request.
		req.addParam("type", strType);

		req.get(new ApiCallback() {
			@Override
			public boolean isEnabled() {
				return isViewCreated();
			}

			@Override
			public void onResult(Object tag, String url,
					JSONObject jo_result, boolean success) {
				if (success == true) {
					final String qq_group = JsonUtil.getString(
							jo_result, "qq_group");
					final String msg_title = JsonUtil.getString(
							jo_result, "msg_title");
					final String msg_content = JsonUtil.getString(
							jo_result, "msg_content");
					final String qq_url = JsonUtil.getString(jo_result,
							"qq_url");

					// Alert

					ConfirmPopup mConfirmPopup = new ConfirmPopup(
							getActivity(), msg_content,
							new ConfirmPopup.ConfirmListener() {
								@Override
								public void onConfirm() {
									openMqqLink(qq_url);
								}

								@Override
								public void onCancel() {

								}
							});
					mConfirmPopup.show(mRootView);

				} else {
					// failed
					String message = ApiRequest.getMessage(jo_result, url,
							"未知错误");
					ToastUtil.show(getActivity(), message);
				}
			}
		});
	}

	// opens the QQ group join page; returns false if no app can handle it
	public boolean openMqqLink(String key) {
		final Intent intent = new Intent();
		// The key is appended to a fixed link prefix as is, with no escaping. Callers pass the
		// qq_url value from the server response.
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com"
						+ "%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		boolean ret = false;
		// Any exception from startActivity, such as no installed app handling the link, is
		// swallowed and false is returned.
		try {
			startActivity(intent);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Every fragment event, whatever its value, reapplies the title bar settings.
	 */
	@Override
	public void onFragmentEvent(int event) {
		setupTitleBar();
	}

	/**
	 * Creates a TitleBar for the current activity with an empty title, hidden backgrounds and
	 * hidden left icon and right part. It runs once in createContentView and again on each
	 * fragment event.
	 */
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("");
		titleBar.hideBackgrounds();
		titleBar.setLeftIconVisible(false);
		titleBar.setRightVisible(false);
	}

}
