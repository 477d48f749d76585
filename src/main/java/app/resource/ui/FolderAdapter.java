/*
 * Lists album folders, each row showing the folder name, its file count and a cover taken from its
 * first file. One row, chosen by selectedIndex, gets a light grey background and the others are
 * transparent. A tap reports the row position to the folder listener; the adapter does not change
 * selectedIndex itself, so the caller must update it and refresh.
 */
package app.resource.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import app.album.model.AlbumBucket;
import app.album.model.MediaResource;
import app.surface.ImageLoader;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    public Context context;
    public List<AlbumBucket> folders;
    public FolderClickListener folderListener;
    /**
     * Compared with the bound position on every bind; it is set only through the constructor or
     * the public field.
     */
    public int selectedIndex = 0;

    public FolderAdapter(Context context, List<AlbumBucket> folders, int selectedIndex) {
        super();
        this.context = context;
        this.folders = folders;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_resource_folder, viewGroup, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder viewHolder, int i2) {
        final AlbumBucket bucket = folders.get(i2);
        String title = bucket.getBucketName();
        List<MediaResource> files = bucket.getAlbumFiles();
        String fileCount = String.valueOf(files.size());
        // Each bucket must hold at least one file, because the first entry is read without a size
        // check to supply the cover.
        MediaResource coverFile = files.get(0);
        String path = coverFile.path;
        viewHolder.nameView.setText(title);
        viewHolder.countView.setText(fileCount);
        // The cover is decoded as a bitmap, center-cropped and kept out of the memory cache, so
        // each bind loads it again rather than reusing an in-memory copy.
        ImageLoader.with(context)
                .asBitmap()
                .load(path)
                .centerCrop()
                .skipMemoryCache(true)
                .into(viewHolder.coverView);

        // Both branches set a background because a recycled row would otherwise keep the highlight
        // of the folder it showed before.
        if (selectedIndex == i2) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f5f5));
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The position reported is the one captured when the row was bound, not read again at
        // click time.
        viewHolder.itemView.setOnClickListener(v -> {
            if (null != folderListener) {
                folderListener.onFolderClick(i2);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_folder_cover);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            countView = itemView.findViewById(R.id.tv_folder_count);
        }
    }

    public interface FolderClickListener {
        void onFolderClick(int pos);
    }

    public void setFolderListener(FolderClickListener listener) {
        this.folderListener = listener;
    }
}
