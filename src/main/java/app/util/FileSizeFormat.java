/*
 * Formats a byte count with 1024-based units and at most one decimal, always using '.' as the
 * separator whatever the locale.
 */
package app.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeFormat {
    public static String formatFileSize(long size) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        if (size <= 0) {
            return "0B";
        }
        // The unit index is the floor of log base 1024 of size; for example, 1536 gives i = 1 and
        // 1536 / 1024 = 1.5, so the result is "1.5KB".
        int i = (int) (Math.log10(size) / Math.log10(1024));

        DecimalFormat format = new DecimalFormat("###0.#");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);

        return format.format(size / Math.pow(1024, i))
                + units[i];
    }

}
