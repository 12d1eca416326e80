/*
 * Fetches the year-book list and shows one row per returned entry in a vertical list with
 * dividers. loadYearBooks sends a GET request and does all list setup inside its callback. Entries
 * are appended to the items field, and then a layout manager, an adapter, a divider and a click
 * handler are attached to the RecyclerView from the inflated layout. Each row is an empty
 * YearBookItem and the adapter binds nothing into it, so a row shows only what list_item_year_book
 * itself contains; a tap shows a toast with the row's 1-based number.
 */
package com.telralor.stamp.ui.encyclopedia;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearBookFragment extends FragmentRoot {

    private View rootView;
    private List<YearBookItem> items = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_year_book, container, false);

        loadYearBooks();

        return rootView;
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }

    private void loadYearBooks() {
        // Looked up before the request is sent and declared final so the callback can use it.
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVYearBook);

        // Cleared so the callback's results replace those of an earlier load instead of extending
        // them.
        items.clear();
        String url = String.format("%s/stamp/get_stamp_year_book_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // This local array shadows the items field, which is why the loop adds to
                        // YearBookFragment.this.items. For example, a five-entry array appends
                        // five YearBookItem objects.
                        JSONArray items = (JSONArray) result.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                YearBookItem item = new YearBookItem();
                                JSONObject jsonNav = items.getJSONObject(i);
                                YearBookFragment.this.items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This setup runs whether or not the request succeeded, so a failed request still
                // leaves an empty list with its layout manager and adapter in place.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                // The local array is out of scope outside the try block, so items here is the
                // field filled above.
                YearBookAdapter adapter = new YearBookAdapter(R.layout.list_item_year_book, items);
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // position is zero-based, so tapping the first row reports 1.
                        Toast.makeText(getActivity(), "点击了第" + (position + 1) + "条条目", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    class YearBookItem {
    }

    class YearBookAdapter extends BaseQuickAdapter<YearBookItem, BaseViewHolder> {

        public YearBookAdapter(@LayoutRes int layoutResId, @Nullable List<YearBookItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, YearBookItem item) {

        }
    }

}
