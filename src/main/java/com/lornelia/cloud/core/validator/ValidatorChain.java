/*
 * Runs form checks ahead of an action; addRule returns the chain so rules can be added in one
 * expression, and the list keeps insertion order.
 */
package com.lornelia.cloud.core.validator;

import com.lornelia.cloud.core.SuccessAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the rules in the order they were added. Validating with the success action runs the chain: the
 * first failing rule reports its message and stops it; if every rule passes the action runs.
 */
public class ValidatorChain {

    /**
     * One check; a failing rule reports its own message and returns false.
     */
    public interface Rule {
        boolean check();
    }

    private final List<Rule> rules = new ArrayList<>();

    public ValidatorChain addRule(Rule rule) {
        rules.add(rule);
        return this;
    }

    public void validate(SuccessAction action) {
        for (Rule rule : rules) {
            // Stops at the first failure, so later rules are not checked and their messages never
            // show; with no rules the action runs at once.
            if (!rule.check()) {
                return;
            }
        }
        action.onSuccess();
    }
}
