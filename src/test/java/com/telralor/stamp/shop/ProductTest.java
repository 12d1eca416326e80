/*
 * Tests a product's detail screen: detail() opens it with the product id in the intent and waits
 * for the title, and cartQty sums the server's cart quantities of user 10001 for one product. One
 * test follows the info page and a similar item and adds that to the cart; one checks that adding
 * while logged out starts the login screen, then adds two units after logging back in; one buys a
 * single unit through the order form to payment.
 */
package com.telralor.stamp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.shopping.PayForOrderFragment;
import com.telralor.stamp.ui.shopping.ShopingMallDetailFragment;
import com.telralor.stamp.ui.shopping.SubmitSingleOrderFragment;

import org.junit.Test;

/** Jobs 25, 26 and 28 (one product): product detail, add to cart and buy now. */
public class ProductTest extends ShopTestBase {

    /** A product's detail, opened as the mall lists open it, once loaded. */
    FragmentActivity detail(String productId) {
        // The product id travels under the fragment's own extra key, which the screen reads to
        // know what to load.
        Intent i = new Intent();
        i.putExtra(ShopingMallDetailFragment.extraKey, productId);
        FragmentActivity a = open(ShopingMallDetailFragment.class, i);
        // The title stays empty until the product has loaded, so a non-empty title means the
        // detail is ready.
        waitFor(() -> !text(a.findViewById(R.id.tv_proDetailTitle), R.id.tv_proDetailTitle).isEmpty());
        return a;
    }

    static int cartQty(String productId) {
        int n = 0;
        for (JsonElement e : server.snapshot().getAsJsonArray("carts")) {
            JsonObject c = e.getAsJsonObject();
            if ("10001".equals(c.get("uid").getAsString()) && productId.equals(c.get("product_id").getAsString())) {
                // Sums qty across matching records, so the same product on several cart rows still
                // counts in full.
                n += c.get("qty").getAsInt();
            }
        }
        return n;
    }

    @Test
    public void detailShowsTheProductItsDescriptionAndSimilarItems() {
        FragmentActivity a = detail("P101");
        assertEquals("2020庚子年生肖套票", text(a.findViewById(R.id.tv_proDetailTitle), R.id.tv_proDetailTitle));
        assertTrue(text(a.findViewById(R.id.ll_discountView)).contains("满100减5"));

        a.findViewById(R.id.title_right_btn).performClick();
        FragmentActivity info = follow(a);
        assertEquals("原胶全品，一套两枚。", text(info.findViewById(R.id.tv_content), R.id.tv_content));

        // Opens the similar item by title from the recommendation list once at least two entries
        // are laid out.
        child(recycler(a.findViewById(android.R.id.content), R.id.mRVRecommend, 2), "2018戊戌年").performClick();
        FragmentActivity similar = follow(a);
        waitFor(() -> text(similar.findViewById(R.id.tv_proDetailTitle), R.id.tv_proDetailTitle).equals("2018戊戌年生肖单枚"));
        clickAndWait(similar.findViewById(R.id.tv_addShoppingCar), "/shopping/add_shopping");
        assertEquals("已添加到购物车", toast());
        assertEquals(1, cartQty("P103"));
    }

    @Test
    public void addToCartWithAQuantity() throws Exception {
        FragmentActivity a = detail("P101");
        // Logs out only locally, so the next tap is judged by the app's own login state.
        ServiceLocator.getDataService().logoutLocal();
        a.findViewById(R.id.mBTAddCar).performClick();
        assertEquals(NewLoginFragment.class.getName(),
                shadowOf(a).getNextStartedActivity().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        // Restores the server data and the login before the real add.
        reseedAndLogIn();

        a.findViewById(R.id.mBTAddCar).performClick();
        View popup = latestOverlay();
        assertEquals("加入购物车", text(popup, R.id.tv_addToShoppingCar));
        ((CheckBox) popup.findViewById(R.id.mCxUnitPrice)).setChecked(false);
        // With no purchase mode ticked, adding is refused with a toast.
        popup.findViewById(R.id.tv_addToShoppingCar).performClick();
        assertEquals("请选择购买方式", toast());

        ((CheckBox) popup.findViewById(R.id.mCxUnitPrice)).setChecked(true);
        ((ViewGroup) popup.findViewById(R.id.numberAddSubView)).getChildAt(2).performClick();
        // Child 2 of the stepper is its plus control, so one tap takes the quantity from 1 to 2;
        // two units at 6.50, the one-unit price buy now shows, give 13.00.
        assertEquals("¥ 13.00", text(popup, R.id.tv_totalPrice));
        clickAndWait(popup.findViewById(R.id.tv_addToShoppingCar), "/shopping/add_shopping");
        assertEquals("已添加到购物车", toast());
        assertEquals(2, cartQty("P101"));
    }

    @Test
    public void buyNowChecksOutTheOneProduct() {
        FragmentActivity a = detail("P101");
        a.findViewById(R.id.mBTPay).performClick();
        View popup = latestOverlay();
        ((CheckBox) popup.findViewById(R.id.mCxUnitPrice)).setChecked(true);
        // Buy now reuses the popup's button, and add_shopping is still called before the order
        // form opens.
        clickAndWait(popup.findViewById(R.id.tv_addToShoppingCar), "/shopping/add_shopping");
        SubmitSingleOrderFragment submit = top(a);
        View v = submit.getView();
        waitFor(() -> text(v, R.id.tv_all_price).startsWith("¥ 6.5"));
        assertEquals("2020庚子年生肖套票", text(v, R.id.tv_name));
        // Buy now carries exactly one unit.
        assertEquals("× 1", text(v, R.id.tv_edit_buy_number));
        pickAddress(a, v.findViewById(R.id.ll_adress), "科技园1栋101");
        clickAndWait(v.findViewById(R.id.mTvSubmitOrder), "/order/create_order");
        assertTrue(top(a) instanceof PayForOrderFragment);
        // The receiver comes from the picked 科技园1栋101 address.
        assertEquals("张三", server.requests("/order/create_order").get(0).get("receive_user"));
    }
}
