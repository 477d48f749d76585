/*
 * Assigns PreviewResourceDialog's image and texture view fields from the inflated layout, throwing
 * if either is missing or has the wrong type. unbind nulls them and throws if called twice.
 */
package com.cydalin.screen.recorder.module.resource;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;

public class PreviewResourceDialog_ViewBinding implements Unbinder {
    public PreviewResourceDialog target;

    public PreviewResourceDialog_ViewBinding(PreviewResourceDialog target, View source) {
        this.target = target;
        target.ivPreview = Utils.findRequiredViewAsType(source, R.id.iv_preview, "field 'ivPreview'", ImageView.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_preview_video, "field 'textureView'", TextureView.class);
    }

    @Override
    public void unbind() {
        PreviewResourceDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first turns a repeated unbind into an IllegalStateException.
        this.target = null;
        target.ivPreview = null;
        target.textureView = null;
    }
}
