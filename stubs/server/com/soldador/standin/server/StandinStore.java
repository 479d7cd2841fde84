/*
 * Stand-in for the app's backend server (not part of the app): the in-memory store of the stand-in
 * server in stubs/server, filled from seed.json. Nothing is written back to the file.
 */
package com.soldador.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tables of rows (gson JsonObjects) keyed by id, plus the single objects of the seed (settings,
 * subscription_banner, available_magazine_languages). Not thread-safe: callers hold the store's
 * monitor while they use it.
 */
public final class StandinStore {

    /** Seed keys that hold tables (arrays of rows with an "id"). */
    private static final String[] TABLES = {
            "users", "profiles", "categories", "magazines", "issues", "crosswords", "clip_boards",
            "clips", "read_infos", "notifications", "referrals", "shares", "free_sessions",
            "reading_sessions", "password_resets"
    };

    private final Map<String, TreeMap<Integer, JsonObject>> mTables = new HashMap<>();
    private final Map<String, Integer> mNextIds = new HashMap<>();
    private final JsonObject mSingles = new JsonObject();

    // =============================================================================================
    // Loading
    // =============================================================================================

    /** The seed file: system property {@code standin.seed}, else stubs/server/seed.json under the working dir. */
    public static Path seedPath() {
        return Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"));
    }

    public static StandinStore load(Path seedFile) throws IOException {
        final String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        final JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        final StandinStore store = new StandinStore();
        for (String table : TABLES) {
            store.mTables.put(table, new TreeMap<>());
            store.mNextIds.put(table, 1);
            if (seed.has(table)) {
                for (JsonElement row : seed.getAsJsonArray(table)) {
                    store.put(table, row.getAsJsonObject().deepCopy());
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (!store.mTables.containsKey(entry.getKey()) && entry.getValue().isJsonObject()) {
                store.mSingles.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return store;
    }

    // =============================================================================================
    // Tables
    // =============================================================================================

    /** All rows of a table, by ascending id (a copy of the list; the rows are the stored ones). */
    public List<JsonObject> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** Rows of a table whose int field equals the value. */
    public List<JsonObject> rowsWhere(String table, String field, int value) {
        final List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (num(row, field, Integer.MIN_VALUE) == value) out.add(row);
        }
        return out;
    }

    /** The stored row, or null. */
    public JsonObject row(String table, int id) {
        return table(table).get(id);
    }

    /** Stores a new row under the next free id (written into the row) and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", mNextIds.get(table));
        return put(table, row);
    }

    public boolean delete(String table, int id) {
        return table(table).remove(id) != null;
    }

    /** A single seed object (settings, subscription_banner, ...), or an empty object. */
    public JsonObject single(String key) {
        return mSingles.has(key) ? mSingles.getAsJsonObject(key) : new JsonObject();
    }

    private JsonObject put(String table, JsonObject row) {
        final int id = num(row, "id", 0);
        table(table).put(id, row);
        if (id >= mNextIds.get(table)) mNextIds.put(table, id + 1);
        return row;
    }

    private TreeMap<Integer, JsonObject> table(String table) {
        final TreeMap<Integer, JsonObject> rows = mTables.get(table);
        if (rows == null) throw new IllegalArgumentException("no table " + table);
        return rows;
    }

    // =============================================================================================
    // Value helpers (tolerant: numbers may come as strings, as query values do)
    // =============================================================================================

    /** The value as a string, or null when absent or JSON null. */
    public static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        final JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String key, int def) {
        return (int) lng(o, key, def);
    }

    public static long lng(JsonObject o, String key, long def) {
        final String s = str(o, key);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static double dbl(JsonObject o, String key, double def) {
        final String s = str(o, key);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean bool(JsonObject o, String key, boolean def) {
        final String s = str(o, key);
        if (s == null) return def;
        return "true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim());
    }

    /** Ints of a JSON array, or of a comma-separated string; empty when absent. */
    public static List<Integer> ints(JsonObject o, String key) {
        final List<Integer> out = new ArrayList<>();
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return out;
        final JsonElement e = o.get(key);
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) out.add(item.getAsInt());
        } else {
            for (String part : e.getAsString().split(",")) {
                if (!part.trim().isEmpty()) out.add(Integer.parseInt(part.trim()));
            }
        }
        return out;
    }

    public static JsonArray toArray(List<Integer> values) {
        final JsonArray out = new JsonArray();
        for (Integer value : values) out.add(value);
        return out;
    }
}
