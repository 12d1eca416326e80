/*
 * Covers the cart against the test server: cart() opens it and waits for the 钱币之家 group,
 * productRow lays the expandable list out again and returns the row with a given title, and
 * cartRows counts the server's cart records for user 10001. Tests tap rows and footer buttons,
 * then check toasts, dialogs, totals and server records; the checkout test follows into the
 * confirm screen, picks an address and lands on payment.
 */
package com.telralor.stamp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.JsonElement;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.shopping.PayForOrderFragment;
import com.telralor.stamp.ui.shopping.ShopingCarTypeFragment;
import com.telralor.stamp.ui.shopping.ShoppingCarGroupFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 27-28: the cart (list, quantities, delete, empty) and checkout from the cart. */
public class CartTest extends ShopTestBase {

    /** The cart, opened as the mall tab's cart icon opens it, once its rows are shown. */
    FragmentActivity cart() {
        FragmentActivity a = open(ShoppingCarGroupFragment.class, null);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elv_shopping_car);
        // Laid out inside the wait, so rows filled after the data arrives become children that can
        // be read.
        waitFor(() -> {
            layOut(list);
            return text(list).contains("钱币之家");
        });
        return a;
    }

    /**
     * Lays the list out before searching, so the rows found are the ones redrawn after the last
     * tap.
     */
    static View productRow(FragmentActivity a, String title) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elv_shopping_car);
        layOut(list);
        return child(list, title);
    }

    int cartRows() {
        int n = 0;
        for (JsonElement e : server.snapshot().getAsJsonArray("carts")) {
            // Adds one per record of user 10001, whatever that record's quantity.
            n += "10001".equals(e.getAsJsonObject().get("uid").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void cartListsItemsByShopAndChangesQuantities() {
        FragmentActivity a = cart();
        String all = text(a.findViewById(R.id.elv_shopping_car));
        assertTrue(all, all.contains("集邮小铺") && all.contains("2019己亥年生肖套票") && all.contains("2020贺岁纪念币一卷"));
        productRow(a, "2019己亥年").findViewById(R.id.iv_edit_add).performClick();
        View row = productRow(a, "2019己亥年");
        // One tap on plus takes this row from 2 to 3.
        assertEquals("3", text(row, R.id.tv_edit_buy_number));
        row.findViewById(R.id.iv_select).performClick();
        // Called only for its layOut, so the footer total is read after the selection has redrawn
        // the list.
        productRow(a, "集邮小铺");
        // Three of the 己亥 set selected give 26.40, i.e. 3 × 8.80.
        assertEquals("¥26.40", text(a.findViewById(R.id.tv_total_price), R.id.tv_total_price));
    }

    @Test
    public void deleteAnItem() {
        FragmentActivity a = cart();
        productRow(a, "2020贺岁纪念币").findViewById(R.id.iv_singleDelete).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定要删除该商品吗？", text(dialog, R.id.tv_message));
        clickAndWait(dialog.findViewById(R.id.tv_logout_confirm), "/shopping/del_shopping");
        assertEquals("C2", server.requests("/shopping/del_shopping").get(0).get("id"));
        assertNull(record("carts", "id", "C2"));
        // Deleting an item here is expected to close the cart activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyTheCart() {
        FragmentActivity a = cart();
        a.findViewById(R.id.tv_titlebar_right).performClick();
        // The title's right button switches to edit mode, which shows the delete button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delete).getVisibility());
        a.findViewById(R.id.btn_delete).performClick();
        // Emptying is refused until every item is selected.
        assertEquals("请全选所有商品", toast());
        a.findViewById(R.id.ll_select_all).performClick();
        a.findViewById(R.id.btn_delete).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定要清空所有商品吗？", text(dialog, R.id.tv_message));
        clickAndWait(dialog.findViewById(R.id.tv_logout_confirm), "/shopping/empty_shopping");
        // No record of user 10001 may remain on the server.
        assertEquals(0, cartRows());
    }

    @Test
    public void checkoutFromTheCart() {
        FragmentActivity a = cart();
        a.findViewById(R.id.btn_order).performClick();
        // Ordering with nothing selected only shows a toast.
        assertEquals("请选择要购买的商品", toast());
        productRow(a, "2019己亥年").findViewById(R.id.iv_select).performClick();
        productRow(a, "集邮小铺");
        a.findViewById(R.id.btn_order).performClick();
        ShopingCarTypeFragment confirm = top(a);
        View v = confirm.getView();
        // Two of the 己亥 set at 8.80 give 17.60, which the prefix ¥ 17.6 matches.
        waitFor(() -> text(v, R.id.tv_allprice_total).startsWith("¥ 17.6"));
        assertTrue(text(v).contains("2019己亥年生肖套票"));
        assertTrue(!text(v).contains("2020贺岁纪念币"));
        // The address row's parent is passed to pickAddress as the view to tap.
        pickAddress(a, (View) v.findViewById(R.id.ll_alterAdress).getParent(), "福田区中心路8号");
        assertEquals("张三", text(v, R.id.mTvConfirmOrderRecName));
        clickAndWait(v.findViewById(R.id.tv_commitOrder), "/order/create_order");
        assertTrue(top(a) instanceof PayForOrderFragment);
        // The order request marks a cart checkout with is_shopping 1, and the bought row C1 is
        // removed from the cart.
        assertEquals("1", server.requests("/order/create_order").get(0).get("is_shopping"));
        assertEquals("公司", server.requests("/order/create_order").get(0).get("tag"));
        assertNull(record("carts", "id", "C1"));
    }
}
