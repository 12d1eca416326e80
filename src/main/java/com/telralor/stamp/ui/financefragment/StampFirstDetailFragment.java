/*
 * Shows one stamp's details: it reads the stamp id from the hosting activity's intent, requests
 * the detail record, fills the text views, and builds an image carousel from the returned images.
 * createContentView calls bindViews before loadDetail so the response callback has views to write
 * into. That callback stores detailInfo and imageInfoList, which setupBanner and OnBannerClick
 * then read. A title-bar button opens a popup menu whose four entries each post a follow request
 * with a type from 1 to 4, and the server's message is shown as a toast.
 */
package com.telralor.stamp.ui.financefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.StampDetailInfo;
import com.telralor.stamp.ui.component.SelectionHelper;
import com.telralor.stamp.util.ImageHelper;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 邮票详情
 */

public class StampFirstDetailFragment extends FragmentRoot implements com.youth.banner.listener.OnBannerListener {
    private View rootView;
    private Banner banner;
    private TextView titleView;
    private TextView dateView;
    private TextView valuationPriceView;
    private TextView faceValueView;
    private TextView publishNumView;
    private TextView printManufactureView;
    private TextView designerView;
    private TextView specificationView;
    private TextView versionsView;
    private TextView toothHoleView;
    private TextView contentView;


    /**
     * Set from the parsed detail on a successful response with a body and null until then, which
     * stops the carousel from being built and makes banner clicks do nothing.
     */
    private ArrayList<StampDetailInfo.ImageInfoData> imageInfoList = null;
    /**
     * Reused buffer of image URLs handed to the preview; it is cleared on each banner click so
     * URLs from an earlier click are not repeated.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private StampDetailInfo detailInfo;
    /**
     * Intent extra name under which callers put the stamp id; StampRankingFragment uses it when it
     * opens this screen.
     */
    public static String EXTRA_KEY = "StampFirstDetailFragment_Key";
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stamp_first_detail, container, false);
        // The id comes from the activity's intent rather than fragment arguments, so this fragment
        // depends on being hosted by an activity started with EXTRA_KEY.
        String  stampId = getActivity().getIntent().getStringExtra(EXTRA_KEY);
        // Views are bound before any request starts so the callback finds them assigned; when the
        // extra is absent, no title bar is set up and nothing is requested, leaving the layout's
        // default contents.
        bindViews();
        if (stampId != null) {
            setupTitleBar(stampId);
            loadDetail(stampId);
        }
        return rootView;
    }

    /**
     * stampId is final so the anonymous listeners can capture it for the follow requests made
     * later from the popup menu.
     */
    private void setupTitleBar(final String stampId) {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("邮票详情");
        title.showBackButton();
        title.setRightVisible(true);
        title.setRightButton("关注", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenuInflater().inflate(R.menu.attention, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each of the four menu entries maps to a follow type from 1 to 4, sent as
                        // the "type" parameter of addAttention; any other item id does nothing.
                        switch (menuItem.getItemId()) {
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
                        // Returning false reports the click as not consumed, but the follow
                        // request has already been started by then.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    private void bindViews() {
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        dateView = (TextView)rootView.findViewById(R.id.tv_date);
        valuationPriceView = (TextView)rootView.findViewById(R.id.tv_valuationPrice);
        faceValueView = (TextView)rootView.findViewById(R.id.tv_faceValue);
        publishNumView = (TextView)rootView.findViewById(R.id.tv_publishNum);
        printManufactureView = (TextView)rootView.findViewById(R.id.tv_printManufacture);
        designerView = (TextView)rootView.findViewById(R.id.tv_designer);
        specificationView = (TextView)rootView.findViewById(R.id.tv_specification);
        versionsView = (TextView)rootView.findViewById(R.id.tv_versions);
        toothHoleView = (TextView)rootView.findViewById(R.id.tv_toothHole);
        contentView = (TextView)rootView.findViewById(R.id.tv_content);
    }

    /**
     * GETs the detail endpoint with the session's sid and the stamp id; the constructor's second
     * argument is 0 here and 1 for the follow post.
     */
    private void loadDetail(String stampId){
        String url = String.format("%s/stamp/get_stamp_detail", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSid());
        request.addParam("stamp_id", stampId);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Delivery depends on isViewCreated, so a response arriving after the view is torn
                // down does not touch the text views or the banner.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String actionType, JSONObject jsonResult, boolean isSuccessful) {
                if (isSuccessful){
                    // detailInfo and imageInfoList are only set when the body is present;
                    // otherwise the setText calls below read the detailInfo from any earlier load,
                    // and are skipped when there has been none.
                    if (jsonResult != null && jsonResult != JSONObject.NULL){
                        detailInfo = new StampDetailInfo();
                        detailInfo.parseStampDetailInfo(jsonResult);
                        imageInfoList = detailInfo.mImagesInfoDataLists;
                    }
                    // Returning here also skips the banner setup below, so a first load with no
                    // body leaves the screen empty.
                    if (detailInfo == null) {
                        return;
                    }
                    titleView.setText(detailInfo.title);
                    dateView.setText(detailInfo.publish_date);
                    valuationPriceView.setText(detailInfo.stamp_price);
                    faceValueView.setText(detailInfo.fares_amount);
                    publishNumView.setText(detailInfo.qty);
                    printManufactureView.setText(detailInfo.printery);
                    designerView.setText(detailInfo.designer);
                    specificationView.setText(detailInfo.specification);
                    versionsView.setText(detailInfo.versions);
                    toothHoleView.setText(detailInfo.tooth_hole);
                    contentView.setText(detailInfo.content);
                }
                // This is reached for failed responses too, so an image list kept from an earlier
                // successful load rebuilds the carousel; each call reconfigures the same banner
                // view and starts it again.
                if (imageInfoList != null){
                    setupBanner();
                }
            }
        });
    }

    /**
     * Builds parallel lists, one image URL and one caption per entry, with the caption joined as
     * "title fares"; for example imageTitle "Plum" and imageFares "1.20" give "Plum 1.20", and a
     * null field shows as "null" through string concatenation.
     */
    private void setupBanner(){
        banner = (Banner) rootView.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        ArrayList<String> images = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        if (imageInfoList != null){
            for (int i = 0; i < imageInfoList.size(); i++){
                StampDetailInfo.ImageInfoData  info = imageInfoList.get(i);
                String url = info.url;
                String imageTitle = info.imageTitle;
                String imageFares = info.imageFares;
                images.add(url);
                titles.add(imageTitle +" " +imageFares);
            }
        }
        banner.setImages(images);
        banner.setBannerTitles(titles);
        banner.setBannerStyle(3);
        banner.setIndicatorGravity(7);
        banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        // Slides advance every 3000 ms while autoplay is on.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setOnBannerListener(this);
        // All settings are applied before start(), which is the call that shows the images and
        // titles set above.
        banner.start();
    }

    @Override
    public void OnBannerClick(int position) {
        // The URL list is rebuilt from imageInfoList on every click, so its order matches the
        // carousel and position indexes it directly.
        imageUrls.clear();
        if (imageInfoList != null && imageInfoList.size() > 0){
            for (int i = 0; i < imageInfoList.size(); i++) {
                StampDetailInfo.ImageInfoData info = imageInfoList.get(i);
                imageUrls.add(info.url);
            }
            // position is the carousel index and is passed through as the image the preview opens
            // at; with an empty or null image list, nothing happens.
            SelectionHelper.previewImageList(StampFirstDetailFragment.this, imageUrls, position, true);
        }
    }

    /**
     * Lets the carousel library load each path through ImageHelper; the String cast holds because
     * setupBanner only passes String URLs.
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage2((String) path, imageView, true);
        }
    }

    /**
     * POSTs a follow request for the stamp; type is sent as a decimal string, so 3 becomes "3".
     */
    private void addAttention(String stampId, int type){
        String url = String.format("%s/attention/add_attention", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSid());
        request.addParam("stamp_id", stampId);
        request.addParam("type", "" + type);
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String actionType, JSONObject jsonResult, boolean isSuccessful) {
                if (isSuccessful){
                    // getMessage takes the text from the response, falling back to the given
                    // default, which is the success text here and the unknown-error text below.
                    String msg = ApiRequest.getMessage(jsonResult, actionType, "添加成功");
                    ToastUtil.show(getActivity(), msg);
                }else {
                    String msg = ApiRequest.getMessage(jsonResult, actionType, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Fragment events are ignored by this screen.
     */
    @Override
    public void onFragmentEvent(int fragmentAction) {

    }
}
