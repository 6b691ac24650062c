/*
 * Types the quit tip's data: a type number, the time left as text and the refund amount as an int.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

/**
 * The tip shown before quitting: type 1 experience, 2 paid (time left and refund).
 */
public class QuitSessionTipRes extends BaseIMRes<QuitSessionTipRes.QuitSessionTipResponse> {

    public static class QuitSessionTipResponse {
        /**
         * Not checked here; a number other than 1 or 2 is kept as it is, and the code that reads
         * it decides what it means.
         */
        private int type;
        private String leftTime;
        private int refundMoney;

        public int getType() {
            return type;
        }

        public String getLeftTime() {
            return leftTime;
        }

        public int getRefundMoney() {
            return refundMoney;
        }
    }
}
