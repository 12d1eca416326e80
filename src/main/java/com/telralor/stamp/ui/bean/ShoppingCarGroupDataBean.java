/*
 * Holder for the cart grouped by shop. Each ItemsBean per shop holds its ProductsBean rows, and
 * each row holds its price tiers. There are setters for the selection flags, the row list, a row's
 * quantity and a tier's price, so a screen can edit the parsed cart in place. All other fields are
 * read-only after parsing.
 */
package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * The cart from shopping/shopping_list, grouped by shop; the select flags are view state.
 */
public class ShoppingCarGroupDataBean {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One shop and its products in the cart.
     */
    public static class ItemsBean {
        private String shop_id;
        private String shop_name;
        private String seller_uuid;
        private List<ProductsBean> products;
        /**
         * Shop selection is stored on its own. Nothing in this class keeps it in step with the
         * products' isSelect flags.
         */
        private boolean isSelect_shop;

        public String getShop_id() {
            return shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getSeller_uuid() {
            return seller_uuid;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        /**
         * Replaces the list reference, and the getter returns that same list, so later edits to
         * the passed list show here too.
         */
        public void setProducts(List<ProductsBean> products) {
            this.products = products;
        }

        public boolean getIsSelect_shop() {
            return isSelect_shop;
        }

        public void setIsSelect_shop(boolean isSelect_shop) {
            this.isSelect_shop = isSelect_shop;
        }

        /**
         * One cart row; id is the cart row id, qty and stock are integer text.
         */
        public static class ProductsBean {
            private String id;
            private String product_id;
            private String title;
            private String image;
            /**
             * qty and stock are integer text. Checking one against the other means parsing both
             * first; for example "3" and "10" give 3 against 10.
             */
            private String qty;
            private String stock;
            /**
             * Tiers are kept as parsed. This class neither sorts them nor picks the one that
             * matches qty.
             */
            private List<UnitPriceItemsBean> unit_price_items;
            private boolean isSelect;

            public String getId() {
                return id;
            }

            public String getProduct_id() {
                return product_id;
            }

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }

            public String getQty() {
                return qty;
            }

            /**
             * Takes the new quantity as text, the same form as the parsed value.
             */
            public void setQty(String qty) {
                this.qty = qty;
            }

            public String getStock() {
                return stock;
            }

            public List<UnitPriceItemsBean> getUnit_price_items() {
                return unit_price_items;
            }

            public boolean getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(boolean isSelect) {
                this.isSelect = isSelect;
            }

            /**
             * One price tier: the price from qty items on.
             */
            public static class UnitPriceItemsBean {
                private String price;
                /**
                 * The threshold quantity, as text. A tier with qty "5" applies from the fifth item
                 * on.
                 */
                private String qty;

                public String getPrice() {
                    return price;
                }

                /**
                 * Overwrites this tier's price in place; price and qty both stay strings.
                 */
                public void setPrice(String price) {
                    this.price = price;
                }

                public String getQty() {
                    return qty;
                }
            }
        }
    }
}
