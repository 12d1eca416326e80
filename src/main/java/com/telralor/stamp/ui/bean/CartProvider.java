package com.telralor.stamp.ui.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the cart rows of the old cart screen, kept in memory for the process and shared
 * by every instance.
 */
public class CartProvider {
    /**
     * Static, so every CartProvider shares the same rows, including ones made with the public
     * constructor.
     */
    private static final List<ShopCarData.ShopProductData> localData = new ArrayList<>();
    private static CartProvider instance;

    public CartProvider(Context context) {
    }

    public static CartProvider getInstance() {
        if (instance == null) {
            instance = new CartProvider(null);
        }
        return instance;
    }

    public List<ShopCarData.ShopProductData> getDataFromLocal() {
        // A copy: changing the returned list leaves the stored rows as they are.
        return new ArrayList<>(localData);
    }

    /**
     * Adds the row, or replaces the stored row of the same product.
     */
    public void updataData(ShopCarData.ShopProductData data) {
        // Delete first so the product keeps a single row. The updated row moves to the end of the
        // list.
        deleteData(data);
        localData.add(data);
    }

    public void deleteData(ShopCarData.ShopProductData data) {
        // Runs backwards so a removal does not shift the rows still to be checked. Every row with
        // that id is removed.
        for (int i = localData.size() - 1; i >= 0; i--) {
            if (localData.get(i).ex_product_id.equals(data.ex_product_id)) {
                localData.remove(i);
            }
        }
    }
}
