/*
 * Tests a text for any code point of a given Unicode script, and a font name for a script-specific
 * substring, so that a caller can pair text with a font that covers it. Each text check goes
 * through has, which walks code points, and each font check goes through contains, which returns
 * false for a null name.
 */
package app.ui.font;

import java.lang.Character.UnicodeScript;

/**
 * Tells which script a text is written in, and whether a font name covers that script. isLatin
 * detects Han characters (TextFontHelper gives such text the CJK font).
 */
public class LanguageDetector {

    public static boolean isIndia(String text) {
        return has(text, UnicodeScript.DEVANAGARI);
    }

    public static boolean isJapanese(String text) {
        return has(text, UnicodeScript.HIRAGANA) || has(text, UnicodeScript.KATAKANA);
    }

    public static boolean isKorean(String text) {
        return has(text, UnicodeScript.HANGUL);
    }

    public static boolean isLatin(String text) {
        return has(text, UnicodeScript.HAN);
    }

    public static boolean isArabic(String text) {
        return has(text, UnicodeScript.ARABIC);
    }

    public static boolean isThai(String text) {
        return has(text, UnicodeScript.THAI);
    }

    public static boolean isIndiaFont(String fontName) {
        return contains(fontName, "Devanagari");
    }

    public static boolean isJapaneseFont(String fontName) {
        // A name containing CJK passes this check and also isKoreanFont and isLatinFont.
        return contains(fontName, "CJK") || contains(fontName, "JP");
    }

    public static boolean isKoreanFont(String fontName) {
        return contains(fontName, "CJK") || contains(fontName, "KR");
    }

    public static boolean isLatinFont(String fontName) {
        return contains(fontName, "CJK") || contains(fontName, "SC") || contains(fontName, "TC");
    }

    public static boolean isArabicFont(String fontName) {
        return contains(fontName, "Arabic");
    }

    public static boolean isThaiFont(String fontName) {
        return contains(fontName, "Thai");
    }

    private static boolean has(String text, UnicodeScript script) {
        // One matching code point anywhere is enough. Stepping by charCount keeps surrogate pairs
        // whole, so a character outside the BMP is classified by its full code point. An empty
        // text returns false and a null text throws.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (UnicodeScript.of(cp) == script) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean contains(String fontName, String part) {
        // Matching is case-sensitive, so "thai" does not pass isThaiFont.
        return fontName != null && fontName.contains(part);
    }
}
