/*
 * Describes one transition: its own mid, an instance id, the ids of the clips to its left and
 * right, a source path, a range, and material and grouping details. The mid is fixed at
 * construction and has no setter. The copy constructor copies all twelve fields; UndoManager uses
 * it both to store transitions in a snapshot and to put them back on undo or redo, so edits to the
 * live transition objects do not reach the stored copies.
 */
package com.cydalin.mid.transition;

/**
 * A transition between two neighbouring main-track clips. Its range is the number of frames it
 * takes on each side of the cut.
 */
public class ClipTransition {
    public int mMid;
    public int mInstanceId;
    /**
     * The neighbouring clips are referenced by id, not by object, so copying a transition needs no
     * copies of the clips.
     */
    public int mLeftClipId;
    public int mRightClipId;
    public String mSourcePath;
    public int mRange;
    public String mGroupOnlyKey;
    public String mGroupName;
    public String mBuryPoint;
    public String mMaterialId;
    public String mMaterialName;
    public boolean mMaterialPro;

    /**
     * Only mMid is set here; the other fields keep Java defaults (0, false, null) until their
     * setters run.
     */
    public ClipTransition(int mid) {
        mMid = mid;
    }

    /**
     * Field-for-field copy: every field is either a primitive or a String, and Java strings are
     * immutable, so neither object can change the other through a shared value.
     */
    public ClipTransition(ClipTransition src) {
        mMid = src.mMid;
        mInstanceId = src.mInstanceId;
        mLeftClipId = src.mLeftClipId;
        mRightClipId = src.mRightClipId;
        mSourcePath = src.mSourcePath;
        mRange = src.mRange;
        mGroupOnlyKey = src.mGroupOnlyKey;
        mGroupName = src.mGroupName;
        mBuryPoint = src.mBuryPoint;
        mMaterialId = src.mMaterialId;
        mMaterialName = src.mMaterialName;
        mMaterialPro = src.mMaterialPro;
    }

    public int getMid() {
        return mMid;
    }

    public int getInstanceId() {
        return mInstanceId;
    }

    public void setInstanceId(int instanceId) {
        mInstanceId = instanceId;
    }

    public int getLeftClipId() {
        return mLeftClipId;
    }

    public void setLeftClipId(int id) {
        mLeftClipId = id;
    }

    public int getRightClipId() {
        return mRightClipId;
    }

    public void setRightClipId(int id) {
        mRightClipId = id;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public void setSourcePath(String path) {
        mSourcePath = path;
    }

    public int getRange() {
        return mRange;
    }

    public void setRange(int range) {
        mRange = range;
    }

    public String getGroupOnlyKey() {
        return mGroupOnlyKey;
    }

    public void setGroupOnlyKey(String key) {
        mGroupOnlyKey = key;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String name) {
        mGroupName = name;
    }

    public String getBuryPoint() {
        return mBuryPoint;
    }

    public void setBuryPoint(String buryPoint) {
        mBuryPoint = buryPoint;
    }

    public String getMaterialId() {
        return mMaterialId;
    }

    public void setMaterialId(String id) {
        mMaterialId = id;
    }

    public String getMaterialName() {
        return mMaterialName;
    }

    public void setMaterialName(String name) {
        mMaterialName = name;
    }

    public boolean getMaterialPro() {
        return mMaterialPro;
    }

    public void setMaterialPro(boolean pro) {
        mMaterialPro = pro;
    }
}
