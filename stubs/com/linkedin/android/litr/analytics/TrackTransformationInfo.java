package com.linkedin.android.litr.analytics;

/**
 * Stand-in for LiTr's TrackTransformationInfo (com.linkedin.android:litr, not served here). The app
 * only passes lists of it along, so the stand-in reports none (the lists are null).
 */
public class TrackTransformationInfo {
}
