package com.cydalin.mid.project;

import com.cydalin.mid.base.NonLinearEditingDataSource;

/**
 * An edit project: its name, the size of the media it was opened with, the canvas proportion
 * chosen (0 original) and the export quality option, and its data source.
 */
public class Project {
    public String mName;
    public long mCreateTime;
    public int mOriginalWidth;
    public int mOriginalHeight;
    public int mProportion;
    public int mVideoQualityOption;
    public NonLinearEditingDataSource mDataSource;

    public void setName(String name) {
        mName = name;
    }

    public void setCreateTime(long time) {
        mCreateTime = time;
    }

    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    public void setOriginalWidth(int width) {
        mOriginalWidth = width;
    }

    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public void setOriginalHeight(int height) {
        mOriginalHeight = height;
    }

    public int getProportion() {
        return mProportion;
    }

    public void setProportion(int proportion) {
        mProportion = proportion;
    }

    public NonLinearEditingDataSource getDataSource() {
        return mDataSource;
    }

    public void setDataSource(NonLinearEditingDataSource dataSource) {
        mDataSource = dataSource;
    }
}
