/*
 * Collects a simulated sale of one stamp and posts it. The stamp comes in through setSearchData
 * and is shown only when bindViews runs, so it must be set before the view is created; the group
 * id comes from the constructor or from saved state. On confirm, validateInput checks the stamp
 * and quantity, and onClick converts the brokerage and tax inputs to money amounts according to
 * their chosen units. submitSale then sends them and finishes the activity on success.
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
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;
import com.telralor.stamp.ui.bean.SearchData;
import com.telralor.stamp.ui.component.SuperAutoComplete;
import com.telralor.stamp.util.TextFormat;

import org.json.JSONObject;

/**
 * @todo	模拟卖出
 */
public class SimulationSellFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private String groupId;

    /**
     * Null until setSearchData is called. submitSale reads its price, title and stamp_id, and is
     * reached only after validateInput accepts the stamp id text.
     */
    private SearchData searchData = null;
    /**
     * Passed unchanged to the search screen's setMode.
     */
    private int searchType = 3;
    private TextView stampIdText; // 邮票编号
    private EditText preNumInput; // 数量
    private TextView sellDate;  // 选择时间
    private SuperAutoComplete brokerageUnitInput; // 佣金单位
    private SuperAutoComplete taxUnitInput; // 税率单位
    private EditText brokerageInput; // 佣金
    private EditText taxInput; // 税率
    private String sellDateText;
    /**
     * The unit fields offer these two strings, and onClick picks the formula by exact comparison
     * against them: ‰ (per mille of value) or 人民币 (a flat amount per unit).
     */
    private String[] unitOptions = new String[]{"‰", "人民币"};

    /**
     * @param groupId 组ID
     * @todo 构造函数
     */
    public SimulationSellFragment(String groupId) {
        // Android re-creates fragments through the no-argument constructor, so this value survives
        // re-creation only through onSaveInstanceState and onCreate.
        this.groupId = groupId;
    }

    public SimulationSellFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no constructor value is present; the key must match the one written
        // in onSaveInstanceState.
        if (groupId == null && savedInstanceState != null) {
            groupId = savedInstanceState.getString("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("group_id", groupId);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_simulation_sell, container, false);

        setupTitleBar();
        bindViews();
        return rootView;
    }

    /**
     * @todo bind views
     */
    private void bindViews() {
        TextView submitButton = (TextView) rootView.findViewById(R.id.tv_confirmSell);
        submitButton.setOnClickListener(this);

        TextView searchBtn = (TextView) rootView.findViewById(R.id.tv_searchStamp);
        TextView chooseDateButton = (TextView) rootView.findViewById(R.id.tv_chooseTime);
        searchBtn.setOnClickListener(this);
        chooseDateButton.setOnClickListener(this);

        stampIdText = (TextView) rootView.findViewById(R.id.tv_stampID);
        TextView detailTitleText = (TextView) rootView.findViewById(R.id.tv_detailTitle);
        TextView detailPriceText = (TextView) rootView.findViewById(R.id.tv_detailPrice);
        sellDate = (TextView) rootView.findViewById(R.id.tv_selectDate);
        preNumInput = (EditText) rootView.findViewById(R.id.et_inputPreNum);
        brokerageUnitInput = (SuperAutoComplete) rootView.findViewById(R.id.super_saleyongjin);
        taxUnitInput = (SuperAutoComplete) rootView.findViewById(R.id.super_saleshuilv);
        brokerageInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_brokerage);
        taxInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_tax);

        // Both unit fields list unitOptions and start on index 0, ‰.
        brokerageUnitInput.removeKeyListener();
        taxUnitInput.removeKeyListener();
        brokerageUnitInput.setItemArrays(unitOptions, null);
        taxUnitInput.setItemArrays(unitOptions, null);
        brokerageUnitInput.selectItem(0);
        taxUnitInput.selectItem(0);

        // Fills the stamp fields only if setSearchData was called before this view was built; a
        // later call does not update them.
        if (searchData != null) {
            stampIdText.setText(searchData.stamp_id);
            detailPriceText.setText(searchData.price);
            detailTitleText.setText(searchData.title);
        }
    }

    /**
     * @param qty       number
     * @param brokerage comission amount
     * @param tax       tax amount
     * @todo Submit sale data
     */
    private void submitSale(String qty, String brokerage, String tax) {
        // price, name and stamp_id all come from searchData. brokerage and tax arrive as amounts
        // already worked out in onClick, and either is null when its unit text matched neither
        // option.
        String url = String.format("%s/Simulate/sale", ApiRequest.apiHost);

        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("group_id", groupId);
        apiRequest.addParam("price", searchData.price);
        apiRequest.addParam("qty", qty);
        apiRequest.addParam("name", searchData.title);
        apiRequest.addParam("stamp_id", searchData.stamp_id);
        apiRequest.addParam("brokerage", brokerage);
        apiRequest.addParam("tax", tax);

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object content, String url, JSONObject jsonResult, boolean success) {
                // A successful sale finishes the whole hosting activity; failure shows the server
                // message or the 未知错误 ("unknown error") fallback.
                if (success) {
                    getActivity().finish();
                } else {
                    String errorMsg = ApiRequest.getMessage(jsonResult, url, "未知错误");
                    ToastUtil.show(getActivity(), errorMsg);
                }
            }
        });
    }

    /**
     * @todo assembling titile bar
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("模拟交易");
        // The left icon finishes the activity rather than returning to a previous fragment.
        titleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_searchStamp:
                // Opens the stamp search in mode searchType, with the group id as its source.
                SearchAttentionStampFragment searchAttentionStampFragment = new SearchAttentionStampFragment();
                searchAttentionStampFragment.setMode(searchType);
                searchAttentionStampFragment.setSource(groupId);
                FragmentNavigator.addFragment(this, searchAttentionStampFragment, 0, false);
                break;
            case R.id.tv_confirmSell:

                if (validateInput()) {
                    String qty = preNumInput.getText().toString(); // number
                    String brokerageUnit = brokerageUnitInput.getText().toString(); // commission unit
                    String taxUnit = taxUnitInput.getText().toString(); // tax unit
                    String brokerage = brokerageInput.getText().toString(); // commisssion
                    String tax = taxInput.getText().toString(); // tax
                    String brokerageAmount = null;
                    String taxAmount = null;

                    // Per-mille formula is price × rate × quantity ÷ 1000, printed with two
                    // decimals. For example, price 50, rate 3 and quantity 10 give 50 × 3 × 10 ÷
                    // 1000 = 1.5, sent as "1.50".
                    if (brokerageUnit.equals("‰")) {
                        brokerageAmount = String.format("%.2f", TextFormat.parseFloat(searchData.price)
                                * TextFormat.parseFloat(brokerage)
                                * TextFormat.parseFloat(qty) / 1000);
                    } else if (brokerageUnit.equals("人民币")) {
                        // Flat-unit formula is amount × quantity; an amount of 2 for quantity 10
                        // gives "20.00".
                        brokerageAmount = String.format("%.2f", TextFormat.parseFloat(brokerage)
                                * TextFormat.parseFloat(qty));
                    }

                    // Tax follows the same two formulas as brokerage, using its own unit field.
                    if (taxUnit.equals("‰")) {
                        taxAmount = String.format("%.2f", TextFormat.parseFloat(searchData.price)
                                * TextFormat.parseFloat(tax)
                                * TextFormat.parseFloat(qty) / 1000);
                    } else if (taxUnit.equals("人民币")) {
                        taxAmount = String.format("%.2f", TextFormat.parseFloat(tax)
                                * TextFormat.parseFloat(qty));
                    }

                    submitSale(qty, brokerageAmount, taxAmount);
                }
                break;

        }
    }

    /**
     * @todo 输入验证
     */
    private boolean validateInput() {
        // Checks only the stamp id text and that quantity is non-empty, treating "---" as no stamp
        // chosen. Brokerage and tax values are not checked here.
        boolean ok = false;

        String stampId = stampIdText.getText().toString();
        String qty = preNumInput.getText().toString();

        if (stampId.length() == 0 || stampId.equals("---")) {
            ToastUtil.show(getContext(), "请选择邮票编号");
        } else if (qty.length() == 0) {
            ToastUtil.show(getContext(), "请输入数量");
        } else {
            ok = true;
        }
        return ok;
    }

    @Override
    public void onFragmentEvent(int eventType) {
        // Rebuilds the title bar whatever eventType is.
        setupTitleBar();
    }

    public void setSearchData(SearchData data) {
        // Only stores the data; the views show it the next time bindViews runs.
        this.searchData = data;
    }

}
