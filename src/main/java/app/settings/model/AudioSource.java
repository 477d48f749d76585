/*
 * Audio source choices, each tied to the int stored in settings. fromValue scans the constants and
 * returns FROM_MIC for any int that matches none of them, so 7 gives FROM_MIC.
 */
package app.settings.model;

public enum AudioSource {
    FROM_NONE(-1),
    FROM_MUTE(0),
    FROM_MIC(1),
    FROM_INTERNAL(2),
    FROM_INTERNAL_AND_MIC(3);

    public int value;

    AudioSource(int value) {
        this.value = value;
    }

    public static AudioSource fromValue(int audioSource) {
        for (AudioSource value: values()) {
            if (value.value == audioSource) {
                return value;
            }
        }

        return FROM_MIC;
    }

    public int getValue() {
        return value;
    }
}
