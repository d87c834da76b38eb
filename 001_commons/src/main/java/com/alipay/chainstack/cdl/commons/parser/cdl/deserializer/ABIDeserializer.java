/*
 * Turns a JSON document into an ABI, accepting either a bare ABI object or a wrapper object whose
 * "abi" field holds the real definition. The wrapped form is re-read as ABI through the parser's
 * codec. The bare form goes to the default bean deserializer passed in at construction, and then
 * init() is called on the result. resolve forwards to that default deserializer so it is ready
 * before the first deserialize call.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.abi.ABI;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;

import java.io.IOException;

public class ABIDeserializer extends StdDeserializer<ABI> implements ResolvableDeserializer {

    private static final String ABI_DEFINITION = "abi";

    /**
     * Standard bean deserializer for ABI. resolve casts it to ResolvableDeserializer, so a
     * delegate without that interface fails there with ClassCastException.
     */
    private final JsonDeserializer<?> defaultDeserializer;

    public ABIDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(ABI.class);
        this.defaultDeserializer = defaultDeserializer;
    }

    @Override
    public ABI deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
        throws IOException {
        // Reads the whole value as a tree first, so the code can check for the "abi" key before
        // choosing how to parse.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法abi文件: %s", node));
        }
        //abi文件含有"abi"子字段时，直接解析该子字段
        if (node.has(ABI_DEFINITION)) {
            JsonNode abiNode = node.get(ABI_DEFINITION);
            // A parser from traverse() carries no codec, and readValueAs needs one, so the outer
            // codec is copied onto it.
            JsonParser abiParser = abiNode.traverse();
            abiParser.setCodec(jsonParser.getCodec());
            return abiParser.readValueAs(ABI.class);
        } else {
            // The TreeTraversingParser starts before any token, and nextToken moves it onto
            // START_OBJECT, which is where the bean deserializer expects to begin.
            JsonParser childParser = new TreeTraversingParser(node, jsonParser.getCodec());
            childParser.nextToken();
            ABI abi = (ABI) this.defaultDeserializer.deserialize(childParser, deserializationContext);
            // init runs only after the delegate has filled every field from the JSON.
            abi.init();
            return abi;
        }
    }

    @Override
    public void resolve(DeserializationContext deserializationContext) throws JsonMappingException {
        ((ResolvableDeserializer) this.defaultDeserializer).resolve(deserializationContext);
    }

}
