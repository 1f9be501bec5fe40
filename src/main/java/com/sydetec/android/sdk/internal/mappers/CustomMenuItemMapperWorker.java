/*
 * Builds a plain CustomMenuItem from one menu-link JSON object rather than a MapperResult.
 * ApplicationMapperWorker collects these and serializes the list into a field instead of merging
 * them as rows.
 */
package com.sydetec.android.sdk.internal.mappers;

import com.sydetec.android.sdk.model.CustomMenuItem;

import org.json.JSONObject;

/**
 * Builds CustomMenuItem objects from menu JSON.
 */
public class CustomMenuItemMapperWorker {

    public static CustomMenuItem getCustoMenuItem(JSONObject menuRoot) {
        String artwork = null;
        String artworkOn = null;
        String url = null;
        String title = null;

        if (menuRoot.has("artwork")) {
            // optJSONObject returns null for a value that is not an object, and that null is
            // passed on to MapperHelper.
            JSONObject artworkMenu = menuRoot.optJSONObject("artwork");
            artwork = MapperHelper.getArtworkFromArtworkVariant(artworkMenu);
        }
        if (menuRoot.has("artwork_on")) {
            JSONObject artworkMenuOn = menuRoot.optJSONObject("artwork_on");
            artworkOn = MapperHelper.getArtworkFromArtworkVariant(artworkMenuOn);
        }
        if (menuRoot.has("url")) {
            url = menuRoot.optString("url");
        }
        if (menuRoot.has("title")) {
            title = menuRoot.optString("title");
        }
        // Keys that are absent leave their value null. Note that the constructor takes title
        // before url.
        CustomMenuItem menuItem = new CustomMenuItem(artwork, artworkOn, title, url);

        return menuItem;

    }
}
