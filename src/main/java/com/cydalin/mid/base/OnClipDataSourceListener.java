package com.cydalin.mid.base;

import com.cydalin.mid.undo.ModifiedClipRecord;

import java.util.List;

/**
 * Told when clips are added to or removed from a data source, and after each sync of the data
 * source to the engine.
 */
public interface OnClipDataSourceListener {
    void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> clips);

    void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> clips);

    void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> clipIds);

    void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord record);
}
