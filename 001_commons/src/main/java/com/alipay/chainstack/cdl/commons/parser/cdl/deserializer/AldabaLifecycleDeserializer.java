/*
 * Reads a JSON object that maps Aldaba lifecycle function names to interface definitions, and
 * returns an insertion-ordered map of Interface objects. Each key must be lower snake_case, and
 * each value must be an object or null. Each value is read as an Interface through the outer
 * codec; a null value gives an empty Interface. The key is then stored as the alias and, converted
 * to UPPER_CAMEL, as the name. If the whole input is JSON null the method returns null, and any
 * other non-object input throws.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.base.CaseFormat;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AldabaLifecycleDeserializer extends StdDeserializer<Map<String, Interface>> {

    public AldabaLifecycleDeserializer() {
        this(null);
    }

    public AldabaLifecycleDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Map<String, Interface> deserialize(JsonParser jsonParser,
                                              DeserializationContext deserializationContext)
        throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isNull()) {
            return null;
        }
        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法接口定义: %s", node));
        }

        // A LinkedHashMap keeps the interfaces in the order they appear in the JSON.
        Map<String, Interface> interfaces = new LinkedHashMap<>(node.size());
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            String interfaceName = childEntry.getKey();
            if (!CDLStringUtils.isLowerUnderscore(interfaceName)) {
                throw new RuntimeException(
                    String.format("Aldaba生命周期函数需为snake_case: %s", interfaceName));
            }
            JsonNode interfaceDef = childEntry.getValue();
            // A null value is allowed through here; only strings, numbers, arrays and booleans are
            // rejected.
            if (!interfaceDef.isNull() && !interfaceDef.isObject()) {
                throw new RuntimeException(
                    String.format("非法接口定义: 接口%s配置不是Object", interfaceName));
            }
            if (interfaces.containsKey(interfaceName)) {
                throw new RuntimeException(String.format("重复接口定义: %s", interfaceName));
            }

            // Reading a NullNode as Interface gives null, which the check below replaces with a
            // default instance.
            JsonParser childParser = interfaceDef.traverse();
            childParser.setCodec(jsonParser.getCodec());
            Interface interfaceInfo = childParser.readValueAs(Interface.class);
            if (interfaceInfo == null) {
                interfaceInfo = new Interface();
            }
            // For example, the key "on_init" becomes alias "on_init", and its name is the key
            // converted to UPPER_CAMEL ("OnInit").
            interfaceInfo.setName(
                CDLStringUtils.anyCaseToAnyCase(interfaceName, CaseFormat.UPPER_CAMEL));
            interfaceInfo.setAlias(interfaceName);
            interfaces.put(interfaceName, interfaceInfo);
        }
        return interfaces;
    }
}
