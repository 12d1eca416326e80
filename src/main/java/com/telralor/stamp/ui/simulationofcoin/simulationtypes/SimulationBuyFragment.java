/*
 * Collects a simulated purchase (a stamp, a quantity, and commission and tax figures with their
 * units) and sends it to the server's buy endpoint. The stamp comes from setSearchData. initViews
 * shows its id, price and title, and submitOrder reads price, title and id from it. The search
 * button opens SearchAttentionStampFragment with this group id. Confirming runs validateInput,
 * turns each commission and tax entry into a total amount, and calls submitOrder, which closes the
 * activity on success or shows the server's message. A date can be picked for display, but it is
 * not part of the request.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.util.TextFormat;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.ui.attention.SearchAttentionStampFragment;
import com.telralor.stamp.ui.bean.SearchData;
import com.telralor.stamp.ui.component.SuperAutoComplete;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SimulationBuyFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private TextView stampIdView;
    private EditText quantityInput;
    private SuperAutoComplete commissionInput;
    private SuperAutoComplete taxRateInput;
    private EditText brokerageInput;
    private EditText taxInput;
    /**
     * Supplied by setSearchData; read by initViews for display and by the confirm path for price
     * and stamp details.
     */
    private SearchData searchData;
    /**
     * Never changed in this class and only passed to setMode of the search fragment; validateInput
     * declares a local of the same name that shadows it.
     */
    private int quantity = 1;
    /**
     * Unit choices for both the commission selector and the tax selector; the confirm handler
     * compares each selector's text against these exact strings.
     */
    private String [] units = new String[]{"‰","人民币"};
    private String groupId;
    private TextView dateView;
    private String selectedDate;


    /**
     * No-argument form, which the fragment framework uses when it recreates this fragment; groupId
     * is then restored in onCreate.
     */
    public SimulationBuyFragment() {
        super();
    }

    public SimulationBuyFragment(String groupId) {
        super();
        this.groupId = groupId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills groupId only when it was not passed in, that is, after recreation from the bundle
        // written in onSaveInstanceState.
        if (groupId == null && savedInstanceState != null) {
            groupId = savedInstanceState.getString("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores groupId under the same key that onCreate reads back.
        outState.putString("group_id", groupId);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_buy, container, false);
        setupToolbar();
        initViews();
        return rootView;
    }

    private void setupToolbar() {
        // Bound to the host activity; the back icon finishes that whole activity rather than
        // leaving only this fragment.
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle("模拟交易");
        mTitleBar.setLeftIcon(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mTitleBar.setRightVisible(false);
    }

    private void initViews() {
        TextView tv_confirmBuy = (TextView)rootView.findViewById(R.id.tv_confirmBuy);
        tv_confirmBuy.setOnClickListener(this);

        TextView tv_searchStamp = (TextView) rootView.findViewById(R.id.tv_searchStamp);
        TextView tv_chooseTime = (TextView)rootView.findViewById(R.id.tv_chooseTime);

        tv_searchStamp.setOnClickListener(this);
        tv_chooseTime.setOnClickListener(this);

        stampIdView = (TextView) rootView.findViewById(R.id.tv_stampID);
        TextView dateDetailView = (TextView) rootView.findViewById(R.id.tv_detailTitle);
        TextView priceView = (TextView) rootView.findViewById(R.id.tv_detailPrice);
        dateView = (TextView) rootView.findViewById(R.id.tv_selectDate);
        quantityInput = (EditText) rootView.findViewById(R.id.et_inputPreNum);

        commissionInput = (SuperAutoComplete) rootView.findViewById(R.id.super_saleyongjin);
        taxRateInput = (SuperAutoComplete) rootView.findViewById(R.id.super_saleshuilv);
        brokerageInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_brokerage);
        taxInput = (EditText) rootView.findViewById(R.id.edt_yingkui_write_tax);

        commissionInput.removeKeyListener();
        taxRateInput.removeKeyListener();

        commissionInput.setItemArrays(units, null);
        taxRateInput.setItemArrays(units, null);

        // Index 0 of units is "‰", so both selectors start in rate mode.
        commissionInput.selectItem(0);
        taxRateInput.selectItem(0);

        // The stamp is shown only if setSearchData ran before the view was created; otherwise the
        // layout's default text stays.
        if (searchData != null) {
            stampIdView.setText(searchData.stamp_id);
            priceView.setText(searchData.price);
            dateDetailView.setText(searchData.title);
        }

    }

    private void submitOrder(String quantityText, String brokerageAmount, String taxAmount) {
        String url = String.format("%s/Simulate/buy", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("group_id", groupId);
        // Precondition: setSearchData has been called, since price, title and stamp id are read
        // from it here.
        request.addParam("price", searchData.price);
        request.addParam("qty", quantityText);
        request.addParam("name", searchData.title);
        request.addParam("stamp_id", searchData.stamp_id);
        // Either amount is null when its selector text matched neither entry of units.
        request.addParam("brokerage", brokerageAmount);
        request.addParam("tax", taxAmount);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object o, String retCode, JSONObject jsonData, boolean success) {
                if (success) {
                    // A successful buy closes the whole host activity.
                    getActivity().finish();
                } else {
                    // Passes "未知错误" as the fallback text for getMessage.
                    String errorString = ApiRequest.getMessage(jsonData, retCode, "未知错误");
                    ToastUtil.show(getActivity(), errorString);
                }
            }
        });
    }

    @Override
    public void onFragmentEvent(int nEventID) {
        // Rebuilds the title bar for every event, since the event id is not checked.
        setupToolbar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_searchStamp:
                SearchAttentionStampFragment searchAttentionStampFragment = new SearchAttentionStampFragment();
                searchAttentionStampFragment.setMode(quantity);
                searchAttentionStampFragment.setSource(groupId);
                FragmentNavigator.addFragment( this, searchAttentionStampFragment, 0, false);
                break;
            case R.id.tv_chooseTime:
                showDatePicker();
                break;
            case R.id.tv_confirmBuy: {
                // Nothing is computed or sent unless a stamp and a quantity are present;
                // validateInput shows a toast naming what is missing.
                boolean validateData = this.validateInput();
                if (validateData) {

                    String quantityText = quantityInput.getText().toString();
                    String commissionIn = commissionInput.getText().toString();
                    String taxRateIn = taxRateInput.getText().toString();
                    String brokerage = brokerageInput.getText().toString();
                    String tax = taxInput.getText().toString();

                    String brokerageAmount = null;
                    String taxAmount = null;

                    // "‰" is a rate on price * quantity, "人民币" a fixed amount per item
                    if (commissionIn.equals("‰")) {
                        // Example: price 20, rate 3 and quantity 5 give 20 * 3 * 5 / 1000 = 0.3,
                        // formatted as "0.30".
                        float perCommission = TextFormat.toFloat(searchData.price) * TextFormat.toFloat(brokerage) * TextFormat.toFloat(quantityText) / 1000f;
                        brokerageAmount = String.format("%.2f", perCommission);
                    } else if (commissionIn.equals("人民币")) {
                        // Example: 3 per item with quantity 5 gives 15, formatted as "15.00".
                        float perCommission = TextFormat.toFloat(brokerage) * TextFormat.toFloat(quantityText);
                        brokerageAmount = String.format("%.2f", perCommission);
                    }

                    if (taxRateIn.equals("‰")) {
                        // Same rule as the commission: price 20, rate 2 and quantity 5 give 0.2,
                        // sent as "0.20".
                        float perTax = TextFormat.toFloat(searchData.price) * TextFormat.toFloat(tax) * TextFormat.toFloat(quantityText) / 1000f;
                        taxAmount = String.format("%.2f", perTax);
                    } else if (taxRateIn.equals("人民币")) {
                        float perTax = TextFormat.toFloat(tax) * TextFormat.toFloat(quantityText);
                        taxAmount = String.format("%.2f", perTax);
                    }
                    // Sends the formatted totals, not the rate or per-item figures that the user
                    // typed.
                    this.submitOrder(quantityText, brokerageAmount, taxAmount);
                }
            }
            break;
            default:
                break;
        }
    }

    private void showDatePicker() {

        // 原来时间
        final String previousDate = dateView.getText().toString();
        // The dialog opens on today's date; the previously shown text was captured above so that
        // an unchanged pick can be detected.
        Calendar dar = Calendar.getInstance();
        dar.setTime(new Date());
        final int nYear = dar.get(Calendar.YEAR);
        final int nMonth = dar.get(Calendar.MONTH);
        final int nDay = dar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth){
                // DatePicker months start at 0, hence month + 1; month 0 and day 7 become the
                // parts "01" and "07".
                selectedDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                // The field keeps the latest pick either way; the view is only rewritten when the
                // text differs from what it showed before.
                if (!selectedDate.equals(previousDate)) {
                    dateView.setText(selectedDate);
                }
            }
        }, nYear,nMonth,nDay);

        datePickerDialog.setMessage("请选择日期");
        datePickerDialog.show();

    }

    private boolean validateInput() {
        boolean isPassed = false;
        String stampId = stampIdView.getText().toString();
        String quantity = quantityInput.getText().toString();
        // Treats empty text or the "---" text as no stamp chosen.
        if (stampId.length() == 0 || stampId.equals("---")) {
            ToastUtil.show(getContext(), "请选择邮票编号");
        } else if (quantity.length() == 0) {
            ToastUtil.show(getContext(), "请输入数量");
        } else {
            isPassed = true;
        }

        return isPassed;
    }

    /**
     * Must be called before the view is built for the stamp to appear, and before confirming,
     * since submitOrder reads from it.
     */
    public void setSearchData(SearchData data) {
        searchData = data;
    }
}
