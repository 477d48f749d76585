/*
 * Assigns FolderFragment's RecyclerView field from the inflated layout and routes clicks on
 * cl_folder_layout to the fragment's OnClick. unbind clears both and throws if called again.
 */
package com.cydalin.screen.recorder.module.resource;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydalin.screen.recorder.R;

public class FolderFragment_ViewBinding implements Unbinder {
    public FolderFragment target;
    public View folderLayoutView;

    public FolderFragment_ViewBinding(final FolderFragment target, View source) {
        this.target = target;
        target.rvResourceFolder = Utils.findRequiredViewAsType(source, R.id.rv_resource_folder, "field 'rvResourceFolder'", RecyclerView.class);
        // This view has no field on the fragment; it is kept here only so unbind can remove its
        // listener.
        View view = Utils.findRequiredView(source, R.id.cl_folder_layout, "method 'OnClick'");
        this.folderLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        FolderFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw instead of touching released views.
        this.target = null;
        target.rvResourceFolder = null;
        this.folderLayoutView.setOnClickListener(null);
        this.folderLayoutView = null;
    }
}
