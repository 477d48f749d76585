/*
 * Lists the font files the app looks for, pairing each file name with the family name that serves
 * as the directory name and lookup key for the registered font.
 */
package app.ui.font;

import java.util.ArrayList;

/**
 *
 * 字体类型枚举
 */
public enum FontType {
    RobotoRegular("Roboto-Regular.ttf", "Roboto-Regular", "201"),
    NotoSansCJKtcLight("NotoSansCJKtc-Light.otf", "NotoSansCJKtc-Light", "202"),
    NotoSansCJKRegular("NotoSansCJK-Regular.ttc", "NotoSansCJK-Regular", "203"),
    NotoNaskhArabicBold("NotoNaskhArabic-Bold.ttf", "NotoNaskhArabic-Bold", "204"),
    NotoSansDevanagariUIRegular("NotoSansDevanagariUI-Regular.ttf", "NotoSansDevanagariUI-Regular", "205"),
    /**
     * Shares its family name with the .ttf entry, so both files resolve to the same family
     * directory.
     */
    NotoSansDevanagariUIRegularOtf("NotoSansDevanagariUI-Regular.otf", "NotoSansDevanagariUI-Regular", "205"),
    NotoSansThaiRegular("NotoSansThai-Regular.ttf", "NotoSansThai-Regular", "206");

    public final String fileName;
    public final String familyName;

    FontType(String fileName, String familyName, String code) {
        this.fileName = fileName;
        this.familyName = familyName;
    }

    /**
     * Get all the font type file name
     *
     * @return list
     */
    public static ArrayList<String> getFileNames() {
        // Returns the file names in declaration order; listSystemFonts uses them as the set of
        // accepted names.
        ArrayList<String> fileNames = new ArrayList<>(10);
        FontType[] fontTypes = FontType.values();
        for (FontType fontType : fontTypes) {
            fileNames.add(fontType.fileName);
        }
        return fileNames;
    }

    /**
     * Get the font family name
     *
     * @return family name
     */
    public String getFamilyName() {
        return familyName;
    }
}
