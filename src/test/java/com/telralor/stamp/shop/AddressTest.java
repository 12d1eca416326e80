/*
 * Exercises the address book against the test server: list() opens it and waits for two rows, then
 * each test drives a form or dialog and checks the server's records through snapshot and record.
 * The add test fills the form and region picker, the edit test flips the default switch and saves
 * a rename, and the delete test confirms a long-press dialog. book holds the list's activity so
 * follow can reach the form it starts.
 */
package com.telralor.stamp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telralor.stamp.R;
import com.telralor.stamp.ui.shopping.MyReceiverAddressFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 29: the address book: list, add with the region picker, edit, default, delete. */
public class AddressTest extends ShopTestBase {

    /**
     * Set by list(); every test calls list() before using it.
     */
    FragmentActivity book;

    /** The address book, opened as the personal centre opens it, once listed. */
    RecyclerView list() {
        book = open(MyReceiverAddressFragment.class, null);
        return recycler(book.findViewById(android.R.id.content), R.id.mRVMyAdderss, 2);
    }

    /**
     * Scans the server's current address array by receiver name; null when no stored address has
     * that receiver.
     */
    static JsonObject addressWith(String receiver) {
        for (JsonElement e : server.snapshot().getAsJsonArray("addresses")) {
            if (receiver.equals(e.getAsJsonObject().get("receive_user").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static void type(FragmentActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void addAnAddressWithTheRegionPicker() {
        list();
        book.findViewById(R.id.title_right_btn).performClick();
        FragmentActivity form = follow(book);
        form.findViewById(R.id.title_right_btn).performClick();
        // Saving an empty form is refused with a toast before any request.
        assertEquals("请输入收货人姓名", toast());

        type(form, R.id.mEtAddReceiver, "李四");
        type(form, R.id.mEtAddPhone, "13900000009");
        form.findViewById(R.id.ll_city).performClick();
        ViewGroup picker = (ViewGroup) latestOverlay().findViewById(R.id.apvAddress);
        ((Spinner) picker.getChildAt(0)).setSelection(2);
        // Each spinner's choice refills the next one, so the picker is laid out and idled before
        // the next selection; child 3 is then clicked to apply the choice, which writes the region
        // into mTvCity.
        layOut(picker);
        idle();
        ((Spinner) picker.getChildAt(1)).setSelection(1);
        layOut(picker);
        idle();
        picker.getChildAt(3).performClick();
        assertEquals("广东省深圳市福田区", text(form.findViewById(R.id.mTvCity), R.id.mTvCity));
        type(form, R.id.mEtAddDetAddress, "科技路1号");
        clickAndWait(form.findViewById(R.id.title_right_btn), "/express/add_address");
        JsonObject added = addressWith("李四");
        // The stored address joins region and street; 公司 is the expected tag even though this test
        // never picks one.
        assertEquals("广东省深圳市福田区科技路1号", added.get("address").getAsString());
        assertEquals("公司", added.get("tag").getAsString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void editAnAddressAndMakeItTheDefault() {
        RecyclerView rv = list();
        child(rv, "福田区中心路8号").findViewById(R.id.iv_editor).performClick();
        FragmentActivity form = follow(book);
        assertEquals("张三", text(form.findViewById(R.id.mEtAddReceiver), R.id.mEtAddReceiver));
        clickAndWait(form.findViewById(R.id.default_adress_switch_btn), "/address/set_default_address");
        // A2 is the 福田区中心路8号 entry opened for editing, and the switch sends its request at once,
        // before the form is saved.
        assertEquals("A2", server.requests("/address/set_default_address").get(0).get("address_id"));
        assertEquals("1", record("addresses", "address_id", "A2").get("is_default").getAsString());

        type(form, R.id.mEtAddReceiver, "张小三");
        clickAndWait(form.findViewById(R.id.title_right_btn), "/express/update_address");
        assertEquals("张小三", record("addresses", "address_id", "A2").get("receive_user").getAsString());
    }

    @Test
    public void deleteAnAddressByALongPress() {
        RecyclerView rv = list();
        // performLongClick returns true only when a listener handled the press.
        assertTrue(child(rv, "科技园1栋101").performLongClick());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定要删除该地址吗？", text(dialog, R.id.tv_message));
        clickAndWait(dialog.findViewById(R.id.tv_logout_confirm), "/express/del_address");
        assertNull(record("addresses", "address_id", "A1"));
        // Unlike deleting from the cart, removing an address leaves the book open; the list is
        // laid out again so the check sees the row gone.
        assertTrue(!book.isFinishing());
        layOut(rv);
        assertTrue(!text(rv).contains("科技园1栋101"));
    }
}
