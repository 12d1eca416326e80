/*
 * Submits a simulated purchase of a stamp that is already known. The stamp comes from a
 * SimulationDetailFragment.StampGroupInfo given through setDetailData, and the group from
 * setGroupId. detailData must be set before the view is created, since initViews reads it right
 * away. Only the quantity is entered here. The commission and tax fields are turned into totals
 * for per-mille or per-item yuan units, and submitBuy sends them to the buy endpoint, finishing
 * the activity on success or toasting the server's message.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.SuperAutoComplete;
import com.telralor.stamp.util.TextFormat;

import org.json.JSONObject;

public class DesignateBuyFragment extends FragmentRoot {

    private View rootView;
    private EditText quantityInput;
    /**
     * Unit strings the confirm handler compares against; ‰ is selected first.
     */
    private String[] units = new String[]{"‰", "人民币"};
    private SuperAutoComplete commissionSelect;
    private SuperAutoComplete taxSelect;
    private EditText brokerageInput;
    private EditText taxInput;

    // 之前传过来的 groupId
    private String groupId;

    // 模拟的数据
    private SimulationDetailFragment.StampGroupInfo detailData;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_designate_buy, container, false);

        initToolbar();
        initViews();
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 邮票编号的TextView
        TextView stampIdView = rootView.findViewById(R.id.tv_stampID);
        // 邮票标题
        TextView titleView = rootView.findViewById(R.id.tv_detailTitle);
        // 邮票价格
        TextView priceView = rootView.findViewById(R.id.tv_detailPrice);
        // 邮票数量
        quantityInput = rootView.findViewById(R.id.et_inputPreNum);

        // detailData must be non-null here. The price is display-only on this screen.
        stampIdView.setText(detailData.stampId);
        titleView.setText(detailData.name);
        priceView.setText(detailData.price);


        commissionSelect = rootView.findViewById(R.id.super_saleyongjin);
        taxSelect = rootView.findViewById(R.id.super_saleshuilv);

        brokerageInput = rootView.findViewById(R.id.edt_yingkui_write_brokerage);
        taxInput = rootView.findViewById(R.id.edt_yingkui_write_tax);


        commissionSelect.removeKeyListener();
        taxSelect.removeKeyListener();

        commissionSelect.setItemArrays(units, null);
        taxSelect.setItemArrays(units, null);

        commissionSelect.selectItem(0);
        taxSelect.selectItem(0);

        // 确认买入
        View confirmBuy = rootView.findViewById(R.id.tv_confirmBuy);
        confirmBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty quantity is required; blank fee rates are still handed to
                // TextFormat.parseFloat.
                if (isQuantityValid()) {
                    // 买入的枚数
                    String preNum = quantityInput.getText().toString();

                    // 佣金、税费的单位
                    String commission = commissionSelect.getText().toString();
                    String tax = taxSelect.getText().toString();

                    String brokerage = brokerageInput.getText().toString();
                    String commissionPrice = null;

                    // Per-mille fee is price × rate × quantity ÷ 1000. For example, price 30, rate
                    // 2 and quantity 5 give 300 ÷ 1000 = "0.30".
                    if (commission.equals("‰")) {
                        float allPrice = TextFormat.parseFloat(detailData.price) * TextFormat.parseFloat(brokerage);

                        float allPrice1 = allPrice * TextFormat.parseFloat(preNum);

                        allPrice1 = (float) ((double) allPrice1 / 1000.00);

                        commissionPrice = String.format("%.2f", allPrice1);
                    } else if (commission.equals("人民币")) {
                        // 人民币
                        float commissionP = TextFormat.parseFloat(brokerage) * TextFormat.parseFloat(preNum);
                        // Yuan fee is the per-item amount × quantity; for example, 1.5 × 4 =
                        // "6.00".
                        commissionPrice = String.format("%.2f", commissionP);
                    }

                    // Left null when the tax unit text matches neither option, and sent that way.
                    String taxM = null;

                    if (tax.equals("‰")) {

                        float allPrice = TextFormat.parseFloat(detailData.price) * TextFormat.parseFloat(taxInput.getText().toString());

                        float allPrice1 = allPrice * TextFormat.parseFloat(preNum);

                        allPrice1 = (float) ((double) allPrice1 / 1000.00);

                        taxM = String.format("%.2f", allPrice1);
                    } else if (tax.equals("人民币")) {
                        // 人民币
                        float taxT = TextFormat.parseFloat(taxInput.getText().toString()) * TextFormat.parseFloat(preNum);
                        taxM = String.format("%.2f", taxT);
                    }

                    submitBuy(preNum, commissionPrice, taxM);
                }
            }
        });
    }

    /**
     * 提交 买入数据 到服务器
     */
    private void submitBuy(String qty, String brokerage, String tax) {
        String url = String.format("%s/Simulate/buy", ApiRequest.apiHost);
        ApiRequest httpReq = new ApiRequest(url, 1);

        httpReq.addParam("group_id", groupId);
        // The unit price is always detailData.price, since this screen has no price input.
        httpReq.addParam("price", detailData.price);
        httpReq.addParam("qty", qty);
        httpReq.addParam("name", detailData.name);
        httpReq.addParam("stamp_id", detailData.stampId);
        httpReq.addParam("brokerage", brokerage);
        httpReq.addParam("tax", tax);

        httpReq.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object obj, String url, JSONObject json, boolean result) {
                if (result) {
                    getActivity().finish();
                } else {
                    String msg = ApiRequest.getMessage(json, url, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    /**
     * 判断 数量是否已输入
     */
    private boolean isQuantityValid() {

        if (quantityInput.getText().toString().length() == 0) {
            ToastUtil.show(getContext(), "请输入数量");
            return false;
        }

        return true;
    }

    /**
     * 初始化 标题栏
     */
    private void initToolbar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("模拟买入");
        titleBar.setLeftButton(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling rather than finishing the activity
                // outright.
                DesignateBuyFragment.this.getActivity().onBackPressed();
            }
        });
        titleBar.showRightButton(false);
    }

    @Override
    public void onFragmentEvent(int cmdID) {
        // Any fragment event rebuilds the title bar, whatever the cmdID.
        initToolbar();
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDetailData(SimulationDetailFragment.StampGroupInfo detailData) {
        this.detailData = detailData;
    }
}
