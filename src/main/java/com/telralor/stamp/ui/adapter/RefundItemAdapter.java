/*
 * Drives a refund-request screen built on an expandable list, where groups are order items,
 * children are their products, and each product carries a select flag. Each group redraw
 * re-derives the group's checkbox from its products, and a click on a group or product flips flags
 * and then redraws the whole list. Each group redraw also rebinds the external reason selector and
 * submit button. On submit, the selected products from all groups are gathered, the receive choice
 * and reason text are checked, and submitRefund sends them, finishing the activity on success.
 * setItems must supply the data before the list asks for children.
 */
package com.telralor.stamp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.OrderInfo;
import com.telralor.stamp.ui.component.SuperAutoComplete;
import com.telralor.stamp.ui.shopping.ApplyChargeBackFragment;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RefundItemAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Recomputed on each group redraw; it is true only when every scanned product is selected.
	 */
	private boolean allSelected = false;
	/**
	 * The two receive choices offered by the selector; submitRefund maps the first to is_receive 1
	 * and the second to 0.
	 */
	private String[] choices = new String[]{"是", "否"};

	private TextView submitButton;
	private SuperAutoComplete reasonSelector;
	private EditText reasonInput;
	private String orderId;

	private List<OrderInfo.ItemsBean> items;
	private ApplyChargeBackFragment fragment;

	public RefundItemAdapter(ApplyChargeBackFragment fragment, Context context, TextView submitButton, SuperAutoComplete reasonSelector, EditText reasonInput, String orderId) {
		this.fragment = fragment;
		this.context = context;
		this.submitButton = submitButton;
		this.reasonSelector = reasonSelector;
		this.reasonInput = reasonInput;
		this.orderId = orderId;
	}

	/**
	 * Sends the refund request for selectedItems. is_receive is added only when is_get_item
	 * exactly matches one of the two choices, and intro goes out as both explain and cause. The
	 * callback toasts the server message or a default one, and on success it finishes the
	 * fragment's activity.
	 */
	private void submitRefund(List<OrderInfo.ItemsBean.ProductsBean> selectedItems, List<OrderInfo.ItemsBean> items, String is_get_item, String intro) {
		String productJson = buildProductJson(items, selectedItems);

		NamePairsList params = new NamePairsList();

		String url = String.format("%s/order_buyer/apply_refund", ApiRequest.apiHost);
		ApiRequest request = new ApiRequest(url, 1);
		request.addParam("order_id", orderId);
		request.addParam("product_json", productJson);
		if (is_get_item.equals("是")) {
			request.addParam("is_receive", "1");

		} else if (is_get_item.equals("否")) {
			request.addParam("is_receive", "0");
		}

		request.addParam("explain", intro);
		request.addParam("cause", intro);
		request.get(new ApiRequest.ApiCallback() {
			@Override
			public boolean checkStatus() {
				// Hands the fragment's isViewCreated state to the request.
				return fragment.isViewCreated();
			}

			@Override
			public void onResult(Object cookie, String error, JSONObject data, boolean bSuccess) {
				if (bSuccess) {
					String strMsg = ApiRequest.getMessage(data, error, "退单成功");
					ToastUtil.show(context, strMsg);
					fragment.getActivity().finish();
				} else {
					String strMsg = ApiRequest.getMessage(data, error, "未知错误");
					ToastUtil.show(context, strMsg);
				}
			}
		});
	}

	/**
	 * The product JSON is just the array built from selectedItems.
	 */
	private String buildProductJson(List<OrderInfo.ItemsBean> items, List<OrderInfo.ItemsBean.ProductsBean> selectedItems) {
		StringBuilder s = new StringBuilder();
		s.append(toJsonArray(selectedItems));
		return s.toString();
	}

	/**
	 * Builds a JSON array by hand, with one JsonUtil object per product holding product_id and qty
	 * and commas only between entries: two products give [{..},{..}], and an empty list gives [].
	 */
	private String toJsonArray(List<OrderInfo.ItemsBean.ProductsBean> list) {
		StringBuilder json = new StringBuilder();
		json.append("[");
		for (int i = 0; i < list.size(); ++i) {
			if (i > 0)
				json.append(",");
			OrderInfo.ItemsBean.ProductsBean item = list.get(i);
			NamePairsList params = new NamePairsList();

			params.add("product_id", item.getProduct_id());
			params.add("qty", item.getQty());

			json.append(JsonUtil.toJson(params));
		}
		json.append("]");
		return json.toString();
	}

	@Override
	public int getGroupCount() {
		int groupCount = 0;
		if (items != null && items.size() > 0) {
			groupCount = items.size();
		}
		return groupCount;
	}

	/**
	 * A null or empty product list counts as no children, but items itself must already be set.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount = 0;
		if (items.get(groupPosition).getProducts() != null && items.get(groupPosition).getProducts().size() > 0) {
			childCount = items.get(groupPosition).getProducts().size();
		}
		return childCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getProducts().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions and do not stay stable across data changes, which matches
	 * hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Besides drawing the group row, each call re-derives the group flag, recomputes allSelected
	 * and rebinds the shared reason selector and submit button.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
		final GroupViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shopping_car_group, null);
			holder = new GroupViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.storeName = (TextView) convertView.findViewById(R.id.tv_store_name);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		final OrderInfo.ItemsBean itemsBean = items.get(groupPosition);
		final String shopId = itemsBean.getOrder_id();
		String shopName = itemsBean.getSeller_shop_name();
		if (shopName != null) {
			holder.storeName.setText(shopName);
		} else {
			holder.storeName.setText("");
		}
		// The group flag is set true for each selected product and false at the first unselected
		// one, e.g. [selected, unselected] gives false. An empty product list leaves the previous
		// flag in place.
		for (int j = 0; j < itemsBean.getProducts().size(); j++) {
			boolean isSel_goods = itemsBean.getProducts().get(j).getIsSelect();
			if (!isSel_goods) {
				itemsBean.setIsSelect_shop(false);
				break;
			} else {
				itemsBean.setIsSelect_shop(true);
			}
		}
		final boolean isSel_shop = itemsBean.getIsSelect_shop();
		if (isSel_shop) {
			holder.checkBox.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.checkBox.setImageResource(R.drawable.checkbox_unselected);
		}

		// Uses the state captured at bind time: a selected group unselects itself and all its
		// products, otherwise it selects them all; the full redraw then re-derives everything.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				itemsBean.setIsSelect_shop(!isSel_shop);

				List<OrderInfo.ItemsBean.ProductsBean> products = itemsBean.getProducts();
				for (int i = 0; i < products.size(); i++) {
					products.get(i).setIsSelect(!isSel_shop);
				}
				notifyDataSetChanged();
			}
		});
		// The label lets the first unselected product end both loops at once.
		outer:
		for (int i = 0; i < items.size(); i++) {
			List<OrderInfo.ItemsBean.ProductsBean> proList = items.get(i).getProducts();
			for (int k = 0; k < proList.size(); k++) {
				boolean isSelected = proList.get(k).getIsSelect();
				if (!isSelected) {
					allSelected = false;
					break outer;
				} else {
					allSelected = true;
				}
			}
		}

		if (allSelected) {
		} else {
		}

		// Reconfigured on every group redraw with the two receive choices.
		reasonSelector.setFocusable(false);
		reasonSelector.removeKeyListener();
		reasonSelector.setShowAllListAlways(true);

		reasonSelector.setItemArrays(choices, null);

		// The listener is replaced on each group redraw, but it reads every group, so it behaves
		// the same whichever redraw set it last.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String is_get_item = reasonSelector.getText().toString();
				String intro = reasonInput.getText().toString();

				// Selected products are gathered across all groups, in group order and then
				// product order.
				List<OrderInfo.ItemsBean.ProductsBean> newList = new ArrayList<OrderInfo.ItemsBean.ProductsBean>();
				for (int i = 0; i < items.size(); i++) {
					List<OrderInfo.ItemsBean.ProductsBean> proList = items.get(i).getProducts();
					for (int j = 0; j < proList.size(); j++) {
						OrderInfo.ItemsBean.ProductsBean singleProduct = proList.get(j);
						if (singleProduct.getIsSelect()) {
							newList.add(singleProduct);
						}
					}
				}
				// Checks run in order: no selected product, then an empty receive choice or the
				// selector's prompt text, then an empty reason. The request is sent only when all
				// three pass.
				if (newList == null || newList.size() <= 0) {
					ToastUtil.show(context, "请选择要退款的商品");

				} else{
					if(is_get_item.equals("请选择") || is_get_item.equals("")){
						ToastUtil.show(context, "请选择是否收件");
					}else{
						if(intro.isEmpty()){
							ToastUtil.show(context, "请输入退单理由");
						}else{
							submitRefund(newList,items,is_get_item,intro);
						}
					}
				}
			}
		});

		return convertView;
	}

	static class GroupViewHolder {
		ImageView checkBox;
		TextView storeName;
		LinearLayout container;
	}

	/**
	 * Draws one product row and wires its select, add and subtract controls; each handler captures
	 * this row's product and redraws the whole list.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shopping_car_child, null);
			holder = new ChildViewHolder();
			holder.selectBox = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);

			holder.subtractButton = (ImageView) convertView.findViewById(R.id.iv_edit_subtract);
			holder.addButton = (ImageView) convertView.findViewById(R.id.iv_edit_add);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price_value);

			holder.qtyView = (TextView) convertView.findViewById(R.id.tv_edit_buy_number);

			holder.lastDivider = (View) convertView.findViewById(R.id.view_last);
			holder.divider = (View) convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		final OrderInfo.ItemsBean itemsBean = items.get(groupPosition);
		boolean shopCheck = itemsBean.getIsSelect_shop();
		final OrderInfo.ItemsBean.ProductsBean productsBean = itemsBean.getProducts().get(childPosition);
		String imgUrl = productsBean.getImage();
		String proId = productsBean.getProduct_id();
		String proName = productsBean.getTitle();
		String proPrice = productsBean.getPrice();
		String unit = productsBean.getStamp_unit();
		String qty = productsBean.getQty();

		final boolean isSelected = productsBean.getIsSelect();

		ImageHelper.displayImage2(imgUrl, holder.photo, true);

		if (proName != null) {
			holder.nameView.setText(proName);
		} else {
			holder.nameView.setText("");
		}

		if (proPrice != null) {
			// Price and unit are joined with a slash, e.g. price 2.5 and unit pc show 2.5/pc; a
			// null unit appears as the text null.
			holder.priceView.setText(proPrice+"/"+unit);
		} else {
			holder.priceView.setText("");
		}

		if (qty != null) {
			holder.qtyView.setText(qty);
		} else {
			holder.qtyView.setText("");
		}

		if (isSelected) {
			holder.selectBox.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.selectBox.setImageResource(R.drawable.checkbox_unselected);
		}
		holder.selectBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the state captured at bind time. Deselecting a product also clears its
				// group's flag, and the redraw re-derives that flag anyway.
				productsBean.setIsSelect(!isSelected);

				if(!isSelected){
				}else{
					itemsBean.setIsSelect_shop(false);
				}

				notifyDataSetChanged();
			}
		});

		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// the quantity is written back unchanged
				Integer newQty = Integer.valueOf(productsBean.getQty());
				productsBean.setQty(newQty + "");
				notifyDataSetChanged();
			}
		});

		holder.subtractButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Decrements down to a floor of 1, e.g. 3 becomes 2; at 1 it only shows a toast. A
				// non-numeric qty makes Integer.valueOf throw.
				Integer newQty = Integer.valueOf(productsBean.getQty());
				if (newQty > 1) {
					newQty--;
					productsBean.setQty(newQty + "");
				} else {
					ToastUtil.show(context, "商品不能再减少了");
				}
				notifyDataSetChanged();
			}
		});

		// The last child shows the closing divider instead of the regular one.
		if (childPosition == items.get(groupPosition).getProducts().size() - 1) {
			holder.divider.setVisibility(View.GONE);
			holder.lastDivider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.lastDivider.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; selection goes through each row's select box
		// instead.
		return false;
	}

	static class ChildViewHolder {
		ImageView selectBox;
		ImageView photo;

		ImageView subtractButton;
		TextView qtyView;
		ImageView addButton;

		TextView nameView;
		TextView priceView;

		TextView extraText;
		View lastDivider;
		View divider;
	}

	/**
	 * Replaces the backing list by reference and redraws; the user's selection and quantity
	 * changes are written into these same beans.
	 */
	public void setItems(List<OrderInfo.ItemsBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
