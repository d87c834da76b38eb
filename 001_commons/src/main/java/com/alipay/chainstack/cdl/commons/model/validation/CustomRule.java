/*
 * Rule built with the no-argument constructor, so its fields stay null and no hook runs.
 */
package com.alipay.chainstack.cdl.commons.model.validation;

public class CustomRule extends BaseRule {
}
