/*
 * Gson model for a downloadable asset group. Inside the code and message envelope, data describes
 * the group: name, slug, type, version, entry icons and title. data also holds a list of items,
 * each with its own download URL, MD5, version and icon.
 */
package com.cydalin.screen.recorder.business.asset;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssetsDownloadUrlResponse implements Serializable {


    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public AssetsDownloadUrlData data;

    /**
     * Group-level metadata. entry_icon and entry_icon_selected are two separate icon strings, and
     * items lists the downloadable members of the group.
     */
    public static class AssetsDownloadUrlData {

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("slug")
        public String slug;
        @SerializedName("type")
        public String type;
        @SerializedName("version")
        public String version;
        @SerializedName("last_modified")
        public String last_modified;
        @SerializedName("entry_icon")
        public String entry_icon;
        @SerializedName("entry_icon_selected")
        public String entry_icon_selected;
        @SerializedName("icon_title")
        public String icon_title;
        @SerializedName("group_name")
        public String group_name;
        @SerializedName("items")
        public List<AssetsDownloadUrlItem> items;


    }

    /**
     * One downloadable member. item_id is an integer, while item and item_slug are strings taken
     * directly from the JSON. The download URL, MD5 and last-modified values stay unvalidated
     * strings.
     */
    public static class AssetsDownloadUrlItem {

        @SerializedName("item_id")
        public int item_id;
        @SerializedName("name")
        public String name;
        @SerializedName("version")
        public String version;
        @SerializedName("md5_file")
        public String md5_file;
        @SerializedName("last_modified")
        public String last_modified;
        @SerializedName("download_url")
        public String download_url;
        @SerializedName("icon")
        public String icon;
        @SerializedName("thumbnail_url")
        public String thumbnail_url;
        @SerializedName("item")
        public String item;
        @SerializedName("item_slug")
        public String item_slug;

    }


}
