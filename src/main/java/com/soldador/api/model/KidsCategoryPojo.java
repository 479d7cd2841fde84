/*
 * Builds a category of kids titles, including a reading-history category made from the history
 * records stored for the current profile. The no-argument builder loads that list and passes it to
 * the list builder. The list builder reverses it into a JSONArray, and the JSON constructor turns
 * each element into a KidsTitlePojo.
 */
package com.soldador.api.model;

import com.soldador.biz.SoldadorBiz;
import com.soldador.main.R;
import com.soldador.statik.SoldadorReadHistory;
import com.soldador.support.app.resources.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KidsCategoryPojo {

    /**
     * Loads history for the profile id given by the profile handler, then delegates.
     */
    public static KidsCategoryPojo buildKidsHistoryCategory() {
        ArrayList<JSONObject> historyArray = SoldadorReadHistory.get().loadReadHistoryList(SoldadorBiz.getProfileHandler().getProfileId());
        return buildKidsHistoryCategory(historyArray);
    }

    public static KidsCategoryPojo buildKidsHistoryCategory(final ArrayList<JSONObject> historyArray) {
        JSONArray normalHistoryObjects = new JSONArray();

        // Reverse order
        for (int i = historyArray.size() - 1; i >= 0; i--) {
            // Walking down from the last index puts the last record first, so [A, B, C] becomes
            // [C, B, A].
            normalHistoryObjects.put(historyArray.get(i));
        }

        try {
            return new KidsCategoryPojo(-1,
                    AppResources.getString(R.string.kids_read_history),
                    normalHistoryObjects);

        } catch (JSONException ignored) {}
        // Reached only when a record fails to convert; the category keeps the history name but has
        // no titles.
        return new KidsCategoryPojo(-1, AppResources.getString(R.string.kids_read_history));
    }

    private int id;
    private String name;
    private List<KidsTitlePojo> titles;

    /**
     * A null array gives an empty list, and any element that is not a JSON object throws and stops
     * the whole build.
     */
    public KidsCategoryPojo(int id, String name, JSONArray titles) throws JSONException {
        this.id = id;
        this.name = name;
        this.titles = new ArrayList<>();
        if (titles != null) {
            for (int i=0; i<titles.length(); ++i) {
                this.titles.add(new KidsTitlePojo(titles.getJSONObject(i), false));
            }
        }
    }

    public KidsCategoryPojo(int id, String name) {
        this.id = id;
        this.name = name;
        this.titles = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<KidsTitlePojo> getTitles() {
        return titles;
    }

    public void setTitles(List<KidsTitlePojo> titles) {
        this.titles = titles;
    }
}
