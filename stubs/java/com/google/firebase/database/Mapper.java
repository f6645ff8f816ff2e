// Part of the Firebase Realtime Database stand-in (firebase-database is not served here): turns what
// the app writes into the tree's plain values (maps, Long, Double, String, Boolean) and back into
// the app's classes, by their public getters and fields and their setters, names as @PropertyName gives.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {
    }

    // ---- writing ----

    static Object toPlain(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        // Firebase rejects a Character when writing; this stub stores it as a one-letter String.
        if (o instanceof Character) return o.toString();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) o;
            // A server timestamp gets the device clock at the moment of the write here, where
            // Firebase fills in the server's time.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            TreeMap<String, Object> m = new TreeMap<>(Repo.KEYS);
            // Keys of any type are turned into strings here; Firebase accepts only String keys in
            // a map.
            for (Map.Entry<?, ?> e : in.entrySet()) put(m, String.valueOf(e.getKey()), toPlain(e.getValue()));
            return m.isEmpty() ? null : m;
        }
        // Arrays are written like lists here, though Firebase refuses to serialize an array and
        // asks for a List.
        if (o instanceof Collection || o.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (o instanceof Collection) list.addAll((Collection<?>) o);
            else for (int i = 0; i < Array.getLength(o); i++) list.add(Array.get(o, i));
            TreeMap<String, Object> m = new TreeMap<>(Repo.KEYS);
            for (int i = 0; i < list.size(); i++) put(m, String.valueOf(i), toPlain(list.get(i)));
            return m.isEmpty() ? null : m;
        }
        TreeMap<String, Object> m = new TreeMap<>(Repo.KEYS);
        try {
            // Nothing here looks for @Exclude, so every public getter and field is written;
            // Firebase leaves out those marked with it.
            for (Method g : o.getClass().getMethods()) {
                if (isGetter(g)) put(m, name(g), toPlain(g.invoke(o)));
            }
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) put(m, name(f), toPlain(f.get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + o.getClass().getName(), e);
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String key, Object plain) {
        if (plain != null) m.put(key, plain);
    }

    private static boolean isGetter(Method m) {
        String n = m.getName();
        return !Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0 && !m.isBridge()
                && m.getDeclaringClass() != Object.class && m.getReturnType() != void.class
                && ((n.startsWith("get") && n.length() > 3)
                || (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)));
    }

    /** getImageUrl and setImageUrl name "imageUrl", getURL names "url"; @PropertyName wins. */
    private static String name(Method m) {
        PropertyName p = m.getAnnotation(PropertyName.class);
        if (p != null) return p.value();
        String n = m.getName();
        char[] c = n.substring(n.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static String name(Field f) {
        PropertyName p = f.getAnnotation(PropertyName.class);
        return p != null ? p.value() : f.getName();
    }

    // ---- reading ----

    static Object toJava(Object plain) {
        if (!(plain instanceof Map)) return plain;
        Map<?, ?> m = (Map<?, ?>) plain;
        List<Object> list = asList(m);
        if (list != null) return list;
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toJava(e.getValue()));
        return out;
    }

    /** A node whose keys are 0, 1, 2... (a few may be missing) reads as a list. */
    private static List<Object> asList(Map<?, ?> m) {
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = Repo.asInt((String) k);
            if (i == null || i < 0) return null;
            max = Math.max(max, i);
        }
        if (max < 0 || max >= 2 * m.size()) return null;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) list.add(toJava(m.get(String.valueOf(i))));
        return list;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object plain, Type type) {
        if (plain == null) return null;
        if (type instanceof WildcardType) return convert(plain, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return (T) toJava(plain);
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
                Object java = toJava(plain);
                if (!(java instanceof List)) throw fail(plain, "List");
                List<Object> out = new ArrayList<>();
                for (Object e : (List<?>) java) out.add(convert(Mapper.toPlain(e), p.getActualTypeArguments()[0]));
                return (T) out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(plain instanceof Map)) throw fail(plain, "Map");
                HashMap<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
                    out.put((String) e.getKey(), convert(e.getValue(), p.getActualTypeArguments()[1]));
                }
                return (T) out;
            }
            return convert(plain, raw);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return (T) toJava(plain);
        if (c == String.class) {
            if (plain instanceof String) return (T) plain;
            throw fail(plain, "String");
        }
        if (c == Boolean.class || c == boolean.class) {
            if (plain instanceof Boolean) return (T) plain;
            throw fail(plain, "boolean");
        }
        if (Number.class.isAssignableFrom(c) || (c.isPrimitive() && c != char.class)) {
            if (!(plain instanceof Number)) throw fail(plain, c.getSimpleName());
            Number n = (Number) plain;
            if (c == Long.class || c == long.class) return (T) Long.valueOf(n.longValue());
            // An out-of-range value wraps here: a stored 3000000000 read as int gives -1294967296,
            // while Firebase throws for a number beyond 32 bits.
            if (c == Integer.class || c == int.class) return (T) Integer.valueOf(n.intValue());
            if (c == Double.class || c == double.class) return (T) Double.valueOf(n.doubleValue());
            if (c == Float.class || c == float.class) return (T) Float.valueOf(n.floatValue());
            if (c == Short.class || c == short.class) return (T) Short.valueOf(n.shortValue());
            return (T) n;
        }
        if (c.isEnum()) {
            if (!(plain instanceof String)) throw fail(plain, c.getSimpleName());
            return (T) Enum.valueOf(c.asSubclass(Enum.class), (String) plain);
        }
        if (Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c)) {
            Object java = toJava(plain);
            if (!c.isInstance(java)) throw fail(plain, c.getSimpleName());
            return (T) java;
        }
        if (!(plain instanceof Map)) throw fail(plain, c.getName());
        return (T) toBean((Map<?, ?>) plain, c);
    }

    private static Object toBean(Map<?, ?> plain, Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            Map<String, Method> setters = new HashMap<>();
            Map<String, Field> fields = new HashMap<>();
            java.util.Set<String> getters = new java.util.HashSet<>();
            for (Method g : c.getMethods()) if (isGetter(g)) getters.add(name(g));
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                            && !Modifier.isStatic(m.getModifiers()) && !m.isBridge() && !m.isSynthetic()) {
                        setters.putIfAbsent(name(m), m);
                    }
                }
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                    String n = name(f);
                    if (Modifier.isPublic(mod) || getters.contains(n)) fields.putIfAbsent(n, f);
                }
            }
            // A key with no setter or field is skipped without a word; Firebase logs a warning for
            // it, or throws on a class marked @ThrowOnExtraProperties.
            for (Map.Entry<?, ?> e : plain.entrySet()) {
                String key = (String) e.getKey();
                Method s = setters.get(key);
                if (s != null) {
                    s.setAccessible(true);
                    Object v = convert(e.getValue(), s.getGenericParameterTypes()[0]);
                    if (v != null || !s.getParameterTypes()[0].isPrimitive()) s.invoke(bean, v);
                    continue;
                }
                Field f = fields.get(key);
                if (f != null) {
                    f.setAccessible(true);
                    Object v = convert(e.getValue(), f.getGenericType());
                    if (v != null || !f.getType().isPrimitive()) f.set(bean, v);
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to make a " + c.getName(), e);
        }
    }

    private static DatabaseException fail(Object plain, String target) {
        Object java = toJava(plain);
        return new DatabaseException("Failed to convert value of type " + java.getClass().getName() + " to " + target);
    }
}
