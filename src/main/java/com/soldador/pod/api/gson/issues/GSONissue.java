/*
 * Plain Gson target; fields are filled by name, so renaming one changes which JSON key it reads,
 * and absent keys leave the defaults.
 */
package com.soldador.pod.api.gson.issues;

/**
 * An issue as the API sends it.
 */
public class GSONissue {

    public int id;
    public String name;
    public String coverUrl;
    public float coverRatio;
    public int magazineId;
    public String magazineName;
    public String description;
    public String author;
    public String illustrator;
    public long releaseDate;
    public long createdAt;
    public long updatedAt;
    public boolean forKids;
}
