/*
 * Carries the result of a rating prompt that is due: a store-app link, a web link for the same
 * listing, and a preferences editor.
 */
package com.daldevan.diamondballcrush.model;

import android.content.SharedPreferences;

public class RatingRequest {
    private String marketUrl;
    private String webUrl;
    /**
     * RatingPrompt hands this editor over without committing, so the caller decides when the
     * launch data is saved.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
