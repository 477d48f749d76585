/*
 * Gson model for the list of items in one pack. Inside the code and message envelope, data holds
 * the pack id, relate type, count and item list. Each Item carries a thumbnail object, a Language
 * wrapper and an Attributes block.
 */
package com.cydalin.screen.recorder.business.asset;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssetsListResponse implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    /**
     * count is a separate field read from the JSON and is not derived from the size of item.
     */
    public static class Data {
        @SerializedName("pack_id")
        public int pack_id;
        @SerializedName("relate_type")
        public int relate_type;

        @SerializedName("count")
        public int count;
        @SerializedName("item")
        public List<Item> item;
    }

    /**
     * id is a long here, whereas Category uses a string id.
     */
    public static class Item {
        @SerializedName("id")
        public long id;
        @SerializedName("name")
        public String name;
        @SerializedName("slug")
        public String slug;
        @SerializedName("thumbnail")
        public Thumbnail thumbnail;
        @SerializedName("language")
        public Language language;
        @SerializedName("attributes")
        public Attributes attributes;
    }

    /**
     * resource_id is a long, and version and last_modified are unparsed strings.
     */
    public static class Attributes {
        @SerializedName("resource_id")
        public long resource_id;
        @SerializedName("last_modified")
        public String last_modified;

        @SerializedName("element_type")
        public int element_type;
        @SerializedName("element_platform")
        public int element_platform;
        @SerializedName("version")
        public String version;

    }

    /**
     * Wraps the thumbnail URL in a single-field object to match the nesting of the JSON.
     */
    public static class Thumbnail {
        @SerializedName("url")
        public String url;
    }

}
