/*
 * Turns a JSONObject into an object implementing a caller's getter interface through a dynamic
 * proxy. getReflectiveInstance walks the interface's no-argument methods once. For each it derives
 * a JSON key with getKey, which the parser may rewrite, checks it with checkRequired, converts it
 * with convert and stores it in a map keyed by method name; the proxy handler then only looks
 * values up there. Any exception during the walk, including a failed required check or an
 * unparsable number, makes the whole result null.
 */
package com.soldador.support.reflective;

import com.soldador.support.log.StLog;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;

/**
 * Builds instances of getter-only interfaces backed by a JSONObject.
 * <p>
 * A getter reads the JSON key made from its name: "get"/"is" and the interface's
 * {@link ReflectiveNamespace} are stripped and the rest goes from camelCase to snake_case, e.g.
 * getProfileAvatarUrl in namespace "Profile" reads "avatar_url". A {@link ReflectiveKeyParser}
 * may replace each key. Missing keys give null (0/false for primitive returns).
 */
public class Reflective {

    /**
     * keyIntendedAs value passed to ReflectiveKeyParser: the key names a JSON field.
     */
    public static final int KEY_INTENDED_AS_JSON_FIELD = 1;

    private static final String PREFIX_GET = "get";
    private static final String PREFIX_IS = "is";

    /**
     * Returns an instance of the interface whose getters answer from the JSON, or null when the
     * JSON is null or a {@link ReflectiveRequired} getter has no value (or is under its minimum).
     * The values are read at once, so later changes to the JSON are not seen.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getReflectiveInstance(final Class<T> iface, final JSONObject src,
                                              final ReflectiveKeyParser parser) {
        if (src == null) {
            return null;
        }
        final ReflectiveNamespace lNamespace = iface.getAnnotation(ReflectiveNamespace.class);
        final String lPrefix = lNamespace == null ? "" : lNamespace.value();

        final HashMap<String, Object> lValues = new HashMap<>();
        try {
            for (Method lMethod : iface.getMethods()) {
                // Methods with parameters are not getters and get no entry; the Object check keeps
                // Object's own methods out of the map.
                if (lMethod.getParameterTypes().length != 0 || lMethod.getDeclaringClass() == Object.class) {
                    continue;
                }
                String lKey = getKey(lMethod.getName(), lPrefix);
                if (parser != null) {
                    lKey = parser.getParsedKey(KEY_INTENDED_AS_JSON_FIELD, lKey);
                }
                // isNull is true both for an absent key and for a JSON null, so both become null
                // here and get never runs on a missing key.
                final Object lValue = src.isNull(lKey) ? null : src.get(lKey);
                // Throws before the value is stored, so one failing required getter makes the
                // method return null for the whole interface.
                checkRequired(lMethod, lKey, lValue);
                // Keyed by method name so the handler can answer by name alone; toString then
                // prints, for example, Profile{getProfileAvatarUrl=...}.
                lValues.put(lMethod.getName(), convert(lValue, lMethod.getReturnType()));
            }
        } catch (Exception e) {
            StLog.logException(e);
            return null;
        }

        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                (proxy, method, args) -> {
                    // toString, hashCode and equals are matched by name and parameter count;
                    // hashCode and equals use proxy identity, so two instances built from the same
                    // JSON are not equal.
                    switch (method.getName()) {
                        case "toString":
                            if (method.getParameterTypes().length == 0) {
                                return iface.getSimpleName() + lValues;
                            }
                            break;
                        case "hashCode":
                            if (method.getParameterTypes().length == 0) {
                                return System.identityHashCode(proxy);
                            }
                            break;
                        case "equals":
                            if (method.getParameterTypes().length == 1) {
                                return proxy == args[0];
                            }
                            break;
                        default:
                    }
                    // Every other call reads the stored value; for stored getters with primitive
                    // returns convert already put a default in place of null, so unboxing does not
                    // meet null.
                    return lValues.get(method.getName());
                });
    }

    // ==========================================================================
    // PRIVATE
    // ==========================================================================

    /**
     * "getProfileAvatarUrl" with prefix "Profile" gives "avatar_url".
     */
    private static String getKey(String methodName, String namespace) {
        String lName = methodName;
        // The length check leaves a bare get or is as the name itself. Example: isActive gives
        // Active, and later active.
        if (lName.startsWith(PREFIX_GET) && lName.length() > PREFIX_GET.length()) {
            lName = lName.substring(PREFIX_GET.length());
        } else if (lName.startsWith(PREFIX_IS) && lName.length() > PREFIX_IS.length()) {
            lName = lName.substring(PREFIX_IS.length());
        }
        // The namespace is only removed when something follows it, so getProfile in namespace
        // Profile keeps Profile and reads profile.
        if (!namespace.isEmpty() && lName.startsWith(namespace) && lName.length() > namespace.length()) {
            lName = lName.substring(namespace.length());
        }
        final StringBuilder lKey = new StringBuilder(lName.length() + 4);
        for (int i = 0; i < lName.length(); i++) {
            final char c = lName.charAt(i);
            // Every capital after the first starts a new word, so getURL becomes u_r_l.
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    lKey.append('_');
                }
                lKey.append(Character.toLowerCase(c));
            } else {
                lKey.append(c);
            }
        }
        return lKey.toString().toLowerCase(Locale.US);
    }

    private static void checkRequired(Method method, String key, Object value)
            throws ReflectiveRequiredException {
        final ReflectiveRequired lRequired = method.getAnnotation(ReflectiveRequired.class);
        if (lRequired == null) {
            return;
        }
        if (value == null) {
            throw new ReflectiveRequiredException("Required key missing: " + key);
        }
        // The minimum is compared as a double: a value of 3 against a minimum of 5 fails, and a
        // numeric string fails as no number even where convert could parse it.
        if (lRequired.hasMinimumNumber()) {
            if (!(value instanceof Number)) {
                throw new ReflectiveRequiredException("Required key is no number: " + key);
            }
            if (((Number) value).doubleValue() < lRequired.minimumNumber()) {
                throw new ReflectiveRequiredException("Required key " + key + " is under "
                        + lRequired.minimumNumber() + ": " + value);
            }
        }
    }

    /**
     * Converts a JSON value to the getter's return type; null becomes the primitive's default.
     */
    private static Object convert(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed through Number, so 3.9 gives 3; other values are parsed from
            // their text, so "42" gives 42, and text that does not parse throws into the caller's
            // catch.
            return value instanceof Number ? (Object) ((Number) value).intValue()
                    : value != null ? Integer.valueOf(value.toString()) : type == int.class ? 0 : null;
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? (Object) ((Number) value).longValue()
                    : value != null ? Long.valueOf(value.toString()) : type == long.class ? 0L : null;
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? (Object) ((Number) value).doubleValue()
                    : value != null ? Double.valueOf(value.toString()) : type == double.class ? 0d : null;
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? (Object) ((Number) value).floatValue()
                    : value != null ? Float.valueOf(value.toString()) : type == float.class ? 0f : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            // Text other than true, in any letter case, gives false.
            return value instanceof Boolean ? value
                    : value != null ? Boolean.valueOf(value.toString()) : type == boolean.class ? false : null;
        }
        if (type == String.class) {
            return value == null ? null : value.toString();
        }
        // Other return types get the raw JSON value, such as a nested JSONObject or JSONArray.
        return value;
    }
}
