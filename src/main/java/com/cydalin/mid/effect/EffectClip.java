/*
 * Holds an effect clip's name, material details, purchase and tracking flags, and its list of
 * effect properties, and converts them to and from JSON. The copy constructors and copy()
 * deep-copy each property through InitClip. toSerializer writes path, level, cover, trial and
 * material fields plus a properties array, and deSerializer reads the same keys back, appending
 * the parsed properties to the existing list.
 */
package com.cydalin.mid.effect;

import android.util.Log;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.EffectProp;
import com.cydalin.mid.base.IEffectClip;
import com.cydalin.mid.project.IDataSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EffectClip extends Clip<EffectClip>
        implements IEffectClip,
        IDataSerializer {
    public static final String TAG = EffectClip.class.getSimpleName();
    /**
     * The list object is never replaced, so setProperties and deSerializer change its contents in
     * place.
     */
    public List<EffectProp> mProperties = new ArrayList<>();

    public String mEffectName = "";

    public String mMaterialId;
    public String mMaterialName;
    public boolean mMaterialPro;

    /**
     * 是否需要购买
     */
    public boolean isProTrial; // 是否需要购买
    /**
     * 埋点标识
     */
    public String buryPoint; // 埋点标识


    /**
     * Defaults the clip to level 0.
     */
    @Deprecated
    public EffectClip() {
        super(0);
    }

    public EffectClip(int level) {
        super(level);
    }

    public EffectClip(int level, String path) {
        super(level, path);
    }

    public EffectClip(int level, EffectClip effectClip) {
        super(level, effectClip);
        InitClip(effectClip);
    }

    public EffectClip(EffectClip clip) {
        super(clip);
        InitClip(clip);
    }

    @Override
    public void InitClip(EffectClip effectClip) {
        // Returns before copying mEffectName as well, so a source with a null list leaves this
        // clip's name unchanged.
        if (effectClip.mProperties == null) return;
        for (EffectProp prop : effectClip.mProperties) {
            // Each property is copied, so edits to the copy do not reach the source clip.
            mProperties.add(new EffectProp(prop));
        }
        mEffectName = effectClip.mEffectName;
    }

    @Override
    public void release() {
    }

    @Override
    public EffectClip copy() {
        return new EffectClip(this);
    }

    @Override
    public void setEffectName(String name) {
        Log.d(TAG, "EffectName:" + name);
        mEffectName = name;
    }

    @Override
    public String getMaterialId() {
        return mMaterialId;
    }

    @Override
    public void setMaterialId(String materialId) {
        mMaterialId = materialId;
    }

    @Override
    public String getMaterialName() {
        return mMaterialName;
    }

    @Override
    public void setMaterialName(String materialName) {
        mMaterialName = materialName;
    }

    public boolean getMaterialPro() {
        return mMaterialPro;
    }

    @Override
    public void setMaterialPro(boolean materialPro) {
        mMaterialPro = materialPro;
    }

    @Override
    public String getPath() {
        return super.getPath();
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
    }

    @Override
    public String getEffectName() {
        return mEffectName;
    }

    @Override
    public List<EffectProp> getProperties() {
        return mProperties;
    }

    @Override
    public void setProperties(List<EffectProp> properties) {
        // The clear runs before the null check, so passing null empties the list. Unlike InitClip,
        // the passed EffectProp instances are shared rather than copied.
        mProperties.clear();
        if (properties == null) return;
        mProperties.addAll(properties);
    }

    public EffectProp getBlurProp() {
        // A null or empty list gives null, the same result as finding no match.
        if (mProperties == null || mProperties.size() == 0) {
            return null;
        }
        for (EffectProp prop : mProperties) {
            // The first property labelled "size" is taken as the blur setting, and any later ones
            // are ignored.
            if ("size".equals(prop.mEffectLabel)) {
                return prop;
            }
        }
        return null;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject jsonObject = new JSONObject();
        // Any exception is printed and the partly filled object is still returned, so callers
        // always get a non-null JSONObject.
        try {
            jsonObject.put("path", getPath());
            jsonObject.put("level", getLevel());
            jsonObject.put("mCoverImageUri", getCoverImageUri());
            jsonObject.put("proTrailData", getProTrailData());
            jsonObject.put("isProTrial", isProTrial);
            jsonObject.put("buryPoint", getBuryPoint());
            jsonObject.put("mMaterialId", getMaterialId());
            jsonObject.put("mMaterialName", getMaterialName());
            jsonObject.put("mMaterialPro", getMaterialPro());
            JSONArray properties = new JSONArray();
            for (EffectProp prop : mProperties) {
                properties.put(prop.toSerializer());
            }
            jsonObject.put("properties", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void deSerializer(JSONObject reader) {
        if (reader == null) return;
        try {
            setPath(reader.optString("path"));
            // The opt getters fall back to defaults when a key is missing, for example level 0 and
            // false for the flags.
            setLevel(reader.optInt("level"));
            setCoverImageUri(reader.optString("mCoverImageUri"));
            setProTrial(reader.optBoolean("isProTrial"));
            setProTrailData(reader.optString("proTrailData"));
            setBuryPoint(reader.optString("buryPoint"));
            setMaterialId(reader.optString("mMaterialId"));
            setMaterialName(reader.optString("mMaterialName"));
            setMaterialPro(reader.optBoolean("mMaterialPro"));

            // Unlike the opt calls, this throws when "properties" is absent. The catch block then
            // handles it, keeping the scalar fields already set and adding no properties.
            JSONArray properties = reader.getJSONArray("properties");
            if (properties == null || properties.length() <= 0) return;
            for (int i = 0; i < properties.length(); i++) {
                // An element that is not an object throws here and stops the loop, so properties
                // already appended stay in the list.
                JSONObject jsonProperty = properties.getJSONObject(i);
                if (jsonProperty != null) {
                    EffectProp property = new EffectProp();
                    property.deSerializer(jsonProperty);
                    // Appending without clearing means that calling deSerializer on a clip that
                    // already has properties makes the list grow.
                    mProperties.add(property);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same flag that toSerializer writes under "isProTrial".
     */
    public boolean isProTrial() {
        return isProTrial;
    }

    public void setProTrial(boolean proTrial) {
        isProTrial = proTrial;
    }

    /**
     * Serialized under "buryPoint" and restored by deSerializer.
     */
    @Override
    public String getBuryPoint() {
        return buryPoint;
    }

    @Override
    public void setBuryPoint(String buryPoint) {
        this.buryPoint = buryPoint;
    }
}
