// Part of the Cloud Firestore stand-in (the Firestore client is not served here): maps objects to stored values and back, as the real client's bean mapper does.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored values are null, String, Boolean, Long (every whole number), Double, Date, List and
 * Map<String, Object>. An object is written as the map of the properties its public getters name
 * (getX or isX gives x); it is read back through its public no-arg constructor, filling each stored
 * property through a public setter or else a field of that name (private fields included).
 */
final class Mapper {

    private Mapper() {
    }

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        // A map key that is not a String fails here with a ClassCastException, whereas the real
        // mapper throws an IllegalArgumentException saying such maps are not supported.
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), toStored(entry.getValue()));
            }
            return map;
        }
        // Any other object, arrays included, becomes the map of its getter properties. The real
        // mapper also writes public fields, honours @Exclude and @PropertyName, and rejects
        // arrays. Here no annotation is read, and an array gives an empty map.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : value.getClass().getMethods()) {
            String property = getterProperty(method);
            if (property != null) {
                map.put(property, toStored(invoke(method, value)));
            }
        }
        return map;
    }

    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        T bean;
        try {
            bean = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a public no-argument constructor", e);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Method setter = findSetter(type, entry.getKey());
            if (setter != null) {
                Type target = setter.getGenericParameterTypes()[0];
                if (entry.getValue() != null || !isPrimitive(target)) {
                    invoke(setter, bean, convert(entry.getValue(), target));
                }
                continue;
            }
            Field field = findField(type, entry.getKey());
            if (field != null && (entry.getValue() != null || !field.getType().isPrimitive())) {
                try {
                    field.setAccessible(true);
                    field.set(bean, convert(entry.getValue(), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            // No setter and no field: the property is skipped and keeps its default, as with the real client.
        }
        return bean;
    }

    /** Firestore's order of values: null, booleans, numbers (compared as numbers), dates, strings, lists, maps. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        int ta = typeOrder(a);
        int tb = typeOrder(b);
        if (ta != tb) {
            return Integer.compare(ta, tb);
        }
        if (a == null) {
            return 0;
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            // Through Double.compare a NaN sorts above every other number here, whereas Firestore
            // puts NaN before all other numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            for (int i = 0; i < la.size() && i < lb.size(); i++) {
                int c = compareValues(la.get(i), lb.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(la.size(), lb.size());
        }
        if (a instanceof Comparable) {
            // Strings compare by UTF-16 code units here, while Firestore orders them by their
            // UTF-8 bytes, so text with characters outside the Basic Multilingual Plane can sort
            // differently.
            return ((Comparable) a).compareTo(b);
        }
        // Two different maps are ordered here by their toString text, unlike Firestore, which
        // compares maps key by key.
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }

    private static int typeOrder(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof Date) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        } else if (value instanceof List) {
            return 5;
        }
        return 6;
    }

    /** Turns a stored value into the type of the setter parameter or field it goes to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(convert(item, arguments[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    map.put(entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return map;
            }
            type = raw;
        }
        if (!(type instanceof Class) || type == Object.class || type == Date.class) {
            return copy(value);
        }
        Class<?> c = (Class<?>) type;
        if (c == int.class || c == Integer.class) {
            return ((Number) value).intValue();
        } else if (c == long.class || c == Long.class) {
            return ((Number) value).longValue();
        } else if (c == double.class || c == Double.class) {
            return ((Number) value).doubleValue();
        } else if (c == float.class || c == Float.class) {
            return ((Number) value).floatValue();
        } else if (c == short.class || c == Short.class) {
            return ((Number) value).shortValue();
        } else if (c == byte.class || c == Byte.class) {
            return ((Number) value).byteValue();
        } else if (c == boolean.class || c == Boolean.class) {
            return (Boolean) value;
        } else if (c == String.class) {
            return (String) value;
        } else if (c.isEnum()) {
            return Enum.valueOf((Class) c, (String) value);
        } else if (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
            return copy(value);
        }
        return toBean((Map<String, Object>) value, c);
    }

    /** A fresh copy of stored lists and maps, so read objects never share them with the store. */
    private static Object copy(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    private static boolean isPrimitive(Type type) {
        return type instanceof Class && ((Class<?>) type).isPrimitive();
    }

    /** getX / isX with no arguments gives property x; null for any other method. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()
                || method.getParameterTypes().length != 0 || method.getReturnType() == void.class
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String prefix = name.startsWith("get") ? "get" : name.startsWith("is") ? "is" : null;
        if (prefix == null || name.length() == prefix.length()) {
            return null;
        }
        return propertyName(name.substring(prefix.length()));
    }

    /** Lower-cases the leading run of capitals: "OwnerUID" gives "ownerUID", "URL" gives "url". */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Method findSetter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().startsWith("set")
                    && method.getName().length() > 3 && method.getParameterTypes().length == 1
                    && propertyName(method.getName().substring(3)).equals(property)) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(name) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
