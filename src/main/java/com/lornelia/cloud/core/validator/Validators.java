/*
 * Factory methods build ValidatorChain rules that keep the text, limit and message given to them
 * and test only when check is called. A failing rule sends its message to the optional callback
 * through report and returns false.
 */
package com.lornelia.cloud.core.validator;

import com.lornelia.cloud.core.Callback2;

/**
 * The rules the input screens check; a failing rule hands its message to the callback.
 */
public class Validators {

    public static ValidatorChain.Rule minLength(final CharSequence text, final int min, final String msg,
                                                final Callback2<String> onError) {
        return new ValidatorChain.Rule() {
            @Override
            public boolean check() {
                // Null text fails; for example, min 6 with "abc" returns false and reports msg.
                return report(text != null && text.length() >= min, msg, onError);
            }
        };
    }

    public static ValidatorChain.Rule maxLength(final CharSequence text, final int max, final String msg,
                                                final Callback2<String> onError) {
        return new ValidatorChain.Rule() {
            @Override
            public boolean check() {
                // Unlike minLength, null text passes the maximum rule.
                return report(text == null || text.length() <= max, msg, onError);
            }
        };
    }

    private static boolean report(boolean ok, String msg, Callback2<String> onError) {
        // With a null callback the failure goes unreported, but the result is still returned.
        if (!ok && onError != null) {
            onError.onResult(msg);
        }
        return ok;
    }
}
