package com.alipay.chainstack.commons.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers: read and write bean properties through their accessors, falling back to the fields.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * read a field directly, whatever its visibility.
     *
     * @param bean  object to read
     * @param field field name, looked up in the class and its superclasses
     * @return the field value, or null when the bean is null or has no such field
     */
    public static Object getProperty(Object bean, String field) {
        if (bean == null) {
            return null;
        }
        Field f = findField(bean.getClass(), field);
        if (f == null) {
            return null;
        }
        try {
            f.setAccessible(true);
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(String.format("unable to read field %s", field), e);
        }
    }

    /**
     * read a property with its getter (getX / isX), else with its field.
     *
     * @param bean     object to read
     * @param property property name
     * @return the property value, or null when the bean is null or has no such property
     */
    public static Object getPropertyWithFallback(Object bean, String property) {
        if (bean == null) {
            return null;
        }
        String suffix = capitalize(property);
        for (String name : new String[] {"get" + suffix, "is" + suffix}) {
            Method method = findMethod(bean.getClass(), name, 0, null);
            if (method != null) {
                try {
                    return method.invoke(bean);
                } catch (Exception e) {
                    throw new IllegalStateException(String.format("unable to read property %s", property), e);
                }
            }
        }
        return getProperty(bean, property);
    }

    /**
     * write a property with its setter (setX), else with its field; a bean without the property is left as it is.
     *
     * @param bean     object to write
     * @param property property name
     * @param value    new value
     */
    public static void setPropertyWithFallback(Object bean, String property, Object value) {
        if (bean == null) {
            return;
        }
        Method method = findMethod(bean.getClass(), "set" + capitalize(property), 1, value);
        try {
            if (method != null) {
                method.invoke(bean, value);
                return;
            }
            Field f = findField(bean.getClass(), property);
            if (f != null) {
                f.setAccessible(true);
                f.set(bean, value);
            }
        } catch (Exception e) {
            throw new IllegalStateException(String.format("unable to write property %s", property), e);
        }
    }

    /**
     * read a nested property by a dotted path, e.g. "order.name".
     *
     * @param path dotted path
     * @param bean root object
     * @return the value, or null when a part of the path is null
     */
    public static Object getFieldByPath(String path, Object bean) {
        Object current = bean;
        for (String part : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = getPropertyWithFallback(current, part);
        }
        return current;
    }

    private static String capitalize(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> clazz, String name, int paramCount, Object arg) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != paramCount || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                if (paramCount == 1 && !accepts(m.getParameterTypes()[0], arg)) {
                    continue;
                }
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?> type, Object arg) {
        if (arg == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            return Array.get(Array.newInstance(type, 1), 0).getClass().isInstance(arg);
        }
        return type.isInstance(arg);
    }
}
