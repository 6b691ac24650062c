/*
 * Exercises ValidatorChain with length rules from Validators that report through a shared toast
 * callback. Both callbacks add to one events list, so the list's printed form shows, in order,
 * which message fired and whether the submit action ran. The last test builds a rule over a
 * StringBuilder and changes it afterwards, which shows the text is read when validate runs and not
 * when the rule is added.
 */
package com.lornelia.cloud.core.validator;

import static org.junit.Assert.assertEquals;

import com.lornelia.cloud.core.Callback2;
import com.lornelia.cloud.core.SuccessAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The login screens submit through validate(SuccessAction): the chain must stop at the first
 * failing rule with its message, and run the action only when every rule passes.
 */
public class ValidatorChainTest {

    /**
     * A fresh list for every test, since JUnit creates a new instance for each test method.
     */
    private final List<String> events = new ArrayList<>();

    private final Callback2<String> toast = new Callback2<String>() {
        @Override
        public void onResult(String msg) {
            events.add(msg);
        }
    };

    private final SuccessAction submit = new SuccessAction() {
        @Override
        public void onSuccess() {
            events.add("submit");
        }
    };

    private void phoneRules(ValidatorChain chain, CharSequence phone, CharSequence password) {
        // Both phone rules use 11, so exactly 11 characters passes: 7 characters fail the minimum
        // and 12 fail the maximum.
        chain.addRule(Validators.minLength(phone, 11, "short", toast));
        chain.addRule(Validators.maxLength(phone, 11, "long", toast));
        chain.addRule(Validators.minLength(password, 1, "empty password", toast));
    }

    @Test
    public void stopsAtTheFirstFailingRule() {
        ValidatorChain chain = new ValidatorChain();
        // The password is empty too, yet only "short" is recorded, because the chain stops at the
        // first rule that fails.
        phoneRules(chain, "1380013", "");
        chain.validate(submit);
        assertEquals("[short]", events.toString());

        events.clear();
        chain = new ValidatorChain();
        // 12 digits pass minLength and fail maxLength, so only "long" is recorded.
        phoneRules(chain, "138001380001", "");
        chain.validate(submit);
        assertEquals("[long]", events.toString());
    }

    @Test
    public void runsTheSuccessActionWhenEveryRulePasses() {
        ValidatorChain chain = new ValidatorChain();
        phoneRules(chain, "13800138000", "pw");
        chain.validate(submit);
        assertEquals("[submit]", events.toString());
    }

    @Test
    public void checksTheTextAsItIsWhenSubmitted() {
        StringBuilder field = new StringBuilder();
        ValidatorChain chain = new ValidatorChain();
        chain.addRule(Validators.minLength(field, 1, "empty", toast));
        // The text is added after the rule was created; if the rule had kept the empty text,
        // "empty" would be recorded instead of submit.
        field.append("x");
        chain.validate(submit);
        assertEquals("[submit]", events.toString());
    }
}
