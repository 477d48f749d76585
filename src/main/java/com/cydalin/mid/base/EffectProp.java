/*
 * Holds one effect parameter as a label and a value, both strings, and converts it to and from a
 * JSON object with the keys label and value.
 */
package com.cydalin.mid.base;

import org.json.JSONObject;

/**
 * One labelled parameter of an effect, e.g. "size" of the blur.
 */
public class EffectProp {
    public String mEffectLabel;
    public String mEffectValue;

    public EffectProp() {
    }

    public EffectProp(EffectProp src) {
        mEffectLabel = src.mEffectLabel;
        mEffectValue = src.mEffectValue;
    }

    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("label", mEffectLabel);
            // A null field is left out, because put with a null value removes the key.
            json.put("value", mEffectValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void deSerializer(JSONObject reader) {
        // Missing keys read back as null, so a round trip keeps null fields null.
        mEffectLabel = reader.optString("label", null);
        mEffectValue = reader.optString("value", null);
    }
}
