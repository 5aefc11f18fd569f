/*
 * Stand-in for the Batch push SDK's user profile: keeps the values the app sets.
 */
package com.batch.android;

/**
 * Holds the language, region and custom ID set on it; setters chain.
 */
public final class BatchUserProfile {

    private String language;
    private String region;
    private String customID;

    public BatchUserProfile setLanguage(String language) {
        this.language = language;
        return this;
    }

    public BatchUserProfile setRegion(String region) {
        this.region = region;
        return this;
    }

    public BatchUserProfile setCustomID(String customID) {
        this.customID = customID;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getCustomID() {
        return customID;
    }
}
