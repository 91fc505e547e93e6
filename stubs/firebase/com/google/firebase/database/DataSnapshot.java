/*
 * Stand-in for Firebase's DataSnapshot: one node of the JSON tree, mapped onto a class's fields by
 * name.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

public final class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            throw new DatabaseException("Can't convert " + value + " at " + path + " to " + valueType.getName());
        }
        JSONObject node = (JSONObject) value;
        try {
            T instance = valueType.getDeclaredConstructor().newInstance();
            for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Field field = findField(valueType, key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(instance, convert(node.get(key), field.getType(), key));
                }
            }
            return instance;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new DatabaseException("Can't map " + path + " to " + valueType.getName() + ": " + e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                return field;
            }
        }
        return null;
    }

    private Object convert(Object raw, Class<?> type, String key) {
        if (raw == JSONObject.NULL && !type.isPrimitive()) {
            return null;
        }
        if ((type == boolean.class || type == Boolean.class) && raw instanceof Boolean) {
            return raw;
        }
        if (type == String.class && raw instanceof String) {
            return raw;
        }
        if (raw instanceof Number) {
            Number number = (Number) raw;
            // Here a fractional number is refused for int or long. Firebase truncates it for int
            // and throws only when the value lies outside the 32-bit range, which this stub lets
            // intValue wrap.
            boolean whole = number.doubleValue() == Math.rint(number.doubleValue());
            if ((type == int.class || type == Integer.class) && whole) {
                return number.intValue();
            }
            if ((type == long.class || type == Long.class) && whole) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        throw new DatabaseException("Can't convert " + raw + " at " + path + "/" + key + " to " + type.getName());
    }
}
