/*
 * Turns a JSON object of interface definitions into a map of Interface objects keyed by name, kept
 * in the order the names appear. Each key must pass the upper-camel check, and each value must be
 * an object or null. Each value is passed back to the codec to bind as an Interface, and then the
 * key is written into it as its name. A JSON null at the top level returns null rather than an
 * empty map.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Interface 反序列化
 */
public class InterfacesDeserializer extends StdDeserializer<Map<String, Interface>> {

    public InterfacesDeserializer() {
        this(null);
    }

    public InterfacesDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Map<String, Interface> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);
        if (node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法接口定义: %s", node));
        }

        // The LinkedHashMap keeps the declaration order of the source object and is sized to its
        // field count.
        Map<String, Interface> interfaces = new LinkedHashMap<>(node.size());

        Iterator<Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> childEntry = it.next();
            String interfaceName = childEntry.getKey();

            if (!CDLStringUtils.isUpperCamel(interfaceName)) {
                throw new RuntimeException(String.format("接口命名不规范, interface名称需为大写驼峰: %s", interfaceName));
            }

            JsonNode interfaceDef = childEntry.getValue();

            if (!interfaceDef.isNull() && !interfaceDef.isObject()) {
                throw new RuntimeException(String.format("非法接口定义: 接口%s配置不是Object", interfaceName));
            }

            if (interfaces.containsKey(interfaceName)) {
                throw new RuntimeException(String.format("重复接口定义: %s", interfaceName));
            }

            // A parser made by traverse() carries no codec, so readValueAs would fail without the
            // codec copied from the outer parser.
            JsonParser childParser = interfaceDef.traverse();
            childParser.setCodec(jp.getCodec());

            Interface interfaceInfo = childParser.readValueAs(Interface.class);
            // A null definition such as "Transfer": null binds to null here, and so becomes an
            // empty Interface named Transfer.
            if (interfaceInfo == null) {
                interfaceInfo = new Interface();
            }

            interfaceInfo.setName(interfaceName);
            interfaces.put(interfaceName, interfaceInfo);
        }

        return interfaces;
    }

}
