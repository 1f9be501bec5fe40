/*
 * Base type for the mappers that turn one JSON object into a MapperResult. MapperRegistration
 * instantiates subclasses by reflection, so each needs an accessible no-argument constructor.
 * MapperTask calls parseJSONObject once for each element of the array it maps. The shared static
 * strings give subclasses one spelling for each key, so a value changed here changes it for every
 * user of that name. parseEmptyObjectWithIdentifer builds a result for a record known only by its
 * identifier.
 */
package com.sydetec.android.sdk.internal.client.mapper;

import de.greenrobot.dao.Property;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MapperWorker {

    // Common mapper result keys
    public static String ABBREVIATION  = "abbreviation",
                         ANDROID =  "android",
                         ANSWER = "answer", ANSWERS = "answers",
                         APPS = "apps", ARTWORK = "artwork", ARTWORK_BG = "artwork_bg",
                         ARTWORK_CONGRATS = "artwork_congrats", ARTWORK_DETAIL = "artwork_detail", ARTWORK_ON = "artwork_on", ARTWORK_TITLE = "artwork_title",
                         BADGE = "badge", BANNER_CONGRATS = "banner_congrats", BANNER_MENU = "banner_menu", BANNER_TOP = "banner_top",
                         BIRTHDAY = "birthday",
                         CHOICES = "choices", CONGRATS_TEXT = "congrats_text", COUNT = "count", COUNTDOWN = "countdown", COUNTDOWN_FROM_EVENT_START = "countdown_from_event_start", COST = "cost", COVER = "cover",
                         CREATED_AT = "created_at", CREATED_DATE = "created_date", GM_ADDED_DATE = "gm_added_date",CREDITS = "credits",
                         DEFAULT = "default", DESCRIPTION = "description", DURATION = "duration",
                         EMAIL = "email", EVENT_MASTER_MUST_CHOOSE_TEAM = "eventmaster_must_choose_team", EXTRA = "extra",
                         FIRST_NAME = "first_name",
                         GAME_TYPE = "game_type", GAME_TEMPLATE_ID = "game_template_id", GAMES = "games", GENDER = "gender",
                         HAS_INVENTORY = "has_inventory",
                         ID = "id", INDEX = "index", INVENTORY = "inventory", ITEMS = "items",
                         TOP = "top", AROUND = "around",
                         LANGUAGES = "languages", LAST_NAME = "last_name", LEGAL_TERMS = "legal_terms", LOCALE = "locale", LOBBY = "lobby", LEADERBOARD = "leaderboard",
                         MAILING_LIST = "mailing_list", USER_SOCIAL_ID = "social_identifier", MEMBER = "member", MENU = "menu", MENU_LINKS = "menu_links",
                         NAME = "name",
                         PARTICIPANT = "participant", PARTICIPANTS = "participants", PARTNER = "partner", PERIOD = "period", PERIODS = "periods", PHOTO = "photo", POINTS = "points", QUESTION = "question",
                         POLL = "poll", TRIVIA = "trivia",
                         TWEET = "tweet",
                         FAVOURITES_COUNT = "favourites_count",
                         RETWEET_COUNT = "retweet_count",
                         SCREEN_NAME = "screen_name",
                         PROFILE_IMAGE_URL = "profile_image_url",
                         RETWEETED_STATUS = "retweeted_status",
                         EVENT_ID = "event_id",
                         EPOCH_ID = "epoch_id",
                         SCOREBOARD = "scoreboard", SCORE = "score", SCORES = "scores", RANK = "rank", SHARING_TEXT = "sharing_text", SHARING_CONGRATS_TEXT = "sharing_congrats_text",
                         SHORT_NAME = "short_name", SKIN = "skin", STATE = "state", SUBTYPE = "subtype",
                         TEMPLATE = "template", TITLE = "title", TEXT = "text", TRIGGERED = "triggered", TYPE = "type",
                         VALUE = "value", VERSIONS = "versions",
                         UPDATED_AT = "updated_at", URL = "url", USER = "user", USER_ID = "user_id",
                         TAGS = "tags",
                         RATING = "rating", MAX_RATING = "max_rating", RATING_VALUE = "rating_value",
                         ENTITIES = "entities", MEDIA = "media", THUMBNAIL_URL = "thumbail_url", MP4_URL = "mp4_url", VIDEO = "video", MEDIA_URL = "media_url";

    /**
     * Returning null makes MapperTask fail the whole batch. A thrown JSONException does the same,
     * so implementations need not catch it themselves.
     */
    public abstract MapperResult parseJSONObject(JSONObject object) throws JSONException;

    /**
     * Builds a placeholder result that holds only its identifier: the key is the identifier, the
     * fields map has the single entry idProperty to identifier, and both relationship maps are
     * empty. For identifier "42" the result has key "42" and fields {idProperty="42"}. A null
     * identifier or null entity makes the MapperResult constructor throw NullPointerException.
     */
    public MapperResult parseEmptyObjectWithIdentifer(Class<?> entity, Property idProperty, String identifier) {
        Map<Property, Object> fieldsMap = new HashMap<Property, Object>();
        // The identifier is stored as a String whatever type the idProperty column has.
        fieldsMap.put(idProperty, identifier);

        // MapperResult wraps this map rather than copying it, but the map is local here, so no
        // other code can change it afterwards.
        return new MapperResult(identifier, entity, fieldsMap);
    }
}
