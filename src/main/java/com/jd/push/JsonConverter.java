/*
 * Converts between JSON text and plain objects by reflection on declared fields, up the class
 * chain to Object. fromJson parses the text, then toBean builds the object through its no-argument
 * constructor and fills each field that has a non-null value under its name. readValue coerces
 * scalars and recurses for nested objects. toJson walks the fields the same way through toObject,
 * writing scalars as they are and other values as nested objects. Both skip static, transient and
 * synthetic fields, and errors are logged and turned into null or an empty string.
 */
package com.jd.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Maps JSON objects to beans and back by field name (private fields included; static and
 * transient fields are left out). Field types: String, the primitives and their boxes, and nested
 * beans. Returns null from fromJson when the text is not a JSON object.
 */
public class JsonConverter {

    /**
     * Null text gives null; malformed JSON, a JSON array, or a type that cannot be built also give
     * null after a log line.
     */
    public <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return toBean(new JSONObject(json), type);
        } catch (JSONException e) {
            LogUtils.error("JsonConverter", "fromJson: " + e.getMessage());
            return null;
        }
    }

    public String toJson(Object bean) {
        if (bean == null) {
            // A null bean becomes the JSON literal null, while a conversion failure gives "".
            return "null";
        }
        try {
            return toObject(bean).toString();
        } catch (JSONException e) {
            LogUtils.error("JsonConverter", "toJson: " + e.getMessage());
            return "";
        }
    }

    private <T> T toBean(JSONObject json, Class<T> type) throws JSONException {
        T bean;
        try {
            // Needs a no-argument constructor, which can be private because access is forced.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + type.getName());
        }
        // Fields declared in superclasses are filled too, walking up until Object.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Absent keys and JSON null leave the field at the value the constructor gave it.
                if (skip(field) || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                Object value = readValue(json.get(field.getName()), field.getType());
                try {
                    field.setAccessible(true);
                    field.set(bean, value);
                } catch (IllegalAccessException e) {
                    throw new JSONException("cannot set " + field.getName());
                }
            }
        }
        return bean;
    }

    private Object readValue(Object raw, Class<?> type) throws JSONException {
        if (type == String.class) {
            // Any value becomes text for a String field: 5 gives "5" and true gives "true".
            return raw.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed, so 3.9 in an int field gives 3; text is parsed, and "abc"
            // throws NumberFormatException, which is not a JSONException and is not caught by
            // fromJson.
            return raw instanceof Number ? ((Number) raw).intValue() : Integer.parseInt(raw.toString());
        }
        if (type == long.class || type == Long.class) {
            return raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(raw.toString());
        }
        if (type == double.class || type == Double.class) {
            return raw instanceof Number ? ((Number) raw).doubleValue() : Double.parseDouble(raw.toString());
        }
        if (type == float.class || type == Float.class) {
            return raw instanceof Number ? ((Number) raw).floatValue() : Float.parseFloat(raw.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            // A JSON boolean is used as is; any other value is true only for the text "true" in
            // any case, so 1 gives false.
            return raw instanceof Boolean ? raw : Boolean.parseBoolean(raw.toString());
        }
        // Other field types must hold a JSON object, which becomes a nested bean; arrays and other
        // values reach the exception below.
        if (raw instanceof JSONObject) {
            return toBean((JSONObject) raw, type);
        }
        throw new JSONException("unexpected value for " + type.getName());
    }

    private JSONObject toObject(Object bean) throws JSONException {
        JSONObject json = new JSONObject();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (skip(field)) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    throw new JSONException("cannot read " + field.getName());
                }
                // Null fields are left out instead of being written as JSON null.
                if (value == null) {
                    continue;
                }
                // Anything that is not a string, number or boolean is walked field by field as a
                // nested object.
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    json.put(field.getName(), value);
                } else {
                    json.put(field.getName(), toObject(value));
                }
            }
        }
        return json;
    }

    private boolean skip(Field field) {
        int m = field.getModifiers();
        // Synthetic fields, such as an inner class's reference to its outer instance, are skipped
        // as well.
        return Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic();
    }
}
