/*
 * Resolution presets, each pairing the stored int with a display label. fromValue returns the
 * constant with the matching value and falls back to AUTO for unknown ints, so 9 gives AUTO.
 * toPair packs the value and label together, giving (3, "720P") for HD.
 */
package app.settings.model;

import android.util.Pair;

public enum Resolution {
    FHD(4, "1080P"),
    HD(3, "720P"),
    SD(2, "480P"),
    FLUENT(1, "360P"),
    AUTO(0, "Auto");

    public int value;
    public String label;

    Resolution(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public static Resolution fromValue(int resolution) {
        for (Resolution value : values()) {
            if (value.value == resolution) {
                return value;
            }
        }
        return AUTO;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public Pair<Integer, String> toPair() {
        return Pair.create(value, label);
    }
}
