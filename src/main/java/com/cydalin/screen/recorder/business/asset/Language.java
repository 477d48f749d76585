/*
 * Wraps a raw JSON localization object and looks up strings in it by key. The Gson deserializer
 * keeps the whole element instead of mapping fields, so every locale in the JSON is preserved.
 * getLocalizedString tries "zh-CN" when asked to, then "en-US", and returns the key itself when
 * neither locale gives a non-empty string.
 */
package com.cydalin.screen.recorder.business.asset;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class Language {

    public JsonElement rawJson;

    public Language(JsonElement rawJson) {
        this.rawJson = rawJson;
    }

    public static class LanguageTypeAdapter implements JsonDeserializer<Language> {

        @Override
        public Language deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A null element gives a null Language; anything else is wrapped whole.
            if (null == json) {
                return null;
            }
            return new Language(json);
        }
    }

    /**
     * Example: with {"zh-CN":{"title":""},"en-US":{"title":"Hello"}} and key "title", usingCN=true
     * finds an empty Chinese value and falls back to "Hello". If "en-US" also lacks "title", the
     * method returns "title". With usingCN=false, the lookup goes straight to "en-US".
     */
    public String getLocalizedString(String key, boolean usingCN) {
        if (null == rawJson) {
            return key;
        }
        String localeString = null;
        JsonElement jsonElement = null;
        // rawJson must be a JSON object here; Gson's getAsJsonObject throws IllegalStateException
        // for any other kind of element.
        JsonObject jsonObject = rawJson.getAsJsonObject();
        if (usingCN) {
            JsonObject targetObj = jsonObject.getAsJsonObject("zh-CN");
            if (null != targetObj) {
                jsonElement = targetObj.get(key);
            }
        }
        // getAsString is called on the zh-CN value, so that value must be a primitive; a nested
        // object or array would throw here.
        if (null == jsonElement || jsonElement.isJsonNull()
                || TextUtils.isEmpty(jsonElement.getAsString())) {
            JsonObject targetObj = jsonObject.getAsJsonObject("en-US");
            if (null != targetObj) {
                jsonElement = targetObj.get(key);
            }
        }
        // Reached with jsonElement still set when usingCN is false or when the Chinese value was
        // usable; a null or JSON-null result falls back to the key.
        if (null == jsonElement || jsonElement.isJsonNull()) {
            return key;
        }
        localeString = jsonElement.getAsString();
        if (TextUtils.isEmpty(localeString)) {
            return key;
        }
        return localeString;
    }
}
