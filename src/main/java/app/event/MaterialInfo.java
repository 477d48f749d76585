/*
 * Plain data holder for one material: its id, display name, path, group key, group name and a pro
 * flag. It has no constructor with arguments, so every field starts null or false and is filled
 * through the setters.
 */
package app.event;

public class MaterialInfo {
    public String mMaterialId;
    public String mMaterialName;
    public String mPath;
    public String mGroupOnlyKey;
    public String mGroupName;
    /**
     * Read through getMaterialPro rather than an is-prefixed getter.
     */
    public boolean mMaterialPro;

    public String getMaterialId() {
        return mMaterialId;
    }

    public void setMaterialId(String materialId) {
        mMaterialId = materialId;
    }

    public String getMaterialName() {
        return mMaterialName;
    }

    public void setMaterialName(String materialName) {
        mMaterialName = materialName;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getGroupOnlyKey() {
        return mGroupOnlyKey;
    }

    public void setGroupOnlyKey(String groupOnlyKey) {
        mGroupOnlyKey = groupOnlyKey;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public boolean getMaterialPro() {
        return mMaterialPro;
    }

    public void setMaterialPro(boolean materialPro) {
        mMaterialPro = materialPro;
    }

}
