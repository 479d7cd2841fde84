/*
 * Packs a magazine's category IDs into one string so they fit a single Realm String field, unpacks
 * that string back into integers, and builds the matching query condition. Each ID is wrapped in
 * braces and the IDs are joined by commas, e.g. [3, 12] becomes "{3},{12}". The braces let
 * hasCategory search for "{3}" without matching "{13}" or "{31}". All three methods share the
 * constants, which must stay consistent.
 */
package com.soldador.datastore.magazines;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.soldador.database.DataBaseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for magazines database
 */
public class StMagazines {

    private static final String CATEGORY_START = "{";
    private static final String CATEGORY_END = "}";
    private static final String CATEGORY_SEPARATOR = ",";

    /**
     * Converts a list of category IDs to a Realm-inteligable field
     */
    public static String jsonCategoriesToRealm(JsonArray jsonCategories) {

        // A null or empty array gives "", which realmCategoriesToPojo reads back as an empty list.
        if (jsonCategories == null || jsonCategories.size() == 0) {
            return "";
        }

        if (jsonCategories.size() == 1) {
            return CATEGORY_START +
                    jsonCategories.get(0).getAsInt() +
                    CATEGORY_END;
        }

        StringBuilder realmCategoryStringBuilder = new StringBuilder();
        // Every ID but the last gets a trailing comma, and the last is appended after the loop, so
        // [1, 2, 3] yields "{1},{2},{3}" with no trailing separator.
        for (int i = 0; i < jsonCategories.size() - 1; i++) {
            realmCategoryStringBuilder.append(CATEGORY_START);
            realmCategoryStringBuilder.append(jsonCategories.get(i).getAsInt());
            realmCategoryStringBuilder.append(CATEGORY_END);
            realmCategoryStringBuilder.append(CATEGORY_SEPARATOR);
        }
        realmCategoryStringBuilder.append(CATEGORY_START);
        realmCategoryStringBuilder.append(jsonCategories.get(jsonCategories.size() - 1).getAsInt());
        realmCategoryStringBuilder.append(CATEGORY_END);

        return realmCategoryStringBuilder.toString();
    }

    /**
     * Converts a Realm category-string to java List<Integer>
     */
    public static List<Integer> realmCategoriesToPojo(String str) {
        List<Integer> list = new ArrayList<>();

        if (TextUtils.isEmpty(str)) {
            return list;
        }

        // Splitting "{3},{12}" on commas gives "{3}" and "{12}", and removing the braces leaves 3
        // and 12. Any other leftover text makes parseInt throw NumberFormatException.
        for (String categoryString : str.split(CATEGORY_SEPARATOR)) {
            list.add(Integer.parseInt(categoryString.replace(CATEGORY_START, "")
                    .replace(CATEGORY_END, "")));
        }

        return list;
    }

    /**
     * Adds the category condition to a DataBaseQuery
     */
    public static DataBaseQuery<MagazineRealm> hasCategory(DataBaseQuery<MagazineRealm> query,
                                                           int categoryId) {
        return query.contains(MagazineRealm.CATEGORY_IDS_FIELD,
                CATEGORY_START + categoryId + CATEGORY_END);
    }

}
