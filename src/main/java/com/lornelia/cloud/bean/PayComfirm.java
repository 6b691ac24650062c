package com.lornelia.cloud.bean;

/**
 * Reply of the pay-by-use confirmation (anliang_confirm).
 */
public class PayComfirm {
    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /** Queue and service data to go on with. */
    public static class DataBean {
        private String cque_data;
        /**
         * ser_data reuses Connect.Meal, so it parses with the same fields as a connect reply's
         * meal.
         */
        private Connect.Meal ser_data;

        public String getCque_data() {
            return cque_data;
        }

        public Connect.Meal getSer_data() {
            return ser_data;
        }
    }
}
