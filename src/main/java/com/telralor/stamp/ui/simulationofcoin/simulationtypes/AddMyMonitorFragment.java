/*
 * Lets the user record a bought stamp as an asset in a simulation group. The group id comes from
 * the host activity's intent, the stamp from setSearchData, and the buy date from a date picker.
 * Typing a quantity recalculates the shown total. On confirm, isInputValid checks the fields.
 * onClick then turns the commission and tax inputs into money totals for the whole lot, and
 * addAsset sends everything to the add_asset endpoint. On success it closes the activity; on
 * failure it shows the server's message.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 添加我的模拟
 */
public class AddMyMonitorFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    /**
     * Passed to the search screen as its mode and never changed here.
     */
    private int type = 2;
    private String groupId;
    private TextView stampIdView;
    private EditText priceInput;
    private TextView dateView;
    /**
     * Set only from the date picker, in yyyy-MM-dd form. It stays null until a date is picked and
     * is sent as buy_date.
     */
    private String buyDate;
    private EditText preNumInput;
    /**
     * Supplied by setSearchData. initViews fills the stamp fields from it only if it is already
     * set when the view is built, and addAsset and the ‰ fee math read it directly.
     */
    private SearchData searchData;
    /**
     * Unit choices shared by both fee selectors. onClick compares the selected text against these
     * exact strings.
     */
    private String[] units = new String[]{"‰", "人民币"};
    private SuperAutoComplete commissionSelect;
    private SuperAutoComplete taxSelect;
    private EditText brokerageInput;
    private EditText taxInput;

    public static String EXTRA_KEY = "AddMyMonitorFragment_Key";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_my_monitor, container, false);

        Intent intent = getActivity().getIntent();
        // Overwrites any value given earlier through setGroupId, so the intent extra wins once the
        // view is created.
        groupId = intent.getStringExtra(AddMyMonitorFragment.EXTRA_KEY);

        initToolbar();
        initViews();
        return rootView;
    }

    /**
     * 初始化布局控件
     */
    private void initViews() {
        TextView btnConfirmBuy = rootView.findViewById(R.id.tv_confirmBuy);
        btnConfirmBuy.setOnClickListener(this);

        TextView searchStamp = rootView.findViewById(R.id.tv_searchStamp);
        TextView chooseTime = rootView.findViewById(R.id.tv_chooseTime);
        searchStamp.setOnClickListener(this);
        chooseTime.setOnClickListener(this);

        //设置搜索回来的数据
        stampIdView = rootView.findViewById(R.id.tv_stampID);
        TextView tvTitle = rootView.findViewById(R.id.tv_detailTitle);
        priceInput = rootView.findViewById(R.id.tv_detailPrice);

        // 更改成选择的日期
        dateView = rootView.findViewById(R.id.tv_selectDate);

        // 输入的数量
        preNumInput = rootView.findViewById(R.id.et_inputPreNum);

        // 设置佣金的单位
        commissionSelect = rootView.findViewById(R.id.super_saleyongjin);
        taxSelect = rootView.findViewById(R.id.super_saleshuilv);

        brokerageInput = rootView.findViewById(R.id.edt_yingkui_write_brokerage);
        taxInput = rootView.findViewById(R.id.edt_yingkui_write_tax);

        commissionSelect.removeKeyListener();
        taxSelect.removeKeyListener();

        commissionSelect.setItemArrays(units, null);
        taxSelect.setItemArrays(units, null);

        // Both selectors start on the first unit, ‰, so a fee is read as a per-mille rate unless
        // the user switches.
        commissionSelect.selectItem(0);
        taxSelect.selectItem(0);

        // 更新界面
        if (searchData != null) {
            stampIdView.setText(searchData.stamp_id);
            priceInput.setText(searchData.price);
            // 产品标题
            tvTitle.setText(searchData.title);
        }

        // 设置总价
        TextView totalPriceText = rootView.findViewById(R.id.tv_totalPrice);

        // 数量输入框添加监听
        preNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 价格不为空时刷新总价
                String priceS = priceInput.getText().toString().trim();
                String preNumS = preNumInput.getText().toString().trim();
                // Only the price is checked for emptiness; a blank quantity is still handed to
                // TextFormat.parseFloat. The float product is turned to text directly, so a price
                // of 12.5 and quantity 4 display as 50.0.
                if (!TextUtils.isEmpty(priceS)) {
                    float price = TextFormat.parseFloat(priceS);
                    float preNum = TextFormat.parseFloat(preNumS);
                    float totalPrice = price * preNum;
                    totalPriceText.setText(totalPrice + "");
                }
            }
        });
    }

    /**
     * 添加资产
     */
    private void addAsset(String qty, String brokerage, String tax, String p_price) {
        // Reads searchData without a null check, so a stamp must have been supplied through
        // setSearchData before confirming. The price sent is the edited text, not
        // searchData.price.
        String url = String.format("%s/Simulate/add_asset", ApiRequest.apiHost);
        ApiRequest httpReq = new ApiRequest(url, 1);

        httpReq.addParam("group_id", groupId);
        httpReq.addParam("price", p_price);
        httpReq.addParam("qty", qty);
        httpReq.addParam("name", searchData.title);
        httpReq.addParam("stamp_id", searchData.stamp_id);
        httpReq.addParam("buy_date", buyDate);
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
     * 初始化 标题栏
     */
    private void initToolbar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("添加资产");
        // Back closes the whole host activity rather than popping this fragment.
        titleBar.setLeftButton(R.drawable.home_back_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMyMonitorFragment.this.getActivity().finish();
            }
        });
        titleBar.showRightButton(false);
    }

    @Override
    public void onFragmentEvent(int cmdID) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_searchStamp:
                // Adds the search screen on top of this one, passing the search mode and this
                // group's id.
                SearchAttentionStampFragment fragment = new SearchAttentionStampFragment();
                fragment.setMode(type);
                fragment.setSource(groupId);
                FragmentNavigator.addFragment(this, fragment, 0, false);
                break;

            case R.id.tv_chooseTime:
                showDatePicker();
                break;

            case R.id.tv_confirmBuy:
                // Fields here are read untrimmed, unlike in the total-price watcher.
                if (isInputValid()) {
                    // 买入的枚数
                    String preNum = preNumInput.getText().toString();

                    // 买入的价格
                    String newPrice = priceInput.getText().toString();

                    String commission = commissionSelect.getText().toString();
                    String tax = taxSelect.getText().toString();

                    String brokerage = brokerageInput.getText().toString();
                    // Stays null if the selector text matches neither unit, and null is then
                    // passed on as brokerage.
                    String commissionPrice = null;

                    // Per-mille fee is searchData.price × rate × quantity ÷ 1000. For example,
                    // price 20, rate 5 and quantity 10 give 1000 ÷ 1000 = "1.00". It uses the
                    // searched price, not the edited priceInput.
                    if (commission.equals("‰")) {
                        float allPrice = TextFormat.parseFloat(searchData.price) * TextFormat.parseFloat(brokerage);

                        float allPrice1 = allPrice * TextFormat.parseFloat(preNum);

                        allPrice1 = (float) ((double) allPrice1 / 1000.00);

                        commissionPrice = String.format("%.2f", allPrice1);
                    } else if (commission.equals("人民币")) {
                        // 人民币
                        float commissionP = TextFormat.parseFloat(brokerage) * TextFormat.parseFloat(preNum);
                        // Yuan fee is the per-item amount × quantity, rounded to two decimals; for
                        // example, 2 × 10 = "20.00".
                        commissionPrice = String.format("%.2f", commissionP);
                    }


                    // 税费按所选单位换算
                    String taxMents = null;

                    // Same two unit rules as the commission, applied to the tax input, with a null
                    // result if neither unit matches.
                    if (tax.equals("‰")) {

                        float allPrice = TextFormat.parseFloat(searchData.price) * TextFormat.parseFloat(taxInput.getText().toString());

                        float allPrice1 = allPrice * TextFormat.parseFloat(preNum);

                        allPrice1 = (float) ((double) allPrice1 / 1000.00);

                        taxMents = String.format("%.2f", allPrice1);
                    } else if (tax.equals("人民币")) {
                        // 人民币
                        float taxM = TextFormat.parseFloat(taxInput.getText().toString()) * TextFormat.parseFloat(preNum);
                        taxMents = String.format("%.2f", taxM);
                    }


                    // Submits the edited price text as the unit price together with the two
                    // computed fee totals.
                    addAsset(preNum, commissionPrice, taxMents, newPrice);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        // Captured so that picking the date already shown skips the redundant setText. The dialog
        // itself always opens on today's date.
        final String origin = dateView.getText().toString();
        Calendar ca = Calendar.getInstance();//获取当前日期
        ca.setTime(new Date());
        int yearS = ca.get(Calendar.YEAR);
        int monthS = ca.get(Calendar.MONTH);//获取年月日
        int dayS = ca.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // 选择好时间
                buyDate = String.format("%04d-%02d-%02d", year, month + 1, day);
                // DatePicker months are zero-based, hence month + 1 above. buyDate is updated even
                // when the visible text is left unchanged.
                if (buyDate.equals(origin)) {
                    return;
                }
                dateView.setText(buyDate);
            }
        }, yearS, monthS, dayS);
        datePicker.setMessage("请选择日期");
        datePicker.show();
    }

    /**
     * 判断输入是否有效
     *
     * @return boolean
     */
    private boolean isInputValid() {

        // 邮票编号
        String stampCode = stampIdView.getText().toString();
        // 买入的价格
        String buyPrice = priceInput.getText().toString();
        // 时间
        String tempTime = dateView.getText().toString();
        // 数量
        String preNum = preNumInput.getText().toString();

        // Checks run in field order and only the first failure is toasted. "---" counts as unset
        // for the stamp and the date.
        if (stampCode.length() == 0 || stampCode.equals("---")) {
            ToastUtil.show(getContext(), "请选择邮票编号");
            return false;
        } else if (buyPrice.length() == 0) {
            ToastUtil.show(getContext(), "请输入价格");
            return false;
        } else if (tempTime.length() == 0 || tempTime.equals("---")) {
            ToastUtil.show(getContext(), "请选择时间");
            return false;
        } else if (preNum.length() == 0) {
            ToastUtil.show(getContext(), "请输入数量");
            return false;
        }

        return true;
    }


    /**
     * Only stores the data and does not redraw the fields, so it must be called before the view is
     * created for the stamp to appear.
     */
    public void setSearchData(SearchData searchData) {
        this.searchData = searchData;
    }

    /**
     * Takes effect only until createContentView replaces groupId with the intent extra.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
