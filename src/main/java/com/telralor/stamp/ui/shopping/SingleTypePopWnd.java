/*
 * Shows a simpler purchase popup that goes straight to order confirmation after the cart-add
 * request succeeds. onCreateView fixes the quantity range to 1..stock, shows the original,
 * first-tier and wholesale prices, and wires the check boxes and the action button. The check
 * boxes only pick purchaseMode and never change the range or the price. A click reads the quantity
 * into a field, sends the request, and the callback reads quantity and purchaseMode again when it
 * opens SubmitSingleOrderFragment.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.ProductDetailInfo;
import com.telralor.stamp.ui.component.BasePopup;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class SingleTypePopWnd extends BasePopup implements
		CompoundButton.OnCheckedChangeListener {

	private NumberAddSubView numberView;
	private ShopingMallDetailFragment parentFragment;
	private CheckBox unitPriceBox;
	private CheckBox wholesaleBox;
	private ArrayList<ProductDetailInfo.UnitPriceData> unitPriceList;
	private String productId;
	private ProductDetailInfo productInfo;
	/**
	 * Written on each button click and read both when building the request and again in its
	 * callback.
	 */
	private int quantity;
	/**
	 * 1 for unit price, 2 for wholesale; forwarded to the order fragment through setQuantity.
	 */
	private int purchaseMode;

	public SingleTypePopWnd(Context context,
			ShopingMallDetailFragment parentFragment, String productId,
			ProductDetailInfo productInfo,
			ArrayList<ProductDetailInfo.UnitPriceData> unitPriceList) {
		super(context);

		this.parentFragment = parentFragment;
		this.productId = productId;
		this.productInfo = productInfo;
		this.unitPriceList = unitPriceList;
	}

	@Override
	protected View onCreateView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.stamp_single_type_popwnd, null,
				false);

		unitPriceBox = (CheckBox) v.findViewById(R.id.mCxUnitPrice);
		wholesaleBox = (CheckBox) v.findViewById(R.id.mCxWholesalePrice);
		unitPriceBox.setOnCheckedChangeListener(this);
		wholesaleBox.setOnCheckedChangeListener(this);

		TextView right = (TextView) v.findViewById(R.id.tv_addToShoppingCar);
		// Sends nothing unless a purchase mode is checked.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quantity = numberView.getValue();
				if (unitPriceBox.isChecked()) {
					addToShoppingCart();
					purchaseMode = 1;
				} else if (wholesaleBox.isChecked()) {
					addToShoppingCart();
					purchaseMode = 2;
				} else {
					ToastUtil.show(parentFragment.getActivity(), "请选择购买方式");
				}
			}
		});

		ImageView close = (ImageView) v.findViewById(R.id.mIVCancel);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		

		numberView = (NumberAddSubView) v.findViewById(R.id.numberAddSubView);

		// The range is set once from stock, whichever mode is chosen later, so stock must parse as
		// an int.
		String stock = productInfo.stock;
		int maxQty = Integer.valueOf(stock);
		numberView.setMaxValue(maxQty);
		numberView.setMinValue(1);
		
		LinearLayout buyWaysLayout = (LinearLayout) v
				.findViewById(R.id.ll_buyWaysTwo);

		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		TextView tv_stock = (TextView) v.findViewById(R.id.tv_stock);
		ImageView iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
		TextView tv_unitPrice = (TextView) v.findViewById(R.id.tv_unitPrice);
		TextView tv_pfPrice = (TextView) v.findViewById(R.id.tv_pfPrice);

		
		tv_price.setText("￥ " + productInfo.original_price);
		// 中划线
		tv_price.getPaint().setAntiAlias(true);
		tv_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Only the first tier's price is shown; with a null or empty list tv_unitPrice keeps its
		// layout text.
		if (unitPriceList != null && unitPriceList.size() > 0) {

			ProductDetailInfo.UnitPriceData firstUnitPriceData = unitPriceList.get(0);
			if (firstUnitPriceData != null) {
				tv_unitPrice.setText(firstUnitPriceData.price);
			}
		}

		// With no wholesale price the mode row is hidden and unit price is checked, so the button
		// works without a choice.
		if (productInfo.pf_unit_price.isEmpty()) {
			buyWaysLayout.setVisibility(View.GONE);
			unitPriceBox.setChecked(true);
		} else {
			buyWaysLayout.setVisibility(View.VISIBLE);
		}

		tv_pfPrice.setText(productInfo.pf_unit_price);
		tv_stock.setText("库存 " + productInfo.stock);
		ImageHelper.displayImage2(productInfo.image, iv_pic, true);

		return v;
	}

	private void addToShoppingCart() {

		String url = String.format("%s/shopping/add_shopping", ApiRequest.apiHost);
		ApiRequest request = new ApiRequest(url, 1);
		request.addParam("sid", ServiceLocator.getPayService().getAccount().getSid());
		request.addParam("product_id", productId);
		request.addParam("qty", "" + quantity);

		request.get(new ApiRequest.ApiCallback() {

			@Override
			public boolean isEnabled() {
				return parentFragment.isAlive();
			}

			@Override
			public void onResult(Object cancellableObj, String url,
					JSONObject json, boolean isSuccess) {
				if (isSuccess) {
					// Any success dismisses the popup and opens order confirmation with the stored
					// quantity and mode.
					dismiss();

					SubmitSingleOrderFragment fragment = new SubmitSingleOrderFragment();
					fragment.setProductDetail(productInfo);
					fragment.setBuyNumber(quantity);
					fragment.setQuantity(purchaseMode);

					FragmentNavigator.addFragment(parentFragment, fragment, 0,
							false);
				} else {
					String errmsg = ApiRequest.getMessage(json, url, "未知错误");
					ToastUtil.show(parentFragment.getActivity(), errmsg);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box unchecks the other; the unchecked callback then does nothing, which
		// keeps the two exclusive without looping.
		switch (buttonView.getId()) {
		case R.id.mCxUnitPrice:
			if (unitPriceBox.isChecked()) {
				wholesaleBox.setChecked(false);
			}
			break;
		case R.id.mCxWholesalePrice:
			if (wholesaleBox.isChecked()) {
				unitPriceBox.setChecked(false);
			}

			break;
		default:
			break;
		}
	}

}
