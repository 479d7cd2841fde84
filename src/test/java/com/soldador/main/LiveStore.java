package com.soldador.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of the stand-in server the app talks to. That server belongs to the runner's class loader: inside the
 * Robolectric sandbox AppTestRunner is loaded again, and its server() would start a second server (and point
 * soldador.server at it). Rows cross the class loaders as JSON text, since the two sides' gson classes differ.
 */
final class LiveStore {

    private LiveStore() {
    }

    /** Stores the row under the next free id and returns it with that id. */
    static JsonObject insert(String table, JsonObject row) {
        Object stored = call("insert", table, parse(row.toString()));
        return JsonParser.parseString(stored.toString()).getAsJsonObject();
    }

    /** The stored row, or null. */
    static JsonObject row(String table, int id) {
        Object row = call("row", table, id);
        return row == null ? null : JsonParser.parseString(row.toString()).getAsJsonObject();
    }

    static boolean delete(String table, int id) {
        return (Boolean) call("delete", table, id);
    }

    /** Rows of a table whose int field equals the value. */
    static List<JsonObject> rowsWhere(String table, String field, int value) {
        List<JsonObject> rows = new ArrayList<>();
        for (Object row : (List<?>) call("rowsWhere", table, field, value)) {
            rows.add(JsonParser.parseString(row.toString()).getAsJsonObject());
        }
        return rows;
    }

    private static Object parse(String json) {
        try {
            Class<?> parser = runnerLoader().loadClass("com.google.gson.JsonParser");
            return parser.getMethod("parseString", String.class).invoke(null, json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(String method, Object... args) {
        try {
            Class<?> runner = runnerLoader().loadClass(AppTestRunner.class.getName());
            Object server = runner.getMethod("server").invoke(null);
            Object store = server.getClass().getMethod("store").invoke(server);
            for (java.lang.reflect.Method m : store.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(store, args);
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ClassLoader runnerLoader() {
        return ClassLoader.getSystemClassLoader();
    }
}
