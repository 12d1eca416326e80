/*
 * Shows a stamp's text details and thumbnail, with the same add and cancel attention buttons in
 * its title bar as the banner page. The stamp id, title and attention state come from the
 * three-argument constructor or, after recreation, from the saved-state bundle. createContentView
 * runs setupTitleBar, then bindViews, then loadDetail. That order matters because the GET callback
 * writes straight into the views that bindViews looked up. The add request goes to the stamp
 * attention path and the cancel request to the attention cancel path; both only toast the result.
 */
package com.telralor.stamp.ui.attention;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.util.ImageHelper;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.ui.bean.StampDetailInfo;

import org.json.JSONObject;

public class AttentionDetailInfoFragment extends FragmentRoot {
    private String stampId = "";
    private String title = "";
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

    private ImageView thumbnailView;

    /**
     * Made visible once the detail request returns, whether it succeeded or not.
     */
    private LinearLayout attentionLayout;

    private View rootView;

    private int attentionState;

    public AttentionDetailInfoFragment() {
    }

    /**
     * The only constructor that sets the stamp. The empty one keeps the field defaults until
     * onCreate restores the values from a saved bundle.
     */
    public AttentionDetailInfoFragment(String key, String title, int state) {
        stampId = key;
        this.title = title;
        attentionState = state;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // These keys mirror onSaveInstanceState. A missing id restores as null, which makes
            // createContentView skip loadDetail.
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
        rootView = inflater.inflate(R.layout.fragment_attention_detail_info, container, false);

        setupTitleBar(title, stampId);
        // Must run before loadDetail, because the result callback writes into these view fields.
        bindViews();

        if (stampId != null) {
            loadDetail();
        }

        return rootView;
    }

    /**
     * Looks up every view once per content view. The fields are replaced each time a new view is
     * created, so they always point at the current layout.
     */
    private void bindViews() {
        attentionLayout = (LinearLayout) rootView.findViewById(R.id.ll_attentionView);
        thumbnailView = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        valuationPriceView = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        faceValueView = (TextView) rootView.findViewById(R.id.tv_faceValue);
        publishNumView = (TextView) rootView.findViewById(R.id.tv_publishNum);
        printManufactureView = (TextView) rootView.findViewById(R.id.tv_printManufacture);
        designerView = (TextView) rootView.findViewById(R.id.tv_designer);
        specificationView = (TextView) rootView.findViewById(R.id.tv_specification);
        versionsView = (TextView) rootView.findViewById(R.id.tv_versions);
        toothHoleView = (TextView) rootView.findViewById(R.id.tv_toothHole);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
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
                // On failure none of the texts or the thumbnail change, so the views keep whatever
                // the layout shows.
                if (successful) {
                    StampDetailInfo detailInfo = new StampDetailInfo();
                    detailInfo.parseStampDetailInfo(json);

                    // The parsed thumbnail URL is passed to the same image helper and flag that
                    // the banner page's loader uses.
                    ImageHelper.displayImage2(detailInfo.thumbnail, thumbnailView, true);

                    titleView.setText(detailInfo.title);
                    dateView.setText(detailInfo.publish_date);
                    //估价显示为暂无
                    valuationPriceView.setText("暂无");
                    publishNumView.setText(detailInfo.qty);
                    printManufactureView.setText(detailInfo.printery);
                    designerView.setText(detailInfo.designer);
                    specificationView.setText(detailInfo.specification);
                    versionsView.setText(detailInfo.versions);
                    toothHoleView.setText(detailInfo.tooth_hole);
                    contentView.setText(detailInfo.content);
                }
                // Runs on both outcomes, so the section is shown even when the request fails.
                attentionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupTitleBar(String title, final String id) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);

        // A value of 100 shows the add button with a type menu; every other value, including the
        // -1 for a missing extra, shows the cancel button.
        if (attentionState == 100) {
            titleBar.setRightButton("添加关注", new View.OnClickListener() {
                public void onClick(View v) {

                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.attention, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Menu items attention1 to attention4 send types 1 to 4. Any
                                    // other item id sends no request.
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
     * Posts the sid, the stamp id and the type to the stamp attention path. The type goes as its
     * decimal string; for example, 4 becomes "4". It then toasts the text from
     * ApiRequest.getMessage, with a success or error text as its third argument.
     */
    private void addAttention(String id, int type) {
        String url = String.format("%s/stamp/attention", ApiRequest.apiHost);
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
     * Sends the same fields as addAttention but with an empty type, to the attention cancel path,
     * and toasts the result the same way.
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
