/*
 * Builds the MapperResult for an application JSON object. Scalar attributes and serialized blobs
 * go into the field map, while lobby and leaderboard tag menus become one-to-many child results
 * parsed by registered mappers. MergerTask later sets each field through its setter and links each
 * child back to the application key. A missing id, a missing lobby or leaderboard mapper, or a
 * lobby tag that fails to parse makes the whole result null.
 */
package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.internal.client.mapper.MapperRegistration;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.mappers.serialize.Language;
import com.sydetec.android.sdk.internal.mappers.serialize.MenuItems;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.ApplicationDao;
import com.sydetec.android.sdk.model.CustomMenuItem;
import com.sydetec.android.sdk.model.EventDao;
import com.sydetec.android.sdk.model.LeaderboardTagMenuItemDao;
import com.sydetec.android.sdk.model.LobbyTagMenuItemDao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps application related JSON objects returned by the API.
 */
public class ApplicationMapperWorker extends MapperWorker {

    final static String TAG = ApplicationMapperWorker.class.getSimpleName();

    @Override
    public MapperResult parseJSONObject(JSONObject jsonObject) throws JSONException {
        MapperResult application;
        if (!jsonObject.has("id")) {
            return null;
        }

        Map<Property, Object> applicationFields = new HashMap<Property, Object>();
        // The id is both the Identifier field and the result key, which MergerTask uses for its
        // primary-key lookup and passes to each child's ApplicationId setter.
        String applicationKey = jsonObject.getString("id");
        applicationFields.put(ApplicationDao.Properties.Identifier, applicationKey);
        if (jsonObject.has("name")) {
            String name = jsonObject.getString("name");
            applicationFields.put(ApplicationDao.Properties.Name, name);
        }

        if (jsonObject.has("partner")) {
            // getJSONObject throws JSONException when partner is not an object. Each of the three
            // banners stores only its "default" URL; for example, banner_top.default goes to
            // BannerLobbyUrl and banner_menu.default to BannerRoomUrl.
            JSONObject partner = jsonObject.getJSONObject("partner");
            if (partner != null && partner.has("banner_congrats")) {
                JSONObject bannerCongrats = partner.getJSONObject("banner_congrats");
                if (bannerCongrats != null && bannerCongrats.has("default")) {
                    String bannerCongratsUrl = bannerCongrats.getString("default");
                    applicationFields.put(ApplicationDao.Properties.BannerCongratsUrl, bannerCongratsUrl);
                }
            }
            if (partner != null && partner.has("banner_top")) {
                JSONObject bannerTop = partner.getJSONObject("banner_top");
                if (bannerTop != null && bannerTop.has("default")) {
                    String bannerLobbyUrl = bannerTop.getString("default");
                    applicationFields.put(ApplicationDao.Properties.BannerLobbyUrl, bannerLobbyUrl);
                }
            }

            if (partner != null && partner.has("banner_menu")) {
                JSONObject bannerMenu = partner.getJSONObject("banner_menu");
                if (bannerMenu != null && bannerMenu.has("default")) {
                    String bannerRoomUrl = bannerMenu.getString("default");
                    applicationFields.put(ApplicationDao.Properties.BannerRoomUrl, bannerRoomUrl);
                }
            }
        }

        if (jsonObject.has("menu_links")) {
            // Menu links are not child rows: they become CustomMenuItem objects, and the whole
            // list is serialized into one byte value stored as a field.
            JSONArray menuItems = jsonObject.getJSONArray("menu_links");
            List<CustomMenuItem> menuItemsArray = new ArrayList<CustomMenuItem>();
            for (int i = 0; i < menuItems.length(); i++) {
                JSONObject menuRoot = menuItems.getJSONObject(i);
                CustomMenuItem menuItem = CustomMenuItemMapperWorker.getCustoMenuItem(menuRoot);
                menuItemsArray.add(menuItem);
            }
            applicationFields.put(EventDao.Properties.MenuItems, MenuItems.getBytesFromScoreList(menuItemsArray));
        }

        if (jsonObject.has("versions")) {
            JSONObject versions = jsonObject.getJSONObject("versions");
            if (versions != null && versions.has("android")) {
                // Only the android entry of versions is kept, as the latest version string.
                String androidVersion = versions.getString("android");
                applicationFields.put(ApplicationDao.Properties.LastVersion, androidVersion);
            }
        }

        if (jsonObject.has("languages")) {
            JSONArray languages = jsonObject.getJSONArray("languages");
            if (languages != null) {
                List<Locale> locales = new ArrayList<Locale>();
                for (int i = 0; i < languages.length(); i++) {
                    String language = languages.getString(i);
                    // Each entry is taken as a language code; for example, "en" gives a Locale
                    // with language en and no country. The list is stored as one serialized byte
                    // value.
                    Locale locale = new Locale(language);
                    locales.add(locale);
                }
                applicationFields.put(ApplicationDao.Properties.Languages, Language.getBytesFromLanguageList(locales));
            }
        }

        // The keys of this map are properties of the child entity. MergerTask turns a key's name
        // into a setter on each child and calls it with the application key, and it looks for a
        // get<ChildClass>List getter on Application to add the children to.
        Map<Property, List<MapperResult>> oneToManyRelationships = new HashMap<Property, List<MapperResult>>();
        if (jsonObject.has("tag_menus")) {
            JSONObject tags = jsonObject.optJSONObject("tag_menus");
            // optJSONArray yields null when lobby is missing or not an array, which skips the
            // lobby menus. The leaderboard entry is instead checked with has and read with
            // getJSONArray, which throws if it is not an array.
            JSONArray tagLobbyArray = tags.optJSONArray("lobby");

            if (tagLobbyArray != null) {

                List<MapperResult> tagListResult = new ArrayList<MapperResult>();

                // The mapper is fetched by its registered name and cast to the concrete worker
                // class, so a mapper of another type under that name fails with
                // ClassCastException.
                LobbyTagMenuItemMapperWorker mapper = (LobbyTagMenuItemMapperWorker) MapperRegistration.getSharedInstance().getMapper("LobbyTagMenuItem");
                if (mapper == null) {
                    Log.d(TAG, "failed to get a mapper for TagMenuItem");
                    return null;
                }

                for (int i = 0; i < tagLobbyArray.length(); i++) {
                    JSONObject currentTag = tagLobbyArray.getJSONObject(i);
                    MapperResult result = mapper.parseJSONObject(currentTag);
                    // One unparseable lobby tag discards the whole application result, not just
                    // that tag.
                    if (result == null) {
                        return null;
                    }
                    tagListResult.add(result);

                }
                oneToManyRelationships.put(LobbyTagMenuItemDao.Properties.ApplicationId, tagListResult);
            }

            if (tags.has("leaderboard")) {
                JSONArray tagleaderboardArray = tags.getJSONArray("leaderboard");

                if (tagleaderboardArray != null) {

                    List<MapperResult> tagListResult = new ArrayList<MapperResult>();

                    // This mapper is registered under the name LeaderboardUserTagMenuItem; a null
                    // lookup aborts the application, as it does for lobby tags.
                    LeaderboardTagMenuItemMapperWorker mapper = (LeaderboardTagMenuItemMapperWorker) MapperRegistration.getSharedInstance().getMapper("LeaderboardUserTagMenuItem");
                    if (mapper == null) {
                        Log.d(TAG, "failed to get a mapper for TagMenuItem");
                        return null;
                    }

                    for (int i = 0; i < tagleaderboardArray.length(); i++) {
                        JSONObject currentTag = tagleaderboardArray.getJSONObject(i);
                        MapperResult result = mapper.parseJSONObject(currentTag);
                        tagListResult.add(result);

                    }
                    oneToManyRelationships.put(LeaderboardTagMenuItemDao.Properties.ApplicationId, tagListResult);
                }
            }
        }

        // No to-one relationships are passed, only the fields and the one-to-many map.
        application = new MapperResult(applicationKey, Application.class, applicationFields, null, oneToManyRelationships);
        return application;
    }
}
