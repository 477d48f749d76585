package com.linkedin.android.litr;

/**
 * Stand-in for LiTr's TransformationOptions (com.linkedin.android:litr, not served here). The app
 * passes none, so it holds no options.
 */
public class TransformationOptions {
}
