package com.cydalin.screen.recorder.business.asset;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Reads the package index of a bundled asset folder: APK asset "<folder>/config.json", a JSON array
 * of {"url": "<package>.zip", "slug": "<folder name to unpack into>"}.
 */
public class ConfigFileParser {

    public static class ConfigInfo {
        public String url;
        public String slug;
    }

    /**
     * Null when the folder is null or has no readable index.
     */
    public static List<ConfigInfo> parse(Context context, String folder) {
        if (folder == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(folder + "/config.json"), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<ConfigInfo>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
