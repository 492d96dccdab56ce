/*
 * Describes a feed source: its URL plus a name, language code and logo, the last three mapped by
 * Gson from JSON keys with those names. equals, hashCode and toString all use all four fields,
 * giving value semantics.
 */
package com.sollelix.astro.feed;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Feed {

    @SerializedName("name")
    private String name;

    @SerializedName("languageCode")
    private String languageCode;

    @SerializedName("logo")
    private String logo;

    private String feedUrl;


    public Feed(
        String feedUrl,
        String name,
        String languageCode,
        String logo
    ) {
        this.feedUrl = feedUrl;
        this.name = name;
        this.languageCode = languageCode;
        this.logo = logo;
    }

    // region Getters

    public final String getFeedUrl() {
        return this.feedUrl;
    }

    public final String getLanguageCode() {
        return this.languageCode;
    }

    public final String getLogo() {
        return this.logo;
    }

    public final String getName() {
        return this.name;
    }

    // endregion


    @Override
    public boolean equals(Object other) {
        boolean result;

        // The same reference returns true at once. Otherwise other must be a Feed whose four
        // fields all match through Intrinsics.areEqual, which treats two nulls as equal.
        if (this != other) {
            matches: {
                if (other instanceof Feed) {
                    Feed feed = (Feed) other;
                    if (Intrinsics.areEqual(this.feedUrl, feed.feedUrl) &&
                        Intrinsics.areEqual(this.name, feed.name) &&
                        Intrinsics.areEqual(this.languageCode, feed.languageCode) &&
                        Intrinsics.areEqual(this.logo, feed.logo)
                    ) {
                        // A full match leaves the labelled block and reaches the shared true
                        // result; a mismatch or a non-Feed falls through to false.
                        break matches;
                    }
                }

                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    @Override
    public int hashCode() {
        // Computes 31³·h(feedUrl) + 31²·h(name) + 31·h(languageCode) + h(logo), counting null as
        // 0. Objects that equals treats as equal, including ones with null fields, therefore share
        // a hash; all four null gives 0.
        String value = this.feedUrl;

        int result = 31 * (value != null ? value.hashCode() : 0);
        value = this.name;
        result = 31 * (result + (value != null ? value.hashCode() : 0));
        value = this.languageCode;
        result = 31 * (result + (value != null ? value.hashCode() : 0));
        value = this.logo;
        return result + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Feed(feedUrl=" + this.feedUrl + ", name=" + this.name + ", languageCode=" + this.languageCode + ", logo=" + this.logo + ")";
    }
}
