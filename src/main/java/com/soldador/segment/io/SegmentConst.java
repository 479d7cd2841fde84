/*
 * Holds the fixed strings used for analytics: event names at the top level, property keys in
 * ParamKey and property values in ParamVal. StSegment.track sends an event name verbatim and takes
 * properties as alternating key/value arguments, so these strings are exactly what reaches the
 * analytics service. Editing a value renames the event or property there.
 */
package com.soldador.segment.io;

public class SegmentConst {

    /**
     * Values are display-style phrases with spaces and capitals; the constant name is only a Java
     * handle, and the string, not the name, is what gets recorded.
     */
    public static final String API_ERROR = "API error";
    public static final String CLOSED_READER = "Closed Reader";
    /**
     * The value is spelled Canceled while the constant name says CANCELLED; anything matching on
     * event text sees the value.
     */
    public static final String CANCELLED_SENDING_GIFT = "Canceled sending Gift";
    public static final String COMPLETED_IN_APP_PURCHASE = "Completed in-app purchase";
    public static final String DELETE_CLIP_VC = "Delete Clip (viewing Clip)";
    public static final String DISMISSED_IN_APP_PURCHASE_DIALOG = "Dismissed in-app purchase dialog";
    public static final String EDIT_CLIP_VC = "Edit Clip (viewing Clip)";
    public static final String EXITED_SHARE_CLIP = "Exited Share Clip";
    public static final String FAILED_IN_APP_PURCHASE = "Failed in-app purchase";
    public static final String FOLLOWED_MAGAZINE = "Followed Magazine";
    public static final String GIFT_SENT = "Gift sent";
    /**
     * The LAST_PAGE_ group tells apart actions taken on the last page by a suffix in parentheses,
     * so Closed Reader and Closed Reader (viewing Last Page) are two separate events.
     */
    public static final String LAST_PAGE_BACK_TO_READING = "Back to Reading (viewing Last Page)";
    public static final String LAST_PAGE_CLOSED_READER = "Closed Reader (viewing Last Page)";
    public static final String LAST_PAGE_CONTINUE_READING = "Continue Reading (viewing Last Page)";
    public static final String LAST_PAGE_RATED_ISSUE = "Rated Issue (viewing Last Page)";
    public static final String LAST_PAGE_VIEWED_GIFT_DIALOG = "Viewed Gift Dialog (Last Page)";
    public static final String OPENED_READER = "Opened Reader";
    public static final String SAVE_CLIP_CP = "Save Clip (clipping)";
    public static final String SEARCHED = "Searched";
    public static final String SEARCHED_KIDS = "Searched Kids";
    public static final String SHARE_CLIP_CP = "Share Clip (clipping)";
    public static final String SHARE_CLIP_VC = "Share Clip (viewing Clip)";
    public static final String SHARE_USING_EMAIL = "Share using Email";
    public static final String SHARE_USING_FACEBOOK = "Share using Facebook";
    public static final String SHARE_USING_FB_MESSENGER = "Share using Facebook Messenger";
    public static final String SHARE_USING_NATIVE_DIALOG = "Share using Native Dialog";
    public static final String SHARE_USING_TWITTER = "Share using Twitter";
    public static final String SIGNED_UP = "Signed up";
    public static final String STARTED_CLIPPING = "Started Clipping";
    public static final String STARTED_SOLVING_CROSSWORD = "Started solving crossword";
    public static final String TAPPED_FREE_TIME_BANNER = "Tapped Free time banner";
    public static final String TAPPED_LOCKED_BOOK = "Tapped Locked book";
    public static final String TAPPED_LOCKED_ISSUE = "Tapped Locked issue";
    public static final String TAPPED_PREMIUM_BUTTON = "Tapped Premium button";
    public static final String TAPPED_TABLE_OF_CONTENTS = "Tapped Table of Contents";
    public static final String UNFOLLOWED_MAGAZINE = "Unfollowed Magazine";
    public static final String VIEWED_CLIP = "Viewed Clip";
    public static final String VIEWED_CLIPS = "Viewed Clips";
    public static final String VIEWED_CLIP_BOARD = "Viewed Clip Board";
    public static final String VIEWED_DOWNLOADS = "Viewed Downloads";
    public static final String VIEWED_FAVORITES = "Viewed Favorites";
    public static final String VIEWED_GIFT_DIALOG_PRODUCT = "Viewed Gift Dialog (Product)";
    public static final String VIEWED_GIFT_DIALOG_READER = "Viewed Gift Dialog (Reader)";
    public static final String VIEWED_KIDS = "Viewed Kids";
    public static final String VIEWED_KIDS_TITLE_INFO = "Viewed Kids Title info";
    public static final String VIEWED_LAST_PAGE = "Viewed Last Page";
    public static final String VIEWED_MAGAZINES = "Viewed Magazines";
    /**
     * The value reads Magazine, singular, while the constant name says MAGAZINES.
     */
    public static final String VIEWED_MAGAZINES_TITLE_INFO = "Viewed Magazine Title info";
    public static final String VIEWED_SIGN_IN = "Viewed Sign in";
    public static final String VIEWED_SIGN_UP = "Viewed Sign up";

    /**
     * Property keys, written in lower snake case; each is passed as an even-position argument to
     * StSegment.track, which keeps a pair only when its key is a String.
     */
    public static final class ParamKey {

        /**
         * The ANDROID_ and API_CALL_ prefixes group keys about the device and about a request.
         */
        public static final String ANDROID_MEMORY = "android_memory";
        public static final String ANDROID_PIXELS = "android_pixels";
        public static final String ANDROID_SCREEN_SIZE = "android_screen_size";
        public static final String API_CALL_EXCEPTION = "api_call_exception";
        public static final String API_CALL_PAYLOAD = "api_call_payload";
        public static final String API_CALL_RESPONSE = "api_call_response";
        public static final String API_CALL_URL = "api_call_url";
        public static final String ARTICLE_RESULT_COUNT = "article_result_count";
        public static final String CATEGORY_ID = "category_id";
        public static final String CATEGORY_NAME = "category_name";
        public static final String CAUSE = "cause";
        public static final String ERROR_CODE = "error_code";
        public static final String IN_APP_PRODUCT_ID = "in_app_product_id";
        public static final String ISSUE_ID = "issue_id";
        public static final String KEYWORD = "keyword";
        /**
         * StSegment adds this key with ParamVal.ANDROID to every event itself, so callers need not
         * pass it; a value a caller passes under it is overwritten, since that put comes after the
         * caller's pairs.
         */
        public static final String PLATFORM = "platform";
        public static final String READING_SESSION_DURATION = "reading_session_duration";
        public static final String RESULTS = "results";
        public static final String SIGNED_IN = "signed_in";
        public static final String SUBSCRIPTION_STATUS = "subscription_status";
        public static final String TITLE_RESULT_COUNT = "title_result_count";
        public static final String TOKEN = "token";
        public static final String UID = "uid";
    }

    /**
     * Fixed property values; ANDROID is the platform value set on each tracked event, and
     * VALIDATE_RECEIPT keeps its space, unlike the snake-case keys.
     */
    public static final class ParamVal {

        public static final String ANDROID = "Android";
        public static final String VALIDATE_RECEIPT = "validate receipt";
    }
}
