/*
 * Shows one souvenir's details. The number stored under extraKey in the host activity's intent
 * drives a GET to souvenir/get_souvenir_detail, and the parsed reply fills five text views and
 * keeps its image list. That list is shared by setupBanner, which builds an auto-playing carousel
 * from it, and OnBannerClick, which opens the same URLs in a full-image preview at the tapped
 * position.
 */
package com.telralor.stamp.ui.financefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.SouvenirDetailInfo;
import com.telralor.stamp.ui.component.SelectionHelper;
import com.telralor.stamp.util.ImageHelper;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 纪念币详情
 */

public class SouvenirDetailFragment extends FragmentRoot implements com.youth.banner.listener.OnBannerListener {

    /**
     * Intent extra name that callers put the souvenir number under; it is read from the activity's
     * intent, not from fragment arguments.
     */
    public static String extraKey = "SouvenirDetailFragment_Key";

    private View rootView;
    private Banner bannerView;
    private TextView titleView,valuationPriceView,faceValueView,dateView,contentView;
    /**
     * Set from each parsed reply; it stays null until a non-null reply arrives, which keeps both
     * the carousel and the preview inactive.
     */
    private ArrayList<SouvenirDetailInfo.ImageInfoData> imageInfoList = null;
    /**
     * Rebuilt on every carousel tap from imageInfoList, so it always mirrors the latest reply.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_souvenir_detail, container, false);
        String sv_no = getActivity().getIntent().getStringExtra(extraKey);
        setupTitleBar();
        bindViews();
        // With no number in the intent, no request is made and the bound views stay as inflated.
        if (sv_no != null) {
            loadSouvenirDetail(sv_no);
        }
        return rootView;
    }

    private void bindViews(){
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        valuationPriceView = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        faceValueView = (TextView) rootView.findViewById(R.id.tv_faceValue);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
    }


    private void loadSouvenirDetail(String sv_no) {
        String strUrl = String.format("%s/souvenir/get_souvenir_detail",
                ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(strUrl, 0);
        // sid is the signed-in user's id from ServiceLocator, sent alongside the souvenir number.
        request.addParam("sid", ServiceLocator.getInstance().getUser().getUserId());
        request.addParam("svno", sv_no);

        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return SouvenirDetailFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean succeed) {
                if (succeed) {
                    // JSONObject.NULL is checked as well as null, since a JSON null is a sentinel
                    // object rather than a Java null.
                    if (response != null && response != JSONObject.NULL) {
                        SouvenirDetailInfo info = new SouvenirDetailInfo();
                        info.parseSouvenirDetailInfo(response);
                        imageInfoList = info.mImagesInfoDataLists;
                        titleView.setText(info.title);
                        valuationPriceView.setText(info.souvenir_price);
                        faceValueView.setText(info.fares_amount);
                        dateView.setText(info.publish_date);
                        contentView.setText(info.content);
                    }
                    // This check sits outside the response check, so a reply with no body still
                    // rebuilds the carousel if an earlier reply left imageInfoList set.
                    if (imageInfoList != null) {
                        setupBanner();
                    }
                }
            }
        });
    }



    @Override
    public void onFragmentEvent(int eventID) {

    }

    /**
     * Looks up the banner on each call and fills parallel image and title lists from
     * imageInfoList, so title i belongs to image i.
     */
    private void setupBanner() {
        //设置Banner
        bannerView = (Banner) rootView.findViewById(R.id.banner);
        bannerView.setImageLoader(new BannerImageLoader());
        //设置图片集合
        List images = new ArrayList();
        List titles = new ArrayList();
        if (imageInfoList != null) {
            for (int i = 0; i < imageInfoList.size(); i++) {
                SouvenirDetailInfo.ImageInfoData image = imageInfoList.get(i);
                String url = image.url;
                String imageTitle = image.imageTitle;
                images.add(url);
                titles.add(imageTitle);
            }
        }
        bannerView.setImages(images); //图片
        bannerView.setBannerTitles(titles); //标题
        bannerView.setBannerStyle(3);
        bannerView.setIndicatorGravity(7);
        bannerView.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        bannerView.setDelayTime(3000);//设置轮播时间
        bannerView.isAutoPlay(true);//设置是否自动轮播
        bannerView.setOnBannerListener(SouvenirDetailFragment.this);//设置点击监听
        bannerView.start();//banner设置方法全部调用完毕时最后调用
    }

    /**
     * position is the carousel index; it matches imageInfoList because setupBanner added images in
     * list order, so the preview opens on the tapped image.
     */
    @Override
    public void OnBannerClick(int position) {
        imageUrls.clear();
        // An empty or missing image list opens no preview.
        if (imageInfoList != null && imageInfoList.size() > 0) {
            for (int i = 0; i < imageInfoList.size(); i++) {
                SouvenirDetailInfo.ImageInfoData image = imageInfoList.get(i);
                imageUrls.add(image.url);
            }
            SelectionHelper.previewImageList(this, this.imageUrls, position, true);
        }
    }

    /**
     * The TitleBar is configured and not stored; it shows a fixed title and a back button, with
     * the right button hidden.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("详情");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    /**
     * Bridges the carousel to ImageHelper; each path is an entry of the images list, which
     * setupBanner fills with URL strings, so the cast holds.
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage2((String)path, imageView, true);
        }
    }
}
