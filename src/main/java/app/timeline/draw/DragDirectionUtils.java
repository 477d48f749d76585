/*
 * Maps a direction code and a set of flag bits to 1, 2 or 3, or to -1 for a code it does not
 * handle.
 */
package app.timeline.draw;

public class DragDirectionUtils {

    /**
     * For each code, two bits are tested in order: the first bit gives 1, the second gives 2, and
     * neither gives 3. Example: direction 1 with flags 0x6 returns 1 because 0x4 is tested before
     * 0x2.
     */
    public static int resolveDirection(int direction, int dragFlags) {
        switch (direction) {
            case -1:
                if ((dragFlags & 0x400) == 0x400) {
                    return 1;
                } else if ((dragFlags & 0x200) == 0x200) {
                    return 2;
                } else {
                    return 3;
                }
            // Code 0 returns 1 without looking at the flags.
            case 0:
                return 1;
            case 1:
                if ((dragFlags & 0x4) == 0x4) {
                    return 1;
                } else if ((dragFlags & 0x2) == 0x2) {
                    return 2;
                } else {
                    return 3;
                }
            case 2:
                if ((dragFlags & 0x20) == 0x20) {
                    return 1;
                } else if ((dragFlags & 0x10) == 0x10) {
                    return 2;
                } else {
                    return 3;
                }
            case 3:
                // Codes 2 and 3 test different first bits but share 0x10 as their second bit.
                if ((dragFlags & 0x40) == 0x40) {
                    return 1;
                } else if ((dragFlags & 0x10) == 0x10) {
                    return 2;
                } else {
                    return 3;
                }
            case 4:
                if ((dragFlags & 0x100) == 0x100) {
                    return 1;
                } else if ((dragFlags & 0x80) == 0x80) {
                    return 2;
                } else {
                    return 3;
                }
            case 6:
                if ((dragFlags & 0x1000) == 0x1000) {
                    return 1;
                } else if ((dragFlags & 0x800) == 0x800) {
                    return 2;
                } else {
                    return 3;
                }
            // Code 5 and any code outside -1 to 6 fall through to -1.
            default:
        }
        return -1;
    }
}
