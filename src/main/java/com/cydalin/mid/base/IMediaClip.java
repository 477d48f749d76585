/*
 * Contract for clips that can carry one filter, held as an EffectClip.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.effect.EffectClip;

public interface IMediaClip {
    EffectClip getFilter();

    void setFilter(EffectClip filter);
}
