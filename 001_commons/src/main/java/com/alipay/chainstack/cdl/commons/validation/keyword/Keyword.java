/*
 * Names the validation rule keywords. Lookup matches a constant name exactly and falls back to
 * method for any other name.
 */
package com.alipay.chainstack.cdl.commons.validation.keyword;

public enum Keyword {
    length,
    value,
    contains,
    prefix,
    suffix,
    custom,
    regex,
    group,
    each,
    optional,
    notblank,
    key,
    method
    ;
    
    public static Keyword getByName(String name) {
        for (Keyword keyword : Keyword.values()){
            if (keyword.name().equals(name)) {
                return keyword;
            }
        }
        
        return Keyword.method;
    }

}
