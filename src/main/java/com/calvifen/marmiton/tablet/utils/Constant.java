/*
 * Holds the app's fixed string values in one place: preference names and keys, intent extra names,
 * link names read from JSON, two picture resolution strings, a request tag, a few single-word
 * values and a long list of lowercase hyphenated event and screen names grouped by section
 * comments. The only derived value is a millisecond product fixed at compile time. A key matches
 * on its literal text, so changing a value detaches it from anything written under the old text,
 * while renaming a field alone leaves the value unchanged.
 */
package com.calvifen.marmiton.tablet.utils;

/**
 * Only public static final fields and no methods, so callers read everything through the class
 * name and no instance carries state.
 */
public class Constant {

    /**
     * Value is lowercase with an underscore, unlike PROPERTY_APP_VERSION and
     * PROPERTY_ON_SERVER_EXPIRATION_TIME, which use camel case; each is matched by its exact text,
     * case included.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Unlike the other PREFERENCES_KEY_ fields, this value has the dotted form of the package name
     * rather than an underscore word.
     */
    public static final String PREFERENCES_KEY_EDITOR = "com.calvifen.marmiton.tablet";

    /**
     * The stored text is the literal value, which is spelled differently from the field name; keep
     * it unchanged so entries already written under it still match.
     */
    public static final String PREFERENCES_KEY_BATCH_ENABLE = "btach_enable";

    public static final String PREFERENCES_KEY_GOOGLE_PLAY_SERVICES_SHOWED = "google_play_services_showed";

    public static final String PREFERENCES_KEY_TUTO_DEAL_SHOWED = "tuto_deal_showed";

    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Declared final static rather than static final; Java treats the two orders the same.
     */
    public final static String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

    /**
     * Evaluated at compile time in int arithmetic: 1000 * 3600 * 24 * 7 = 604,800,000 ms, seven
     * days, which fits below Integer.MAX_VALUE (2,147,483,647) before widening to long; thirty
     * days would give 2,592,000,000 and overflow int unless one operand is written as a long
     * literal.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;


    /**
     * DAY_RECIPE, NEWS_AND_ACTU and DEALS share the same leading and trailing letters and differ
     * only in the middle word, so that word alone keeps the three values apart.
     */
    public static final String DAY_RECIPE = "matdailyfr";

    public static final String NEWS_AND_ACTU = "matnewsfr";

    public static final String DEALS = "matdealsfr";


    /**
     * The five link names first, last, prev, next and self are lowercase because JSON object keys
     * are case-sensitive.
     */
    public static final String JSON_REQUEST_LINK_FIRST = "first";

    public static final String JSON_REQUEST_LINK_LAST = "last";

    public static final String JSON_REQUEST_LINK_PREV = "prev";

    public static final String JSON_REQUEST_LINK_NEXT = "next";

    public static final String JSON_REQUEST_LINK_SELF = "self";

    /**
     * The four webview extras share the prefix webview_ in their values; sender and receiver must
     * use the same constant, since an extra put under one key is not found under another.
     */
    public static final String INTENT_WEBVIEW_GA_SCREEN = "webview_ga_screen";

    public static final String INTENT_WEBVIEW_URL = "webview_url";

    public static final String INTENT_WEBVIEW_TITLE = "webview_title";

    public static final String INTENT_WEBVIEW_TYPE = "webview_type";

    /**
     * The extra key text is offer_position, not deal_position, so anything reading it by literal
     * must use this spelling.
     */
    public static final String INTENT_DEAL_POSITION = "offer_position";

    public static final String INTENT_DEAL_ID = "deal_id";

    /**
     * HD and SD values use the same two-numbers-joined-by-x text form, 640x600 here and 160x96 for
     * SD; each whole string is one value and nothing here parses it.
     */
    public static final String DEAL_PICTURE_RESOLUTION_HD = "640x600";

    public static final String DEAL_PICTURE_RESOLUTION_SD = "160x96";

    public static final String REQUEST_TAG_HOME = "request_home";

    //BATCH
    public static final String BATCH_KEY_DEV = "YOUR_BATCH_DEV_API_KEY";

    public static final String BATCH_KEY_PROD = "YOUR_BATCH_PROD_API_KEY";

    /**
     * APP and EXTRA_MESSAGE hold single plain words, unlike the hyphenated event names further
     * down.
     */
    public static final String APP = "notification";

    public static final String EXTRA_MESSAGE = "message";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    //GOOGLE ANALYTICS

    public static final String RECIPE_SHEET = "recipe-sheet";

    /**
     * From here on values are lowercase words joined by hyphens; many come in pairs where a
     * -tapped or -action suffix marks a separate event from its base name.
     */
    public static final String PUSH_WIDGET_ACTION = "push-widget-action";

    public static final String WIDGET_TAPPED = "widget-tapped";

    public static final String WIDGET = "widget-configuration";

    public static final String DIAPORAMA = "diaporama";

    //- HOME
    public static final String HOME = "home";

    public static final String HOME_ACTION = "home-action";

    public static final String EQUIVALENCE_GUIDE = "equivalence-guide";

    public static final String RECIPE_SHEET_TAPPED = "recipe-sheet-tapped";

    public static final String TOP_RECIPES = "top-recipes";

    public static final String ALL_TOP_TAPPED = "all-top-tapped";

    public static final String MUST_DETAIL = "must-detail";

    public static final String ALL_MUST_TAPPED = "all-must-tapped";

    public static final String ALL_MUST_LIST = "all-must-list";

    public static final String BRAND_RECIPES_SELECTED = "brand-recipes-selected";

    public static final String BRAND_LOGO_SELECTED = "brand-logo-selected";

    public static final String DAILY_DEAL = "daily-deal";

    public static final String DAILY_DEAL_ACTION = "daily-deal-action";

    public static final String DAILY_DEAL_LIST_TAPPED = "daily-deal-list-tapped";

    public static final String MORE_APPS = "more-apps";

    public static final String FACEBOOK_PUBLISH = "facebook-publish";

    //- RECIPES

    public final static String SHAKE = "shake";

    public static final String RECIPES_W_PHOTOS = "recipes-w-photos";

    public static final String RECIPES_W_PHOTOS_TAPPED = "recipes-w-photos-tapped";

    /**
     * Differs from RECIPES_W_PHOTOS_TAPPED only by the missing s in recipe, so the two are
     * separate values.
     */
    public static final String RECIPE_W_PHOTOS_TAPPED = "recipe-w-photos-tapped";

    public static final String LAST_RECIPES = "last-recipes";

    public static final String LAST_RECIPES_TAPPED = "last-recipes-tapped";

    public static final String DAILY_RECIPES = "daily-recipes";

    /**
     * The value uses the singular daily-recipe even though the field and DAILY_RECIPES say
     * recipes.
     */
    public static final String DAILY_RECIPES_LIST_TAPPED = "daily-recipe-list-tapped";

    /**
     * The value carries a -list suffix that the field name lacks.
     */
    public static final String USER_RECIPES = "user-recipes-list";

    //SEARCH

    public static final String ADVANCED_SEARCH = "advanced-search";

    /**
     * Value keeps the shortened advsearch form, distinct from advanced-search above.
     */
    public static final String ADVSEARCH_TAPPED = "advsearch-tapped";

    public static final String SEARCH_ACTION = "search-action";

    public static final String PERFORM_SEARCH = "perform-search";

    /**
     * The four search values cover every combination of two options: vegi only, photos only,
     * neither (SEARCH_NO_VEG_NO_PHOTOS) and both (SEARCH_W_VEGI_W_PHOTOS).
     */
    public static final String SEARCH_W_VEGI = "search-w-vegi";

    public static final String SEARCH_W_PHOTOS = "search-w-photos";

    public static final String SEARCH_NO_VEG_NO_PHOTOS = "search-no-veg-no-photos";

    public static final String SEARCH_W_VEGI_W_PHOTOS = "search-w-vegi-w-photos";

    public static final String SEARCH_RESULT = "search-result";

    /**
     * SEARCH_RESULT and SEARCH_RESULTS differ only by the trailing s.
     */
    public static final String SEARCH_RESULTS = "search-results";

    //- CONNECT

    public static final String CREATE_ACCOUNT = "create-account";

    public static final String CREATE_ACCOUNT_ACTION = "create-account-action";

    public static final String CREATE_W_FACEBOOK = "create-w-facebook";

    public static final String CREATE_W_MARMITON = "create-w-marmiton";

    public static final String AUTHENTICATION = "authentication";

    public static final String AUTHENTICATION_ACTION = "authentication-action";

    public static final String AUTHENTICATE_W_FACEBOOK = "authenticate-w-facebook";

    public static final String AUTHENTICATE_W_MARMITON = "authenticate-w-marmiton";

    public static final String EDIT_ACCOUNT = "edit-account";

    public static final String EDIT_ACCOUNT_ACTION = "edit-account-action";

    public static final String DID_EDIT_ACCOUNT = "did-edit-account";

    public static final String CONTACT_US = "contact-us";

    public static final String CONTACT_US_ACTION = "contact-us-action";

    public static final String MESSAGE_CANCELLED = "message-cancelled";

    public static final String MESSAGE_SENT = "message-sent";

    public static final String LINK_FB_ACCOUNT = "link-fb-account";

    public static final String UNLINK_FB_ACCOUNT = "unlink-fb-account";

    public static final String DISCONNECT_ACCOUNT = "disconnect-account";

    //- SHOPPING LIST
    public static final String ADD_TO_SHOPPINGLIST_TAPPED = "add-to-shoppinglist-tapped";

    public static final String ADD_SHOPPINGLIST_DONE = "add-shoppinglist-done";

    /**
     * Differs from ADD_TO_SHOPPINGLIST_TAPPED only by the missing to-, so the two are separate
     * values.
     */
    public static final String ADD_SHOPPINGLIST_TAPPED = "add-shoppinglist-tapped";

    public static final String SHOPPING_LIST = "shopping-list";

    //- COOKBOOK
    public static final String COOKBOOK_BUTTON_TAPPED = "cookbook-button-tapped";

    public static final String ADD_COOKBOOK_TAPPED = "add-cookbook-tapped";

    public static final String ADD_TO_COOKBOOK = "add-to-cookbook";

    public static final String COOKBOOK = "cookbook";

    public static final String HISTORIC = "historic";

    //- RECIPE SHEET

    public static final String TUTORIAL = "tutorial";

    public static final String VIDEO_PLAYER = "video-player";

    public static final String YOUTUBE_REDIRECT = "youtube-redirect";

    public static final String ASSOCIATED_VIDEO_SELECTED = "associated-video-selected";

    public static final String RELATED_RECIPE_SELECTED = "related-recipe-selected";

    public static final String SHARE_BUTTON_TAPPED = "share-button-tapped";

    public static final String LIKE_BTN_TAPPED = "like-btn-tapped";

    public static final String LIKE_FB_DONE = "like-fb-done";

    public static final String FB_ACTION_BTN_TAPPED = "fb-action-btn-tapped";

    public static final String WISH_TO_ACTION = "wish-to-action";

    public static final String WISH_TO_ACTION_TAPPED = "wish-to-action-tapped";

    public static final String WISH_TO_JUST_SENT = "wish-to-just-sent";

    public static final String WISH_TO_SENT_WITH_COMMENT = "wish-to-sent-with-comment";

    public static final String WISH_TO_CANCELLED = "wish-to-cancelled";

    public static final String DID_IT_ACTION = "did-it-action";

    public static final String DID_IT_ACTION_TAPPED = "did-it-action-tapped";

    public static final String DID_IT_CANCELLED = "did-it-cancelled";

    public static final String DID_IT_JUST_SENT = "did-it-just-sent";

    /**
     * The three DID_IT_SENT_WITH_ values cover photo alone, comment alone and comment plus photo,
     * alongside DID_IT_JUST_SENT.
     */
    public static final String DID_IT_SENT_WITH_PHOTO = "did-it-sent-with-photo";

    public static final String DID_IT_SENT_WITH_COMMENT = "did-it-sent-with-comment";

    public static final String DID_IT_SENT_WITH_COMMENT_N_PHOTO = "did-it-sent-with-comment-n-photo";

    public static final String ADD_RECIPE = "add-recipe";

    public static final String ADD_RECIPE_CANCELLED = "add-recipe-cancelled";

    public static final String ADD_RECIPE_DONE = "add-recipe-done";

    public static final String ADD_REVIEW = "add-review";

    public static final String ADD_REVIEW_TAPPED = "add-review-tapped";

    public static final String SEND_REVIEW = "send-review";

    public static final String SEND_REVIEW_CANCELLED = "send-review-cancelled";

    public static final String SEND_REVIEW_DONE = "send-review-done";

    /**
     * Same text as SEND_REVIEW_DONE plus a -w-fb-share suffix marking the shared case.
     */
    public static final String SEND_REVIEW_DONE_W_FB_SHARE = "send-review-done-w-fb-share";

    public static final String SHOW_MORE_PHOTOS = "show-more-photos";

    public static final String ADD_PHOTO = "add-photo";

    public static final String ADD_PHOTO_PREVIEW = "add-photo-preview";

    public static final String NEWS_NOTIF_WEBVIEW = "news-notif-webview";

    /**
     * The value is video-technics, without the for-theme part of the field name;
     * VIDEO_TECHNICS_THEMES adds -themes.
     */
    public static final String VIDEO_TECHNICS_FOR_THEME = "video-technics";

    public static final String VIDEO_TECHNICS_THEMES = "video-technics-themes";

    public static final String SHARE_TAPPED = "share-tapped";

    public static final String SHARE_FB_TAPPED = "share-fb-tapped";

    public static final String SHARE_EMAIL_TAPPED = "share-email-tapped";

    public static final String SHARE_FB_DONE = "share-fb-done";

    public static final String SHARE_TWITTER_TAPPED = "share-twitter-tapped";

    public static final String SHARE_TWITTER_DONE = "share-twitter-done";

    //Menu

    public static final String MENU_ACTION = "menu-action";

    public static final String MENU = "menu";

    //- OTHER
    public static final String SWIPE_BACK = "swipe-back";

    public static final String TAPPED_ON_ACTION_BAR = "tapped-on-action-bar";

    public static final String BACK_BUTTON_TAPPED = "back-button-tapped";

    public static final String TAPPED_ON_WEBVIEW = "tapped-on-webview";

    public static final String HOME_ITEM_TAPPED = "home-item-tapped";

    public static final String NOTIFICATIONS_PARAMS = "notifications-params";

    public static final String OTHER_PAGES = "others";

    public static final String MINUTE_MARMITON = "minute-marmiton";

    /**
     * Holds the same text as OTHER_PAGES, so a comparison by value cannot tell which of the two
     * was used.
     */
    public static final String UNCATEGORIZED = "others";
}
