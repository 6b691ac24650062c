/*
 * Types the envelope's data as an object holding a list of marquee strings. The field name
 * marquee_info matches the key it is read from.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

import java.util.List;

/**
 * Marquee messages pushed to the stream screen.
 */
public class GetMerryGoRoundRes extends BaseIMRes<GetMerryGoRoundRes.GetMerryGoRoundResponse> {

    public static class GetMerryGoRoundResponse {
        /**
         * Nothing here sets it, so it stays null unless filled when the answer is parsed.
         */
        private List<String> marquee_info;

        public List<String> getMarquee_info() {
            return marquee_info;
        }
    }
}
