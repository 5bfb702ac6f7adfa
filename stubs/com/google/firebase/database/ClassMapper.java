// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts between Java objects and the tree form kept by the database: String, Long, Double,
 * Boolean, or a non-empty Map of String to tree values (a TreeMap in key order when stored).
 * Tree values are never mutated once built, so snapshots may share them.
 */
final class ClassMapper {

    private ClassMapper() {
    }

    /** A new, empty tree node whose children iterate in key order. */
    static Map<String, Object> newNode() {
        return new TreeMap<>(Query.KEY_ORDER);
    }

    /** Java object to tree form; null and empty maps give null (no value). */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(e.getKey()), toTree(e.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), toTree(list.get(i)));
            }
        } else {
            for (Field field : mappedFields(value.getClass())) {
                try {
                    putChild(node, field.getName(), toTree(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Cannot read field " + field, e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** Parsed org.json value to plain Java (Map, List, ...) ready for toTree; JSONObject.NULL is null. */
    static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Tree form to a deep, plain copy: maps become HashMaps. */
    static Object toPlain(Object tree) {
        if (!(tree instanceof Map)) {
            return tree;
        }
        // Maps always come back here as HashMaps, even when every key is an array index; the
        // Firebase SDK's plain getValue() instead returns a List for children whose keys look like
        // array indices.
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) {
            copy.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return copy;
    }

    /** Tree form to an instance of the given class (see README for what converts). */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object tree, Class<T> valueType) {
        return (T) convert(tree, (Type) valueType);
    }

    private static Object convert(Object tree, Type type) {
        if (tree == null) {
            return null;
        }
        Class<?> cls = rawClass(type);
        if (cls == Object.class) {
            return toPlain(tree);
        }
        if (cls == String.class) {
            return expect(tree, String.class, cls);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            return expect(tree, Boolean.class, cls);
        }
        if (cls == Long.class || cls == long.class) {
            return ((Number) expect(tree, Number.class, cls)).longValue();
        }
        if (cls == Integer.class || cls == int.class) {
            return ((Number) expect(tree, Number.class, cls)).intValue();
        }
        if (cls == Double.class || cls == double.class) {
            return ((Number) expect(tree, Number.class, cls)).doubleValue();
        }
        if (cls == Float.class || cls == float.class) {
            return ((Number) expect(tree, Number.class, cls)).floatValue();
        }
        Map<?, ?> map = (Map<?, ?>) expect(tree, Map.class, cls);
        if (Map.class.isAssignableFrom(cls)) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                result.put((String) e.getKey(), convert(e.getValue(), valueType));
            }
            return result;
        }
        if (List.class.isAssignableFrom(cls)) {
            Type elementType = typeArgument(type, 0);
            List<Object> result = new ArrayList<>();
            for (Object element : map.values()) {
                result.add(convert(element, elementType));
            }
            return result;
        }
        return toObject(map, cls);
    }

    /** Builds a POJO with its no-arg constructor and sets the mapped fields named in the map. */
    private static Object toObject(Map<?, ?> map, Class<?> cls) {
        Object object;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot create an instance of " + cls.getName(), e);
        }
        // Keys in the map with no matching field are dropped silently; the Firebase SDK logs a
        // warning for each such key unless the class carries @IgnoreExtraProperties.
        for (Field field : mappedFields(cls)) {
            Object value = convert(map.get(field.getName()), field.getGenericType());
            if (value == null) {
                continue; // absent from the tree: the field keeps its initial value
            }
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Cannot set field " + field, e);
            }
        }
        return object;
    }

    /** The public, non-static, non-transient fields not marked @Exclude. */
    private static List<Field> mappedFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // Only public fields are mapped in this stub, in both directions; the Firebase SDK's
        // mapper also reads public getters and writes through setters, so a class that keeps its
        // data behind accessors maps to nothing here.
        for (Field field : cls.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !field.isAnnotationPresent(Exclude.class)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void putChild(Map<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    private static Object expect(Object tree, Class<?> expected, Class<?> target) {
        if (!expected.isInstance(tree)) {
            throw new DatabaseException("Failed to convert value of type " + tree.getClass().getName()
                    + " to " + target.getName());
        }
        return tree;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }
}
