/*
 * Local Realm record for a clip: a region bounded by start and end coordinates on a numbered page,
 * with its texts, image URLs, creator and sync state. Every public getter and setter goes through
 * the matching realmGet$ or realmSet$ method at the bottom, and those methods hold the plain
 * fields. The nested ClipDeserializer builds a record from JSON in four steps. Gson first maps the
 * top-level keys. The nested links and thumbnails objects then fill the URL fields. Finally the
 * clip ratio is derived from the region, and the record is marked synched before it is returned.
 */
package com.soldador.datastore.clips;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.soldador.api.retrofit.RestClient;
import com.soldador.api.retrofit.StRetrofit;
import com.soldador.database.DataBase;
import com.soldador.datastore.base.SyncedDataObject;
import com.soldador.datastore.users.UserRealm;

import io.realm.ClipRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Type;

/**
 * Implements the Realm proxy interface itself, so the accessor pairs below are the ones a
 * Realm-managed subclass overrides; the public getters and setters must keep calling them rather
 * than touching the fields directly.
 */
public class ClipRealm extends RealmObject implements SyncedDataObject, ClipRealmRealmProxyInterface {

    // Final variables for queries
    public static final String ID_FIELD = "id";
    /**
     * Query names must match the Java field names id and boardId, not the JSON keys, so renaming
     * either field means updating these strings.
     */
    public static final String BOARD_ID_FIELD = "boardId";

    // Fact fields
    @PrimaryKey
    private String id;
    /**
     * These initial values remain whenever nothing assigns the field, for example when the JSON
     * has no matching key.
     */
    private String title = "";
    private String description = "";
    /**
     * With the default corners 0 to 1 on both axes, width and height are both 1, so the derived
     * clip ratio equals ratio, 0.75.
     */
    private double startX = 0;
    private double startY = 0;
    private double endX = 1;
    private double endY = 1;
    private int page = 1;
    /**
     * Both ids stay at -1 until JSON or a setter supplies a value.
     */
    private int issueId = -1;
    /**
     * Read from the JSON key clip_board_id; BOARD_ID_FIELD refers to the Java name boardId.
     */
    @SerializedName("clip_board_id")
    private int boardId = -1;
    private double ratio = 0.75; // Normal ratio 3/4
    /**
     * ClipDeserializer overwrites this with calculateClipRatio's result, so the default of 1 only
     * survives on records built some other way.
     */
    private double clipRatio = 1; // Clip ratio based on clip dimensions [3/4, ..., 16/9, ..]
    /**
     * The six URL fields from cover to hqImage are set from the nested links and thumbnails
     * objects after Gson's pass, replacing any top-level value of the same name.
     */
    private String cover = "";
    private String currentPage = "";
    private String nextPage = "";
    private String thumbImage = "";
    private String mediumImage = "";
    private String hqImage = "";
    /**
     * Filled from the top-level JSON key link.
     */
    @SerializedName("link") private String shareLink = "";
    /**
     * Both timestamps stay at -1 until set.
     */
    private long createdAt = -1;
    private long updatedAt = -1;

    /**
     * Starts at -1; ClipDeserializer sets DataBase.SynchState.Synched on each clip it builds.
     */
    private int synchState = -1;

    // Fact relationships
    @SerializedName("creator")
    private UserRealm user;

    @Override
    public String getId() {
        return realmGet$id();
    }

    @Override
    public void setId(String id) {
        realmSet$id(id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public double getStartX() {
        return realmGet$startX();
    }

    public void setStartX(double startX) {
        realmSet$startX(startX);
    }

    public double getStartY() {
        return realmGet$startY();
    }

    public void setStartY(double startY) {
        realmSet$startY(startY);
    }

    public double getEndX() {
        return realmGet$endX();
    }

    public void setEndX(double endX) {
        realmSet$endX(endX);
    }

    public double getEndY() {
        return realmGet$endY();
    }

    public void setEndY(double endY) {
        realmSet$endY(endY);
    }

    public int getPage() {
        return realmGet$page();
    }

    public void setPage(int page) {
        realmSet$page(page);
    }

    public int getIssueId() {
        return realmGet$issueId();
    }

    public void setIssueId(int issueId) {
        realmSet$issueId(issueId);
    }

    public int getBoardId() {
        return realmGet$boardId();
    }

    public void setBoardId(int boardId) {
        realmSet$boardId(boardId);
    }

    public double getRatio() {
        return realmGet$ratio();
    }

    public void setRatio(double ratio) {
        realmSet$ratio(ratio);
    }

    public double getClipRatio() {
        return realmGet$clipRatio();
    }

    public void setClipRatio(double clipRatio) {
        realmSet$clipRatio(clipRatio);
    }

    public String getCover() {
        return realmGet$cover();
    }

    public void setCover(String cover) {
        realmSet$cover(cover);
    }

    public String getCurrentPage() {
        return realmGet$currentPage();
    }

    public void setCurrentPage(String currentPage) {
        realmSet$currentPage(currentPage);
    }

    public String getNextPage() {
        return realmGet$nextPage();
    }

    public void setNextPage(String nextPage) {
        realmSet$nextPage(nextPage);
    }

    public String getThumbImage() {
        return realmGet$thumbImage();
    }

    public void setThumbImage(String thumbImage) {
        realmSet$thumbImage(thumbImage);
    }

    public String getMediumImage() {
        return realmGet$mediumImage();
    }

    public void setMediumImage(String mediumImage) {
        realmSet$mediumImage(mediumImage);
    }

    public String getHqImage() {
        return realmGet$hqImage();
    }

    public void setHqImage(String hqImage) {
        realmSet$hqImage(hqImage);
    }

    public String getShareLink() {
        return realmGet$shareLink();
    }

    public void setShareLink(String shareLink) {
        realmSet$shareLink(shareLink);
    }

    public UserRealm getUser() {
        return realmGet$user();
    }

    public void setUser(UserRealm user) {
        realmSet$user(user);
    }

    public long getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(long createdAt) {
        realmSet$createdAt(createdAt);
    }

    public long getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(long updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    @Override
    public int getSynchState() {
        return realmGet$synchState();
    }

    @Override
    public void setSynchState(int synchState) {
        realmSet$synchState(synchState);
    }

    /**
     * Expects an object element with links and thumbnails objects; getAsJsonObject throws
     * IllegalStateException for any other element kind, and a missing key gives null and then a
     * NullPointerException.
     */
    public static class ClipDeserializer implements JsonDeserializer<ClipRealm> {
        @Override
        public ClipRealm deserialize(JsonElement deserializableClip, Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {
            // Plain field mapping is done by the Gson returned from RestClient.getUnTypedGson()
            // rather than by context; the nested objects are read by hand afterwards.
            Gson tempGson = RestClient.getUnTypedGson();
            JsonObject tempDeserializableClip = deserializableClip.getAsJsonObject();
            ClipRealm tempClip = tempGson.fromJson(tempDeserializableClip, ClipRealm.class);

            // Only cover, current_page and next_page are read from links, each with an empty
            // string passed as the default to StRetrofit.getString.
            JsonObject linksObject = tempDeserializableClip.get("links").getAsJsonObject();

            tempClip.setCover(StRetrofit.getString(linksObject, "cover", ""));
            tempClip.setCurrentPage(StRetrofit.getString(linksObject, "current_page", ""));
            tempClip.setNextPage(StRetrofit.getString(linksObject, "next_page", ""));

            // The thumbnail sizes small, medium and large map to the thumb, medium and hq image
            // fields.
            JsonObject thumbnailsObject = tempDeserializableClip.get("thumbnails").getAsJsonObject();

            tempClip.setThumbImage(StRetrofit.getString(thumbnailsObject, "small", ""));
            tempClip.setMediumImage(StRetrofit.getString(thumbnailsObject, "medium", ""));
            tempClip.setHqImage(StRetrofit.getString(thumbnailsObject, "large", ""));

            // Must come after Gson has set ratio and the four coordinates, because the result is
            // computed from them.
            tempClip.setClipRatio(calculateClipRatio(tempClip));

            tempClip.setSynchState(DataBase.SynchState.Synched);

            return tempClip;
        }

        /**
         * Region width over height, scaled by ratio. Example: ratio 0.75, x from 0.1 to 0.9 and y
         * from 0.2 to 0.5 gives 0.75 times 0.8 over 0.3, which is 2.0.
         */
        private double calculateClipRatio(ClipRealm clip) {
            // A ratio of 0 yields -1 instead of a zero result.
            if (clip.getRatio() == 0) { return -1; }
            // The arithmetic runs in float, so the returned double carries only float precision.
            // If startY equals endY, the division gives infinity or NaN rather than throwing.
            float clipRatio = (float) clip.getRatio();
            return (clipRatio * (float) (clip.getEndX() - clip.getStartX())) / ((float) clip.getEndY() - (float) clip.getStartY());
        }
    }

    // ** ** ** ** ** ** **
    // Realm Interface Methods
    // ** ** ** ** ** ** **

    @Override
    public int realmGet$boardId() {
        // Each of these pairs only reads or writes its backing field here; the public accessors
        // above depend on them for every property.
        return boardId;
    }

    @Override
    public void realmSet$boardId(int boardId) {
        this.boardId = boardId;
    }

    @Override
    public double realmGet$clipRatio() {
        return clipRatio;
    }

    @Override
    public void realmSet$clipRatio(double clipRatio) {
        this.clipRatio = clipRatio;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String realmGet$currentPage() {
        return currentPage;
    }

    @Override
    public void realmSet$currentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public double realmGet$endX() {
        return endX;
    }

    @Override
    public void realmSet$endX(double endX) {
        this.endX = endX;
    }

    @Override
    public double realmGet$endY() {
        return endY;
    }

    @Override
    public void realmSet$endY(double endY) {
        this.endY = endY;
    }

    @Override
    public String realmGet$hqImage() {
        return hqImage;
    }

    @Override
    public void realmSet$hqImage(String hqImage) {
        this.hqImage = hqImage;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public int realmGet$issueId() {
        return issueId;
    }

    @Override
    public void realmSet$issueId(int issueId) {
        this.issueId = issueId;
    }

    @Override
    public String realmGet$mediumImage() {
        return mediumImage;
    }

    @Override
    public void realmSet$mediumImage(String mediumImage) {
        this.mediumImage = mediumImage;
    }

    @Override
    public String realmGet$nextPage() {
        return nextPage;
    }

    @Override
    public void realmSet$nextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    @Override
    public int realmGet$page() {
        return page;
    }

    @Override
    public void realmSet$page(int page) {
        this.page = page;
    }

    @Override
    public double realmGet$ratio() {
        return ratio;
    }

    @Override
    public void realmSet$ratio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public int realmGet$synchState() {
        return synchState;
    }

    @Override
    public void realmSet$synchState(int synchState) {
        this.synchState = synchState;
    }

    @Override
    public String realmGet$thumbImage() {
        return thumbImage;
    }

    @Override
    public void realmSet$thumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public double realmGet$startX() {
        return startX;
    }

    @Override
    public void realmSet$startX(double startX) {
        this.startX = startX;
    }

    @Override
    public double realmGet$startY() {
        return startY;
    }

    @Override
    public void realmSet$startY(double startY) {
        this.startY = startY;
    }

    @Override
    public String realmGet$shareLink() {
        return shareLink;
    }

    @Override
    public void realmSet$shareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    @Override
    public UserRealm realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$user(UserRealm user) {
        this.user = user;
    }

    @Override
    public long realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
