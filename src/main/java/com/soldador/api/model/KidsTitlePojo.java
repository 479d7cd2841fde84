/*
 * Builds a kids title from an org.json object inside the constructor, which reads the id and name
 * and then fills the image list from one of two JSON shapes chosen by the caller's flag.
 */
package com.soldador.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kids title: id, name and its images. Read from /kids/home titles ({id, name, images:[{url,
 * ratio}]}) or from a read-history entry ({id, name, url, ratio}), which gives one image.
 */
public class KidsTitlePojo {

    private int id;
    private String name;
    private List<KidsImagePojo> images;

    /**
     * @param hasImageList true for JSON with an "images" array, false for JSON with one flat "url"
     *                     and "ratio".
     */
    public KidsTitlePojo(JSONObject json, boolean hasImageList) throws JSONException {
        // getInt and getString throw JSONException when the key is missing or has the wrong type,
        // so a partial object yields no title at all.
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.images = new ArrayList<>();
        if (hasImageList) {
            JSONArray imageArray = json.getJSONArray("images");
            // An empty images array gives a title with no images; the flat history shape always
            // gives exactly one.
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject image = imageArray.getJSONObject(i);
                this.images.add(new KidsImagePojo(image.getString("url"), image.getDouble("ratio")));
            }
        } else {
            this.images.add(new KidsImagePojo(json.getString("url"), json.getDouble("ratio")));
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this title.
     */
    public List<KidsImagePojo> getImages() {
        return images;
    }
}
