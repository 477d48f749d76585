/*
 * Contract for clips that carry a named effect: file path, parameter list, material identity, pro
 * flag and bury point. Its path and bury point accessors match Clip's own methods.
 */
package com.cydalin.mid.base;

import java.util.List;

public interface IEffectClip {
    String getPath();

    void setPath(String path);

    String getEffectName();

    void setEffectName(String name);

    List<EffectProp> getProperties();

    void setProperties(List<EffectProp> properties);

    String getMaterialId();

    void setMaterialId(String materialId);

    String getMaterialName();

    void setMaterialName(String materialName);

    /**
     * The pro flag can only be set; this contract has no getter for it.
     */
    void setMaterialPro(boolean materialPro);

    String getBuryPoint();

    void setBuryPoint(String buryPoint);
}
