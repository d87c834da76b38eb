/*
 * Common contract for settings types: fill an instance from a JSON node using the parse context,
 * and check it with validate.
 */
package com.alipay.chainstack.cdl.commons.settings;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.fasterxml.jackson.databind.JsonNode;

public interface ISettings {

    void validate();

    ISettings deserialize(ParseContext context, JsonNode jsonNode);
}
