/*
 * Shows a stamp's images in an auto-playing banner and lets the user add or cancel attention for
 * the stamp from the title bar. The stamp id, title and attention state arrive through the
 * three-argument constructor and survive recreation through the saved-state bundle.
 * createContentView builds the title bar and then fetches the detail with a GET request. The
 * callback stores the image list in imageInfos, and setupBanner and OnBannerClick both read that
 * list, so banner positions and preview positions line up by index. The add and cancel requests
 * only show a toast with the result; they leave the title bar as it is.
 */
package com.telralor.stamp.ui.attention;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.StampDetailInfo;
import com.telralor.stamp.ui.component.SelectionHelper;
import com.telralor.stamp.util.ImageHelper;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.Transformer;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttentionDetailFragment extends FragmentRoot implements OnBannerListener {
    private String stampId = "";
    private String title = "";

    /**
     * Null until a detail response succeeds; a failed request leaves it null, or keeps the list
     * from an earlier success.
     */
    private ArrayList<StampDetailInfo.ImageInfoData> imageInfos = null;
    /**
     * Reused for every preview. OnBannerClick clears it first, so URLs from earlier clicks do not
     * pile up.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private View rootView;

    private int attentionState;

    public AttentionDetailFragment() {
    }

    /**
     * Only this constructor sets the stamp; a fragment rebuilt through the empty one gets them
     * back from its saved state.
     */
    public AttentionDetailFragment(String key, String title, int state) {
        stampId = key;
        this.title = title;
        attentionState = state;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. A bundle without them
            // restores a null id, and createContentView then skips the detail request.
            stampId = savedInstanceState.getString("stamp_id");
            title = savedInstanceState.getString("title");
            attentionState = savedInstanceState.getInt("attention_state");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stamp_id", stampId);
        outState.putString("title", title);
        outState.putInt("attention_state", attentionState);
    }

    @Override
    public void onFragmentEvent(int event) {

    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attention_detail, container, false);

        // The title bar is built before the request is sent, so its buttons appear even if the
        // detail never loads.
        setupTitleBar(title, stampId);

        if (stampId != null) {
            loadDetail();
        }

        return rootView;
    }

    private void loadDetail() {
        String url = String.format("%s/stamp/get_stamp_detail", ApiRequest.apiHost);
        ApiRequest apiParam = new ApiRequest(url, 0);
        apiParam.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        apiParam.addParam("stamp_id", this.stampId);
        apiParam.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Answers with isViewCreated(), so the callback reports itself enabled only while
                // this fragment has a view.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String tip, JSONObject json, boolean successful) {
                if (successful) {
                    StampDetailInfo detailInfo = new StampDetailInfo();
                    detailInfo.parseStampDetailInfo(json);
                    imageInfos = detailInfo.mImagesInfoDataLists;
                }
                // Runs on failure too. If imageInfos is still null, the banner starts with empty
                // image and title lists.
                setupBanner();
            }
        });
    }

    /**
     * Rebuilds the banner from imageInfos on each call. Images and titles are filled in the same
     * loop, so entry i of each list belongs to the same picture.
     */
    private void setupBanner() {
        Banner banner = (Banner) rootView.findViewById(R.id.banner);

        banner.setImageLoader(new BannerImageLoader());

        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        if (this.imageInfos != null) {
            for (int i = 0; i < this.imageInfos.size(); i++) {
                StampDetailInfo.ImageInfoData info = imageInfos.get(i);
                String url = info.url;
                String imageTitle = info.imageTitle;
                String imageFares = info.imageFares;

                images.add(url);
                // The caption joins the image title and fare with one space; for example, title A
                // and fare 8 give "A 8".
                titles.add(imageTitle + " " + imageFares);
            }
        }

        banner.setImages(images);
        banner.setBannerTitles(titles);

        //设置banner样式
        banner.setBannerStyle(3);
        //设置指示器位置
        banner.setIndicatorGravity(7);
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置轮播时间
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        // Clicks come back to OnBannerClick with the index of the clicked picture.
        banner.setOnBannerListener(this);
        //banner设置方法全部调用完毕时最后调用
        banner.start();

    }

    @Override
    public void OnBannerClick(int position) {
        imageUrls.clear();

        // Does nothing when the detail has not loaded or holds no images. Otherwise the preview
        // opens at the clicked position, which indexes the same list the banner was built from, so
        // the preview starts on the picture that was tapped.
        if (this.imageInfos != null && this.imageInfos.size() > 0) {

            for (int i = 0; i < this.imageInfos.size(); i++) {
                StampDetailInfo.ImageInfoData info = (StampDetailInfo.ImageInfoData) imageInfos.get(i);
                imageUrls.add(info.url);
            }

            SelectionHelper.previewImageList(this, imageUrls, position, true);
        }
    }

    /**
     * 加载网络图片的类
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            // The banner passes back entries of the images list built in setupBanner, so path is
            // one of those String URLs and the cast holds.
            ImageHelper.displayImage2((String) path, imageView, true);
        }
    }

    /**
     * attentionState picks the right-hand button. A value of 100 shows the add button with a type
     * menu; any other value, including the -1 the host uses for a missing extra, shows the cancel
     * button. id is the stamp id captured when the bar is built, so later clicks use that value.
     */
    private void setupTitleBar(String title, final String id) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);

        if (attentionState == 100) {
            titleBar.setRightButton("添加关注", new View.OnClickListener() {
                public void onClick(View v) {

                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.attention, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The four menu items map to types 1 to 4. Any other item id
                                    // sends no request.
                                    switch (item.getItemId()) {
                                        case R.id.attention1:
                                            addAttention(id, 1);
                                            break;
                                        case R.id.attention2:
                                            addAttention(id, 2);
                                            break;
                                        case R.id.attention3:
                                            addAttention(id, 3);
                                            break;
                                        case R.id.attention4:
                                            addAttention(id, 4);
                                            break;
                                        default:
                                            break;
                                    }
                                    return false;
                                }
                            });

                    popupMenu.show();
                }
            });
        } else {
            titleBar.setRightButton("取消关注", new View.OnClickListener() {
                public void onClick(View v) {
                    cancelAttention(id);
                }
            });
        }


    }

    /**
     * Posts the session sid, the stamp id and the chosen type to the attention add path. The type
     * goes as its decimal string; for example, type 2 is sent as "2". The toast shows what
     * ApiRequest.getMessage returns for the response, with a success text or a generic error text
     * as its third argument.
     */
    private void addAttention(String id, int type) {
        String url = String.format("%s/attention/add_attention", ApiRequest.apiHost);
        ApiRequest apiParam = new ApiRequest(url, 1);
        apiParam.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        //邮票ID
        apiParam.addParam("stamp_id", id);
        //关注类型
        apiParam.addParam("type", type + "");
        apiParam.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String tip, JSONObject json, boolean successful) {
                if (successful) {
                    String message = ApiRequest.getMessage(json, tip, "添加成功");
                    ToastUtil.show(getActivity(), message);
                } else {
                    String message = ApiRequest.getMessage(json, tip, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }

    /**
     * Sends the cancel request with an empty type, since cancelling takes no category.
     */
    private void cancelAttention(String id) {
        String url = String.format("%s/attention/cancel_attention", ApiRequest.apiHost);
        ApiRequest apiParam = new ApiRequest(url, 1);
        apiParam.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
        //邮票ID
        apiParam.addParam("stamp_id", id);
        //关注类型
        apiParam.addParam("type", "");
        apiParam.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            // Same toast pattern as addAttention, with a cancel-success text passed on success.
            @Override
            public void onResult(Object tag, String tip, JSONObject json, boolean successful) {
                if (successful) {
                    String message = ApiRequest.getMessage(json, tip, "取消成功");
                    ToastUtil.show(getActivity(), message);
                } else {
                    String message = ApiRequest.getMessage(json, tip, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }


}
