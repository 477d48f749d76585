/*
 * Gson model for a single media download answer. Inside the code and message envelope, data gives
 * the item's id, slug, type, version, MD5 of the file, last-modified string and download URL.
 * Unlike Category, type is a string here.
 */
package com.cydalin.screen.recorder.business.asset;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssetsDownloadMediaResponse implements Serializable {


    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public AssetsDownloadMediaData data;

    /**
     * md5_file and last_modified are stored as they arrive, and nothing in this class checks them.
     */
    public static class AssetsDownloadMediaData {
        @SerializedName("id")
        public int id;
        @SerializedName("slug")
        public String slug;
        @SerializedName("type")
        public String type;
        @SerializedName("type_name")
        public String type_name;
        @SerializedName("version")
        public String version;
        @SerializedName("md5_file")
        public String md5_file;
        @SerializedName("last_modified")
        public String last_modified;
        @SerializedName("download_url")
        public String download_url;
    }

}
