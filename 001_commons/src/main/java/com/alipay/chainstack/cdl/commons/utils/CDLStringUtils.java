/*
 * Checks and converts the naming styles of CDL names. The is* checks match whole names against
 * fixed patterns and return false for null, while anyCaseToAnyCase guesses the source style and
 * converts it with Guava CaseFormat.
 */
package com.alipay.chainstack.cdl.commons.utils;

import com.google.common.base.CaseFormat;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * naming-case helpers for CDL names.
 *
 */
public final class CDLStringUtils {

    private static final Pattern UPPER_CAMEL = Pattern.compile("^[A-Z][a-zA-Z0-9]*$");

    private static final Pattern LOWER_CAMEL = Pattern.compile("^[a-z][a-zA-Z0-9]*$");

    /**
     * Lowercase letters and digits in parts split by single underscores: a_b1 matches, while a__b,
     * a_ and A_b do not.
     */
    private static final Pattern LOWER_UNDERSCORE = Pattern.compile("^[a-z][a-z0-9]*(_[a-z0-9]+)*$");

    private CDLStringUtils() {
    }

    public static boolean isUpperCamel(String name) {
        return name != null && UPPER_CAMEL.matcher(name).matches();
    }

    public static boolean isLowerCamel(String name) {
        return name != null && LOWER_CAMEL.matcher(name).matches();
    }

    public static boolean isLowerUnderscore(String name) {
        return name != null && LOWER_UNDERSCORE.matcher(name).matches();
    }

    /**
     * convert a name of any case (snake, hyphen, upper or lower camel) to the target case.
     *
     * @param name   name in any case
     * @param target target case
     * @return converted name
     */
    public static String anyCaseToAnyCase(String name, CaseFormat target) {
        // Null and empty names come back unchanged, which also keeps sourceFormat from calling
        // charAt(0) on an empty name.
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        return sourceFormat(name).to(target, name);
    }

    public static String toLowerCaseFirstOne(String name) {
        if (StringUtils.isEmpty(name) || Character.isLowerCase(name.charAt(0))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static CaseFormat sourceFormat(String name) {
        // Underscore wins over hyphen. MY_NAME is upper underscore, while my_name and My_name fall
        // to lower underscore; my-name is lower hyphen. With neither sign, the first letter picks
        // upper or lower camel, so anyCaseToAnyCase(my_name, UPPER_CAMEL) gives MyName.
        if (name.contains("_")) {
            return name.equals(name.toUpperCase()) ? CaseFormat.UPPER_UNDERSCORE : CaseFormat.LOWER_UNDERSCORE;
        }
        if (name.contains("-")) {
            return CaseFormat.LOWER_HYPHEN;
        }
        return Character.isUpperCase(name.charAt(0)) ? CaseFormat.UPPER_CAMEL : CaseFormat.LOWER_CAMEL;
    }
}
