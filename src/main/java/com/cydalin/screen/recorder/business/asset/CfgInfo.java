/*
 * Gson model for a named group of configuration items, each with a display name, an item string
 * and an icon string.
 */
package com.cydalin.screen.recorder.business.asset;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CfgInfo {
    @SerializedName("group_name")
    public String groupName;
    @SerializedName("items")
    public List<CfgItemInfo> items;

    public static class CfgItemInfo {
        @SerializedName("name")
        public String name;
        @SerializedName("item")
        public String item;
        @SerializedName("icon")
        public String icon;
    }
}
