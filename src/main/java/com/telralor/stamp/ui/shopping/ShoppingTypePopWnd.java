/*
 * Shows a product's purchase popup in which the buyer picks unit-price or wholesale buying, sets a
 * quantity and either adds the item to the cart or goes on to order confirmation. onCreateView
 * fills the views from productInfo and wires three listeners: the quantity stepper reprices the
 * total, the two check boxes switch mode and quantity range, and the action button calls
 * addToCart. The fields quantity and purchaseMode are written by these listeners and read later by
 * the request callback. actionType picks the outcome: 100 only confirms the cart add, 200 then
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShoppingTypePopWnd extends BasePopup implements
		CompoundButton.OnCheckedChangeListener {

	private NumberAddSubView numberView;
	private ShopingMallDetailFragment parentFragment;
	private CheckBox unitPriceBox;
	private CheckBox wholesaleBox;
	/**
	 * Tiered unit prices, each with a threshold qty and a price, both kept as strings and parsed
	 * when the quantity changes.
	 */
	private ArrayList<ProductDetailInfo.UnitPriceData> unitPriceList;
	private String productId;
	private ProductDetailInfo productInfo;
	/**
	 * Last quantity read from numberView; the stepper and the action button overwrite it before
	 * each use.
	 */
	private int quantity = 1;
	/**
	 * 1 for unit-price buying, 2 for wholesale; passed to SubmitSingleOrderFragment.setQuantity
	 * when actionType is 200.
	 */
	private int purchaseMode;
	/**
	 * 100 means add to cart, 200 means confirm and go to the order page; any other value leaves
	 * the button label as laid out and does nothing on success.
	 */
	private int actionType;

	public ShoppingTypePopWnd(Context context,
			ShopingMallDetailFragment parentFragment, String productId,
			ProductDetailInfo productInfo,
			ArrayList<ProductDetailInfo.UnitPriceData> unitPriceList,
			int actionType) {
		super(context);

		this.parentFragment = parentFragment;
		this.productId = productId;
		this.productInfo = productInfo;
		this.unitPriceList = unitPriceList;
		this.actionType = actionType;
	}

	@Override
	protected View onCreateView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.stamp_type_popwnd, null, false);

		unitPriceBox = (CheckBox) v.findViewById(R.id.mCxUnitPrice);
		wholesaleBox = (CheckBox) v.findViewById(R.id.mCxWholesalePrice);
		unitPriceBox.setOnCheckedChangeListener(this);
		wholesaleBox.setOnCheckedChangeListener(this);

		TextView right = (TextView) v.findViewById(R.id.tv_addToShoppingCar);
		// The button label follows actionType, and onResult branches on the same two values.
		if (actionType == 100) {
			right.setText("加入购物车");
		} else if (actionType == 200) {
			right.setText("确定");
		}

		numberView = (NumberAddSubView) v.findViewById(R.id.numberAddSubView);

		LinearLayout buyWaysLayout = (LinearLayout) v
				.findViewById(R.id.ll_buyWaysTwo);
		final TextView tv_totalPrice = (TextView) v.findViewById(R.id.tv_totalPrice);
		TextView totalText = (TextView) v.findViewById(R.id.tv_orgainPrice);
		TextView tv_stock = (TextView) v.findViewById(R.id.tv_stock);
		final TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		TextView tv_pfPrice = (TextView) v.findViewById(R.id.tv_pfPrice);
		ImageView iv_pic = (ImageView) v.findViewById(R.id.iv_pic);

		// setFlags replaces every paint flag with strike-through plus anti-alias, so the original
		// price is drawn crossed out.
		totalText.setText("￥ " + productInfo.original_price);
		totalText.getPaint().setAntiAlias(true);
		totalText.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// With no wholesale price the mode choice is hidden and unit price is checked here, which
		// fires onCheckedChanged and sets the stepper range to 1..stock.
		if (productInfo.pf_unit_price.isEmpty()) {
			buyWaysLayout.setVisibility(View.GONE);
			unitPriceBox.setChecked(true);
		} else {
			buyWaysLayout.setVisibility(View.VISIBLE);
		}

		tv_stock.setText("库存" + productInfo.stock);
		tv_price.setText(productInfo.unit_price);
		tv_pfPrice.setText(productInfo.pf_unit_price);
		ImageHelper.displayImage2(productInfo.image, iv_pic, false);

		// Both callbacks reprice the same way and differ only in which field keeps the tier price.
		numberView.setOnNumberChangeListener(new NumberAddSubView.OnNumberChangeListener() {

			// These fields belong to the listener, so a price from an earlier click carries over
			// when the list yields none. Before any tier price is found they hold the unit price.
			private String lastPrice = productInfo.unit_price;
			private String currentPrice = productInfo.unit_price;

			@Override
			public void onIncrease(View v, int value) {
				// The quantity comes from numberView rather than the value argument.
				quantity = numberView.getValue();
				if (unitPriceBox.isChecked()) {
					purchaseMode = 1;

					// take the first tier whose quantity the current amount reaches
					if (unitPriceList != null) {

						// Each pass overwrites currentPrice before the test, so with no match the
						// last tier's price stays; e.g. tiers (10 → 8.00) and (1 → 10.00) with
						// quantity 5 skip the first, break on the second and give 10.00 × 5 = "¥
						// 50.00".
						for (int i = 0; i < unitPriceList.size(); i++) {
							ProductDetailInfo.UnitPriceData itemUnitPriceData = unitPriceList
									.get(i);
							String qty = itemUnitPriceData.qty;
							currentPrice = itemUnitPriceData.price;
							if (quantity >= Double.parseDouble(qty)) {
								break;
							}
						}
					}
					// currentPrice must be a numeric string here or parseDouble throws.
					tv_price.setText(currentPrice);
					double result = Double.parseDouble(currentPrice) * quantity;
					DecimalFormat df = new DecimalFormat("0.00");
					tv_totalPrice.setText("¥ " + df.format(result));

				} else if (wholesaleBox.isChecked()) {
					// Wholesale ignores the tiers and multiplies the flat pf_unit_price; if it is
					// empty neither the price nor the total changes.
					purchaseMode = 2;

					String pfPrice = productInfo.pf_unit_price;
					if (!pfPrice.isEmpty()) {
						tv_price.setText(pfPrice);
						double result = Double.parseDouble(pfPrice) * quantity;
						DecimalFormat df = new DecimalFormat("0.00");
						tv_totalPrice.setText("¥ " + df.format(result));

					}
				} else {
					ToastUtil.show(parentFragment.getActivity(), "请选择购买方式");
				}
			}

			@Override
			public void onDecrease(View v, int value) {
				quantity = numberView.getValue();
				if (unitPriceBox.isChecked()) {
					purchaseMode = 1;

					if (unitPriceList != null) {

						for (int i = 0; i < unitPriceList.size(); i++) {
							ProductDetailInfo.UnitPriceData itemUnitPriceData = unitPriceList
									.get(i);
							String qty = itemUnitPriceData.qty;
							// onDecrease keeps its own lastPrice, so its fallback price is
							// separate from the one onIncrease keeps in currentPrice.
							lastPrice = itemUnitPriceData.price;
							if (quantity >= Double.parseDouble(qty)) {
								break;
							}
						}
					}

					tv_price.setText(lastPrice);
					double result = Double.parseDouble(lastPrice) * quantity;
					DecimalFormat df = new DecimalFormat("0.00");
					tv_totalPrice.setText("¥ " + df.format(result));

				} else if (wholesaleBox.isChecked()) {
					purchaseMode = 2;
					String pfPrice = productInfo.pf_unit_price;
					if (!pfPrice.isEmpty()) {
						tv_price.setText(pfPrice);
						double result = Double.parseDouble(pfPrice) * quantity;
						DecimalFormat df = new DecimalFormat("0.00");
						tv_totalPrice.setText("¥ " + df.format(result));

						purchaseMode = 2;
					}
				} else {
					ToastUtil.show(parentFragment.getActivity(), "请选择购买方式");
				}
			}
		});

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A checked box is required before any request is sent; otherwise the buyer is
				// asked to choose a mode.
				quantity = numberView.getValue();
				if (unitPriceBox.isChecked()) {
					addToCart(quantity);
					purchaseMode = 1;
				} else if (wholesaleBox.isChecked()) {
					addToCart(quantity);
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

		return v;
	}

	/**
	 * Sends the cart-add request for productId with the given quantity and the account's sid; the
	 * outcome is handled in the callback.
	 */
	private void addToCart(final int quantity) {

		String url = String.format("%s/shopping/add_shopping", ApiRequest.apiHost);
		ApiRequest request = new ApiRequest(url, 1);
		request.addParam("sid", ServiceLocator.getPayService().getAccount().getSid());
		request.addParam("product_id", productId);
		// The request carries no purchase mode; the mode reaches only the order fragment.
		request.addParam("qty", "" + quantity);

		request.get(new ApiRequest.ApiCallback() {

			@Override
			public boolean isEnabled() {
				// Reports parentFragment.isAlive() to the request.
				return parentFragment.isAlive();
			}

			@Override
			public void onResult(Object cancellableObj, String url,
					JSONObject json, boolean isSuccess) {
				if (isSuccess) {
					// Both branches close the popup on success; only 200 then pushes the order
					// page.
					if (actionType == 100) {

						ToastUtil.show(parentFragment.getActivity(), "已添加到购物车");

						dismiss();
					} else if (actionType == 200) {

						dismiss();
						// The order page gets the product, the captured quantity and purchaseMode
						// as it stands when the result arrives.
						SubmitSingleOrderFragment fragment = new SubmitSingleOrderFragment();
						fragment.setProductDetail(productInfo);
						fragment.setBuyNumber(quantity);
						fragment.setQuantity(purchaseMode);

						FragmentNavigator.addFragment(parentFragment, fragment,
								0, false);

					}

				} else {
					// Shows the server's message, or the default text when ApiRequest.getMessage
					// finds none.
					String errmsg = ApiRequest.getMessage(json, url, "未知错误");
					ToastUtil.show(parentFragment.getActivity(), errmsg);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the two boxes mutually exclusive: unchecking the other box fires this again with
		// it unchecked, which does nothing, so there is no loop.
		switch (buttonView.getId()) {
		case R.id.mCxUnitPrice:
			if (unitPriceBox.isChecked()) {

				String maxStock = productInfo.stock;
				if (!maxStock.isEmpty()) {
					// Unit-price buying allows 1..stock, so a stock of "50" gives the range 1..50;
					// an empty stock leaves the range as it was.
					int maxQty = Integer.parseInt(maxStock);
					numberView.setMaxValue(maxQty);
					numberView.setMinValue(1);
				}
				// Unchecking wholesale comes after the range change, so the new range stays in
				// place.
				wholesaleBox.setChecked(false);
			}
			break;
		case R.id.mCxWholesalePrice:
			if (wholesaleBox.isChecked()) {
				String maxStock = productInfo.stock;
				String minStock = productInfo.pf_min_buy_qty;

				// Both strings must be present; e.g. stock "50" and pf_min_buy_qty "10" limit the
				// stepper to 10..50.
				if (!maxStock.isEmpty() && !minStock.isEmpty()) {

					int maxQty = Integer.parseInt(maxStock);
					int minQty = Integer.parseInt(minStock);
					numberView.setMaxValue(maxQty);
					numberView.setMinValue(minQty);
				}
				unitPriceBox.setChecked(false);

			}

			break;
		default:
			break;
		}
	}

	

}
