/*
 * Gathers JSON field names in Key and fixed field values in ActivityAction, ActivityOwner,
 * ActivityTarget and ReferralType, all as plain string constants with no logic. The same text can
 * appear in several places, such as read in both Key and ActivityAction. Each constant is
 * separate, so changing one leaves the others as they were.
 */
package com.soldador.statik;

public class SoldadorJSON {

    /**
     * Keys are lower snake case apart from a few short forms; the Java name usually mirrors the
     * text in capitals.
     */
    public static final class Key {

        //common
        public static final String ACTION_NAME = "action_name";
        public static final String ACTION_TYPE = "action_type";
        public static final String AD_ID = "ad_id";
        public static final String CA = "ca";
        public static final String CURRENT_PAGE = "current_page";
        /**
         * Unlike its neighbours this value is upper case, DESC, distinct from DESCRIPTION below.
         */
        public static final String DESC = "DESC";
        public static final String DESCRIPTION = "description";
        public static final String EMAIL = "email";
        public static final String EMAILS = "emails";
        public static final String EN = "en";
        public static final String ES = "es";
        public static final String ENVIRONMENT = "environment";
        public static final String END_X = "end_x";
        public static final String END_Y = "end_y";
        public static final String EXTRA = "extra";
        public static final String ID = "id";
        public static final String IMAGES = "images";
        /**
         * This is the lower-case key android, not the capitalised Android that
         * SegmentConst.ParamVal sends as a value.
         */
        public static final String ANDROID = "android";
        public static final String LANDSCAPE = "landscape";
        public static final String LAST_PAGE = "last_page";
        public static final String LAST_READ_AT = "last_read_at";
        public static final String LINKS = "links";
        public static final String MESSAGE = "message";
        public static final String NAME = "name";
        public static final String NEXT_PAGE = "next_page";
        public static final String PAGE = "page";
        public static final String PER_PAGE = "per_page";
        public static final String PORTRAIT = "portrait";
        public static final String PREV_PAGE = "prev_page";
        public static final String RELEASE_DATE = "release_date";
        public static final String START_X = "start_x";
        public static final String START_Y = "start_y";
        public static final String SV = "sv";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String DEFAULT = "default";
        public static final String GENDER = "gender";
        public static final String BIRTH_YEAR = "birth_year";
        public static final String GROUP = "group";
        /**
         * ISSUE_ID, KEYWORD and CATEGORY_ID share their text with SegmentConst.ParamKey constants,
         * but the two sets are defined independently.
         */
        public static final String ISSUE_ID = "issue_id";
        public static final String MAGAZINE_ID = "magazine_id";
        public static final String ORDER = "order";
        public static final String POSITION = "position";
        public static final String THUMBNAILS = "thumbnails";
        public static final String TEXT = "text";
        public static final String KEYWORD = "keyword";
        public static final String CATEGORY_ID = "category_id";
        /**
         * CATEGORY_IDS differs from CATEGORY_ID by the trailing s; the two name different fields.
         */
        public static final String CATEGORY_IDS = "category_ids";
        public static final String CLIP_ID = "clip_id";
        public static final String CLIP_BOARD_ID = "clip_board_id";
        public static final String CREATED_AT = "created_at";
        public static final String HIDDEN_AT = "hidden_at";
        public static final String UPDATED_AT = "updated_at";

        //custom
        public static final String FAVORITES = "favorites";
        public static final String LARGE = "large";
        public static final String MEDIUM = "medium";
        public static final String READ = "read";
        public static final String READ_VIA = "read_via";
        public static final String SMALL = "small";
        public static final String COVER = "cover";
        public static final String FOR_KIDS = "for_kids";
        public static final String EXCLUDED_OWNERS = "excluded_owners";
        public static final String PERFORMED_AT = "performed_at";
        public static final String TARGET_ID = "target_id";
        public static final String TARGET_TYPE = "target_type";
    }

    /**
     * READ here has the same text as Key.READ but is a separate constant.
     */
    public static final class ActivityAction {

        public static final String CREATED = "created";
        public static final String READ = "read";
        public static final String RELEASED = "released";
        public static final String SHARED = "shared";
    }

    public static final class ActivityOwner {

        public static final String USER = "User";
    }

    /**
     * Values here and in ActivityOwner start with a capital and use no underscores, ClipBoard for
     * example, unlike the keys.
     */
    public static final class ActivityTarget {

        public static final String CLIP = "Clip";
        public static final String CLIPBOARD = "ClipBoard";
        public static final String COMMENT = "Comment";
        public static final String ISSUE = "Issue";
        public static final String NEWS = "News";
    }

    /**
     * The only referral value is issue_gift, written in snake case like the keys.
     */
    public static final class ReferralType {

        public static final String ISSUE_GIFT = "issue_gift";
    }
}
