/*
 * A sell order form for one stamp group in the simulation. It shows the stamp's id, name and price
 * and reads a quantity, a brokerage value and a tax value, each with a unit picker of per-mille or
 * yuan. On confirm it turns each value into an amount and sends it with the group and stamp fields
 * to the Simulate/sale endpoint. On success it closes the host activity; otherwise it shows the
 * server's message. setGroupId and setStampDetail must be called before the view is created,
 * because initViews reads stampDetail at once and submitSale reads both.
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
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.util.TextFormat;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.ui.component.SuperAutoComplete;

import org.json.JSONObject;

public class DesignateSellFragment extends FragmentRoot {

    private View rootView;

    private String groupId;
    /**
     * Set from outside through setStampDetail. Its price, name and stampId are both shown and
     * sent.
     */
    private SimulationDetailFragment.StampGroupInfo stampDetail;

    private SuperAutoComplete brokerageInput, taxRateInput;

    private EditText brokerageEdit, taxEdit,quantityEdit;

    /**
     * Index 0 is the per-mille sign and index 1 is yuan. The confirm handler compares the picker's
     * text with these entries, so a change here changes which formula applies.
     */
    private String[] unitOptions = {"\u2030", "人民币"};

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_designate_sell, container, false);
        initToolbar();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView tvOrderNumber = (TextView)rootView.findViewById(R.id.tv_stampID);
        TextView tvSubjectName = (TextView)rootView.findViewById(R.id.tv_detailTitle);
        TextView tvPrice = (TextView)rootView.findViewById(R.id.tv_detailPrice);

        quantityEdit = (EditText)rootView.findViewById(R.id.et_inputPreNum);

        tvOrderNumber.setText(stampDetail.stampId);
        tvSubjectName.setText(stampDetail.name);
        tvPrice.setText(stampDetail.price);

        brokerageInput = (SuperAutoComplete) rootView.findViewById(R.id.super_saleyongjin);
        taxRateInput = (SuperAutoComplete) rootView.findViewById(R.id.super_saleshuilv);

        brokerageEdit = (EditText)rootView.findViewById(R.id.edt_yingkui_write_brokerage);
        taxEdit = (EditText)rootView.findViewById(R.id.edt_yingkui_write_tax);

        brokerageInput.removeKeyListener();
        taxRateInput.removeKeyListener();

        brokerageInput.setItemArrays(unitOptions, null);
        taxRateInput.setItemArrays(unitOptions, null);

        // Both pickers start on per-mille, so an untouched form treats the entered values as
        // rates.
        brokerageInput.selectItem(0);
        taxRateInput.selectItem(0);

        rootView.findViewById(R.id.tv_confirmBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkQuantity()) {
                    String quantity = quantityEdit.getText().toString();
                    String brokerageU = brokerageInput.getText().toString();
                    String taxU = taxRateInput.getText().toString();
                    String brokerageValue = brokerageEdit.getText().toString();
                    String taxValue = taxEdit.getText().toString();

                    //计算：单价*数量 = 总额，总额*费率/1000 = 金额
                    String brokerageNum = null, taxNum = null;
                    // Per-mille is a rate on the total value, price × rate × quantity / 1000. For
                    // example, price 10, rate 3 and quantity 200 give 10 × 3 × 200 / 1000 =
                    // "6.00".
                    if (brokerageU.equals(unitOptions[0])) {
                        brokerageNum = String.format("%.2f", TextFormat.toFloat(stampDetail.price) * TextFormat.toFloat(brokerageValue)*TextFormat.toFloat(quantity) / 1000f);
                    }
                    else if (brokerageU.equals(unitOptions[1])) {
                        // Yuan is a fixed amount per unit, so value × quantity. For example, 0.5
                        // with quantity 200 gives "100.00".
                        brokerageNum = String.format("%.2f", TextFormat.toFloat(brokerageValue)*TextFormat.toFloat(quantity));
                    }

                    // Tax uses the same two formulas as brokerage. If the picker text matches
                    // neither entry, the amount stays null and is passed on as is.
                    if (taxU.equals(unitOptions[0])) {
                        taxNum = String.format("%.2f", TextFormat.toFloat(stampDetail.price) * TextFormat.toFloat(taxValue)*TextFormat.toFloat(quantity) / 1000f);
                    }
                    else if (taxU.equals(unitOptions[1])) {
                        taxNum = String.format("%.2f", TextFormat.toFloat(taxValue)*TextFormat.toFloat(quantity));
                    }

                    submitSale(quantity, brokerageNum, taxNum);
                }
            }
        });
    }

    /**
     * Each field goes into the request as a named parameter, and the request is sent with get.
     */
    private void submitSale(String quantity, String brokerage, String tax) {
        String url = String.format("%s/Simulate/sale", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("group_id", groupId);
        request.addParam("price", stampDetail.price);
        request.addParam("qty", quantity);
        request.addParam("name", stampDetail.name);
        request.addParam("stamp_id", stampDetail.stampId);
        request.addParam("brokerage", brokerage);
        request.addParam("tax", tax);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // The callback reports itself enabled only while this fragment's view exists.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String jsonString, JSONObject jo, boolean success) {
                if(success){
                    getActivity().finish();
                }
                else {
                    // "未知错误" is the fallback text used when no message can be taken from the
                    // response.
                    String message = ApiRequest.getMessage(jo, jsonString, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }

    /**
     * Only rejects an empty quantity. Zero, negative or non-numeric text passes and goes on to
     * TextFormat.toFloat.
     */
    private boolean checkQuantity() {
        boolean quantityCheckResult= true;
        if ((quantityEdit.getText().toString().length() == 0) ) {
            ToastUtil.show(getContext(), "请输入数量");
            quantityCheckResult= false;
        }
        return  quantityCheckResult;
    }

    private void initToolbar(){
        // The title bar is built from the host activity, not from rootView. That is why
        // onFragmentEvent can rebuild it at any time.
        TitleBar titleBar = new TitleBar(getActivity());

        titleBar.setTitle("模拟卖出");
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        titleBar.setRightVisible(false);
    }

    /**
     * Must be set before confirming, because it is sent as group_id.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Must be set before createContentView. initViews reads its fields straight away.
     */
    public void setStampDetail(SimulationDetailFragment.StampGroupInfo stampDetail){
        this.stampDetail = stampDetail;
    }

    @Override
    public void onFragmentEvent(int what) {
        // The toolbar is rebuilt for every event code, since what is ignored.
        initToolbar();
    }
}
