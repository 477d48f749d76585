/*
 * Sets up fonts for text layers by copying configuration files out of the app assets and copying
 * matching system font files into per-family directories. Each directory is then registered with
 * NativeFontLibrary. Registration records which native font name each directory produced, in two
 * maps keyed by directory name and by font name. The language getters and getFontForText look
 * fonts up by FontType family name, which is the same string as the directory names that
 * copySystemFonts creates. Directories created after init has run are not registered by it.
 */
package app.ui.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.jni.NativeCore;
import com.cydalin.jni.NativeFontLibrary;

import app.core.AppDelegate;
import app.ui.FileUtils2;
import app.io.FileCopier;
import app.log.Logger;
import d.h.g.a.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

//加载文本字体帮助类
public class TextFontHelper {

    /**
     * Returns the shared instance, which is created when the holder class is first used.
     */
    public static TextFontHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public final static TextFontHelper instance = new TextFontHelper();

        public static TextFontHelper getInstance() {
            return instance;
        }
    }


    // 已注册字体的名称映射
    public HashMap<String, String> fileNameByFontName;
    /**
     * Reverse of fileNameByFontName, mapping directory name to native font name; registerFontFile
     * creates both maps lazily and fills them together.
     */
    public HashMap<String, String> fontNameByFile;

    public TextFontHelper() {
    }

    public void init() {

        copyAssetFonts(AppDelegate.getInstance().getContext());

        NativeFontLibrary.init();
        File dir = StoragePaths.getFontsDir();
        File[] fileList = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, in which case
        // nothing is registered.
        if (fileList == null) {
            // 没有下载字体
            return;
        }

        for (File file : fileList) {
            // Only subdirectories are registered; loose files such as Roboto.xml are skipped.
            if (file.isDirectory()) {
                registerFontFile(file);
            }
        }
    }

    public final void copyAssetFonts(Context context) {
        // 将字体配置文件从assets拷贝到资源目录
        File fontInfFile = new File(NativeCore.getResourcePath(), "dtype.inf");
        // Copied only when missing, so an existing file is never overwritten.
        if (!fontInfFile.exists() || !fontInfFile.isFile()) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream configIs = assetManager.open("configs/dtype.inf");
                FileUtils2.copyStream(configIs, fontInfFile);
                configIs.close();
            } catch (Exception e) {
                // A failure here also skips the Roboto.xml step.
                return;
            }
        }

        //将内置字体配置文件从assets拷贝到fonts目录下
        File fontConfigFile = new File(StoragePaths.getFontsDir(), "Roboto.xml");
        // Failures in this copy are ignored.
        if (!fontConfigFile.exists() || !fontConfigFile.isFile()) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream configIs = assetManager.open("fonts/Roboto.xml");
                FileUtils2.copyStream(configIs, fontConfigFile);
                configIs.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取系统CJK字体
     */
    public String getCjkFontName() {
        // Returns null until a directory named after this family has been registered.
        return getFontNameForFile(FontType.NotoSansCJKRegular.getFamilyName());
    }

    /**
     * 获取系统Roboto-Regular字体
     */
    public String getRobotoFontName() {
        return getFontNameForFile(FontType.RobotoRegular.getFamilyName());
    }

    /**
     * 获取系统Noto Sans Devanagari UI字体
     */
    public String getDevanagariFontName() {
        return getFontNameForFile(FontType.NotoSansDevanagariUIRegular.getFamilyName());
    }

    //获取日文代替字体
    public String getJapaneseFontName() {
        // Japanese and Korean both resolve to the same CJK family as getCjkFontName.
        return getFontNameForFile(FontType.NotoSansCJKRegular.getFamilyName());
    }

    //获取韩文代替字体
    public String getKoreanFontName() {
        return getFontNameForFile(FontType.NotoSansCJKRegular.getFamilyName());
    }

    //获取泰文代替字体
    public String getThaiFontName() {
        return getFontNameForFile(FontType.NotoSansThaiRegular.getFamilyName());
    }


    /**
     * 过滤用于显示文字图层的系统字体
     */
    public final File[] listSystemFonts() {
        ArrayList<String> fontTypes = FontType.getFileNames();
        FileFilter filter = file -> {
            // Matches exact file names against FontType, so only listed files are returned.
            return fontTypes.contains(file.getName());
        };
        // This is a relative path, resolved against the process working directory.
        File desFile = new File("system/fonts");
        return desFile.listFiles(filter);
    }

    /**
     * 将系统字体文件保存到App Data目录
     */
    public final void copySystemFonts() {
        File dir = StoragePaths.getFontsDir();
        File[] files = dir.listFiles();
        //默认字体
        if (files != null && files.length > 0) {
            for (File one : files) {
                // Returns early if a Roboto-Regular directory exists with at least one entry; in
                // that case the other families are not checked.
                if (FontType.RobotoRegular.getFamilyName().equalsIgnoreCase(one.getName())
                        && one.listFiles() != null && one.listFiles().length > 0) {
                    return;
                }
            }
        }

        File[] systemFiles = listSystemFonts();
        for (File fontFile : systemFiles) {
            // Strips the extension, so Roboto-Regular.ttf becomes directory Roboto-Regular, the
            // same string as its family name.
            String familyName = fontFile.getName().substring(0, fontFile.getName().lastIndexOf("."));
            File familyDir = new File(dir, familyName);
            // Existing family directories are left alone, so only whichever of the two Devanagari
            // files is reached first gets copied.
            if (!familyDir.exists()) {
                boolean state = familyDir.mkdirs();
                // If the directory cannot be created, the font is skipped.
                if (state) {
                    FileCopier.copy(fontFile.getAbsolutePath(), familyDir.getAbsolutePath() + File.separator + fontFile.getName());
                }
            }
        }

    }

    /**
     * 初始化默认字体
     */
    public void initDefaultFonts() {
        try {
            // Any exception is logged and swallowed.
            copySystemFonts();
        } catch (Exception e) {
            Logger.log("TextFontHelper", "initDefaultFont err == " + Log.getStackTraceString(e));
        }
    }

    /**
     * Register font file with the native font library.
     *
     * @return new family name
     */
    public String registerFontFile(File file) {
        if (file == null) {
            return null;
        }

        // Register font file
        // 1. Get new font name.
        int originCount = NativeFontLibrary.getFontCount();
        HashMap<String, String> originFontNames = new HashMap<>(originCount);
        for (int i = 0; i < originCount; ++i) {
            String fontName = NativeFontLibrary.getFontName(i);
            originFontNames.put(fontName, "true");
        }

        NativeFontLibrary.addFonts(file.getAbsolutePath());
        int count = NativeFontLibrary.getFontCount();
        if (null == fileNameByFontName) {
            fileNameByFontName = new HashMap<>(20);
        }
        if (null == fontNameByFile) {
            fontNameByFile = new HashMap<>(20);
        }
        // Example: with 3 fonts before and 5 after, indices 3 and 4 are new, and the first of them
        // not already mapped is recorded and returned. Only one name is kept per directory, even
        // when it holds several fonts.
        for (int i = 0; i < count; ++i) {
            String fontName = NativeFontLibrary.getFontName(i);
            if (null == originFontNames.get(fontName)) {
                if (null == fileNameByFontName.get(fontName)) {
                    fileNameByFontName.put(fontName, file.getName());
                    fontNameByFile.put(file.getName(), fontName);
                    return fontName;
                }
            }
        }

        // Reached when there is no new name or every new name is already mapped; falls back to the
        // name recorded earlier for this file name, or null.
        return fontNameByFile.get(file.getName());
    }

    public String getFontNameForFile(String fileName) {
        // Created lazily, so lookups before any registration return null instead of failing.
        if (null == fontNameByFile) {
            fontNameByFile = new HashMap<>(20);
        }
        return fontNameByFile.get(fileName);
    }


    /**
     * 获取系统Arabic字体
     */
    public String getArabicFontName() {
        return getFontNameForFile(FontType.NotoNaskhArabicBold.getFamilyName());
    }

    /**
     * 获取指定文字模板的默认字体
     */
    public String getFontForText(String text, String oldFontName) {
        // Empty text always gets Roboto.
        if (TextUtils.isEmpty(text)) {
            return getRobotoFontName();
        } else {
            // Scripts are tested in this fixed order and the first match wins. In each branch the
            // old font is kept when LanguageDetector says it already suits that script; otherwise
            // that script's default family is returned.
            if (LanguageDetector.isIndia(text)) { // 印地文
                Logger.log("1718test", "text == " + text + " is india, curFontName == " + oldFontName);
                if(LanguageDetector.isIndiaFont(oldFontName)){
                    return oldFontName;
                }
                return TextFontHelper.getInstance().getDevanagariFontName();
            } else if (LanguageDetector.isJapanese(text)) { // 日文
                Logger.log("1718test", "text == " + text + " is ja, curFontName == " + oldFontName);
                if(LanguageDetector.isJapaneseFont(oldFontName)){
                    return oldFontName;
                }
                return TextFontHelper.getInstance().getJapaneseFontName();
            } else if (LanguageDetector.isKorean(text)) { // 韩文
                Logger.log("1718test", "text == " + text + " is ko, curFontName == " + oldFontName);
                if(LanguageDetector.isKoreanFont(oldFontName)){
                    return oldFontName;
                }
                return TextFontHelper.getInstance().getKoreanFontName();
            } else if (LanguageDetector.isLatin(text)) { //中文
                if(LanguageDetector.isLatinFont(oldFontName)){
                    return oldFontName;
                }
                // Latin text whose old font does not suit gets the CJK family name.
                return TextFontHelper.getInstance().getCjkFontName();
            } else if (LanguageDetector.isArabic(text)) { //阿拉伯文
                Logger.log("1718test", "text == " + text + " is ar, curFontName == " + oldFontName);
                if(LanguageDetector.isArabicFont(oldFontName)){
                    return oldFontName;
                }
                return TextFontHelper.getInstance().getArabicFontName();
            } else if (LanguageDetector.isThai(text)) {//泰文
                Logger.log("1718test", "text == " + text + " is thai, curFontName == " + oldFontName);
                if(LanguageDetector.isThaiFont(oldFontName)){
                    return oldFontName;
                }
                return TextFontHelper.getInstance().getThaiFontName();
            } else { // 其它
                // Unrecognized text keeps the old font, or gets Roboto when there is none.
                return TextUtils.isEmpty(oldFontName) ? getInstance().getRobotoFontName() : oldFontName;
            }
        }
    }

}
