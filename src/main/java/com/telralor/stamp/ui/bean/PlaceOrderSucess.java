package com.telralor.stamp.ui.bean;

/**
 * The reply of order/create_order: the order group number and the amount to pay.
 */
public class PlaceOrderSucess {
    private String groupno;
    /**
     * A float, unlike the text amounts in the other replies; format it before showing.
     */
    private float pay_amount;

    public String getGroupno() {
        return groupno;
    }

    public float getPay_amount() {
        return pay_amount;
    }
}
