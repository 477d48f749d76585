package com.cydalin.mid.base;

import java.util.List;

public class ClipEditHelper {

    /**
     * The timeline row kind of a clip: 0 main track, 1 audio, 2 text, 3 sticker, 4 effect and
     * filter, 5 background effect, 6 picture in picture.
     */
    public static int getTrackTypeByClip(Clip clip) {
        switch (clip.getType()) {
            case 1:
            case 7:
                return clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL ? 0 : 6;
            case 4:
                return 1;
            case 5:
            case 12:
            case 14:
                return 2;
            case 2:
                return 3;
            case 3:
            case 6:
            case 13:
                return 4;
            case 15:
                return 5;
            case 9:
            case 11:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * The index of the first clip whose span [position, position + trim length) holds the whole
     * range start..end, or -1 if none does.
     */
    public static int isClipCover(long start, long end, List<Clip> clips) {
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            if (clip.getPosition() <= start && end <= clip.getPosition() + clip.getTrimLength()) {
                return i;
            }
        }
        return -1;
    }
}
