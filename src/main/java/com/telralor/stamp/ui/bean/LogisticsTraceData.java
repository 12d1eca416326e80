package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * A shipment's trace as parsed from order/query_logistics and order/query_back_logistics.
 */
public class LogisticsTraceData {
    /**
     * Null when the reply has no result, so check it before reading the trace.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * Courier, number, state (1 = in transit) and the trace lines, newest first.
     */
    public static class ResultBean {
        private String type;
        private String number;
        private int deliverystatus;
        private List<ListBean> list;

        public String getType() {
            return type;
        }

        public String getNumber() {
            return number;
        }

        public int getDeliverystatus() {
            return deliverystatus;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One trace line.
         */
        public static class ListBean {
            /**
             * time is kept as sent, not parsed. The list keeps the reply's order; nothing here
             * sorts it.
             */
            private String time;
            private String status;

            public String getTime() {
                return time;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
