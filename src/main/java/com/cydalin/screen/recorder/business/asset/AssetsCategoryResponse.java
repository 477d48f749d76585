/*
 * Gson model for a paged category listing, with a code and message envelope around Data. Data
 * carries the paging counters and the list of Category entries. Each field is bound to its JSON
 * key through @SerializedName, so Java field names can change but the keys must stay as the server
 * sends them. The nested Language value keeps its raw JSON for lookup later through
 * Language.getLocalizedString.
 */
package com.cydalin.screen.recorder.business.asset;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssetsCategoryResponse implements Serializable {


    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    /**
     * Paging block: total, current_page, per_page and last_page are plain integers copied from the
     * response, and the categories for this page are in data.
     */
    public static class Data {
        @SerializedName("total")
        public int total;
        @SerializedName("current_page")
        public int current_page;
        @SerializedName("per_page")
        public int per_page;
        @SerializedName("last_page")
        public int last_page;
        @SerializedName("data")
        public List<Category> data;

    }

    /**
     * The free-period start and end are kept as strings, unparsed, while the remaining time is an
     * integer.
     */
    public static class Activity {
        @SerializedName("start_time_of_free")
        public String start_time_of_free;
        @SerializedName("end_time_of_free")
        public String end_time_of_free;
        @SerializedName("remaining_time_for_free")
        public int remaining_time_for_free;
        @SerializedName("limited_free_tips")
        public String limited_free_tips;
    }

    /**
     * One category entry. id and pack_id are strings while category_id and the type fields are
     * integers, so they can't be compared with each other without conversion. Preview, thumbnail
     * and highlight images come as lists of URL strings. Any field missing from the JSON stays
     * null or zero.
     */
    public static class Category {
        @SerializedName("id")
        public String id;
        @SerializedName("category_id")
        public int category_id;
        @SerializedName("pack_id")
        public String pack_id;
        @SerializedName("purchase_id")
        public String purchase_id;
        @SerializedName("name")
        public String name;
        @SerializedName("slug")
        public String slug;
        @SerializedName("type")
        public int type;
        @SerializedName("type_name")
        public String type_name;
        @SerializedName("version")
        public String version;
        @SerializedName("preview_url")
        public List<String> preview_url;
        @SerializedName("thumbnail_url")
        public List<String> thumbnail_url;
        @SerializedName("is_recommended")
        public int is_recommended;
        @SerializedName("language")
        public Language language;
        @SerializedName("description")
        public String description;
        @SerializedName("keywords")
        public String keywords;
        @SerializedName("product_line")
        public int product_line;
        @SerializedName("android_purchase_id")
        public String android_purchase_id;
        @SerializedName("apple_purchase_id")
        public String apple_purchase_id;
        @SerializedName("activity")
        public Activity activity;
        @SerializedName("subscript")
        public String subscript;

        @SerializedName("highlight_thumb")
        public List<String> highlight_thumb;

        @SerializedName("relate_type")
        public int relate_type;

        @SerializedName("resource_type")
        public int resource_type;

        @SerializedName("lock_mode")
        public int lock_mode;

    }
}
