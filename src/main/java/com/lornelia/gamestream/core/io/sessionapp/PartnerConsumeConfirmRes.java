package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

/**
 * A partner's confirmation of a consumption; partner_data goes on to the discount request.
 */
public class PartnerConsumeConfirmRes extends BaseIMRes<PartnerConsumeConfirmRes.PartnerConsumeConfirmResponse> {

    public static class PartnerConsumeConfirmResponse {
        /**
         * Kept in the key's own snake case. It is null when the answer carries none.
         */
        private String partner_data;

        public String getPartner_data() {
            return partner_data;
        }
    }
}
