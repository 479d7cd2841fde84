/*
 * Lists field names as flat string constants with no logic; an edit here does not carry over to a
 * constant of equal text in SoldadorJSON.Key.
 */
package com.soldador.statik;

/**
 * Field names in the older API format; some of them overlap SoldadorJSON.Key with the same strings.
 */
public class SoldadorJsonOld {

    public static final String ANDROID_PREVIEW = "android_preview";
    public static final String COVER = "cover";
    public static final String DESCRIPTION = "description";
    public static final String FIRST_PAGE = "first_page";
    public static final String HAS_PREVIEW_IMAGE = "has_preview_image";
    public static final String ID = "id";
    public static final String IMAGE_SERVICE = "image_service";
    public static final String IPAD_PREVIEW = "ipad_preview";
    public static final String MAGAZINES = "magazines";
    /**
     * MAGAZINE_ID matches SoldadorJSON.Key.MAGAZINE_ID in text, while MAGAZINE_NAME has no
     * counterpart there.
     */
    public static final String MAGAZINE_ID = "magazine_id";
    public static final String MAGAZINE_NAME = "magazine_name";
    public static final String NAME = "name";
    public static final String PAGE = "page";
    public static final String PDF_SERVICE = "pdf_service";
    public static final String PUBLISHERS = "publishers";
    public static final String PUBLISHER_ID = "publisher_id";
    /**
     * RESULTS has the same text, results, as SegmentConst.ParamKey.RESULTS.
     */
    public static final String RESULTS = "results";
    public static final String SECOND_PAGE = "second_page";
    public static final String THUMB_SERVICE = "thumb_service";
    public static final String URL = "url";
}
