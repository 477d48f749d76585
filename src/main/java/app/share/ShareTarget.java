/*
 * Describes one share destination: a type code, string and icon resource ids, display text, and
 * the package id of the app that receives the share. It also holds constant type codes and
 * package-name constants for the apps it can target.
 */
package app.share;

public class ShareTarget {
    /**
     * Type codes are plain ints from 1 to 8, and nothing in this class checks that type holds one
     * of them.
     */
    public static final int TYPE_VIDEAP = 1;
    public static final int TYPE_FILMORA = 2;
    public static final int TYPE_YOUTUBE = 3;
    public static final int TYPE_INSHOT = 4;
    public static final int TYPE_TIKTOK = 5;
    public static final int TYPE_MORE = 6;
    public static final int TYPE_FACE_BOOK = 7;
    public static  final int TYPE_WHATS_APP = 8;

    /**
     * Application ids of third-party apps, for use as a packageId when addressing or detecting an
     * installed app.
     */
    public static final String PACKAGE_NAME_WHATS_APP = "com.whatsapp";
    public static final String PACKAGE_NAME_TIKTOK = "com.zhiliaoapp.musically";
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";
    public static final String PACKAGE_NAME_TUMBLR = "com.tumblr";
    public static final String PACKAGE_NAME_KUAISHOU = "com.smile.gifmaker";
    public static final String PACKAGE_NAME_DOUYIN = "com.ss.android.ugc.aweme";

    public static final String PACKAGE_NAME_BILIBILI = "tv.danmaku.bili";

    /**
     * Mutable through setType, so the type can change after construction.
     */
    public int type;
    public int tipsResId;
    public int iconResId;
    public String text;
    public String packageId;

    /**
     * Sets only the type. The resource ids stay 0, and text and packageId stay null until their
     * setters are called.
     */
    public ShareTarget(int type) {
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getText() {
        return text;
    }

    public int getTipsResId() {
        return tipsResId;
    }

    public int getType() {
        return type;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTipsResId(int tipsResId) {
        this.tipsResId = tipsResId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
