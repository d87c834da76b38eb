/*
 * Abstract base for CDL deserializers. It gives subclasses the contract codec and contract type of
 * the current parse, which CDLParser looks up from the DeserializationContext. The constructors
 * only pass their argument on to StdDeserializer.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.enums.CodecEnum;
import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.parser.CDLParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

public abstract class BaseCdlDeserializer<T> extends StdDeserializer<T> {

    protected BaseCdlDeserializer(Class<?> vc) {
        super(vc);
    }

    protected BaseCdlDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected BaseCdlDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    /**
     * Only valid inside a deserialize call, because it needs that call's context; the value comes
     * from CDLParser.
     */
    protected CodecEnum getContractCodec(DeserializationContext context) {
        return CDLParser.getContractCodec(context);
    }

    protected ContractTypeEnum getContractType(DeserializationContext context) {
        return CDLParser.getContractType(context);
    }
}
