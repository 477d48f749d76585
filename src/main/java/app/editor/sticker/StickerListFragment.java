/*
 * Shows one grid page of stickers and hands picks to an enclosing StickerDialogFragment. Arguments
 * written by newInstance are read back in onCreate. The first onResume loads items either from the
 * local preset list or from a pack-detail request, and the loaded flag keeps later resumes from
 * reloading. Tapping a ready sticker applies it through the parent. A sticker that is not yet
 * available is downloaded with progress shown on its cell, and is applied afterwards if the
 * parent's category still matches.
 */
package app.editor.sticker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;

import download.DownloadListener;
import download.DownloadTask;
import app.asset.cache.AssetCategory;
import app.asset.cache.AssetItem;
import app.asset.cache.ResourceManager;
import app.resource.download.PackageRequest;
import app.resource.download.ResourceDownloader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StickerListFragment extends Fragment implements OnItemClickListener {

   public RecyclerView recyclerView ;
   public StickerAdapter adapter ;
   /**
    * Set before a load starts and cleared on load failure and in onDestroy, so the next onResume
    * tries again.
    */
   public boolean loaded = false ;
   /**
    * Chooses the source in onResume: true for the preset item list, false for the pack-detail
    * request keyed by packId.
    */
   public boolean preset = false ;
   /**
    * Column count of the grid; 4 when the arguments do not give one.
    */
   public int spanCount = 4 ;
   public String categoryId = null ;
   public String packId = null ;
   public String categorySlug = null ;

   /**
    * Does nothing before onCreateView has created the adapter.
    */
   public void updateCategory(String slug) {
      if (adapter != null) {
         adapter.selectByName(slug) ;
      }
   }

   public final void loadPresetStickers() {
      ResourceManager.getInstance().loadItems(4, new ResourceManager.ResultCallback<List<AssetItem>>() {
         @Override
         public void onFailure(int type, String device, int errno, Throwable error) {
            loaded = false ;
         }

         @Override
         public void onSuccess(int type, String device, int errno, List<AssetItem> result) {
            // A result arriving before onCreateView has created the adapter is dropped.
            if (adapter != null) {
               adapter.setList((Collection<AssetItem>) result);
            }
         }
      }) ;
   }

   public final void loadPackDetail() {
      PackageRequest request = new PackageRequest("https://api.example/api/app_android/package/detail?") ;
      request.setType(4);
      request.setPackId(packId);
      ResourceManager.getInstance().fetchWithRequest(4, request, new ResourceManager.ResultCallback<List<AssetItem>>() {
         @Override
         public void onFailure(int type, String device, int errno, Throwable error) {
            loaded = false ;
         }

         @Override
         public void onSuccess(int type, String device, int errno, List<AssetItem> result) {
            if (adapter != null) {
               // A null or empty result clears the grid; otherwise the result list becomes the
               // adapter's data.
               if (null == result || result.isEmpty()) {
                  adapter.setList(Collections.emptyList());
               } else {
                  adapter.setNewInstance(result);
               }
            }
         }
      });

   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The keys and defaults must match those written by newInstance; without arguments the field
      // defaults stand.
      Bundle bundle = getArguments() ;
      if (bundle != null) {
         preset = bundle.getBoolean("isPreset", false);
         spanCount = bundle.getInt("spanCount", 4) ;
         categoryId = bundle.getString("categoryId", null) ;
         packId = bundle.getString("packId", null) ;
         categorySlug = bundle.getString("categorySlug", null) ;
      }
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_stickers, container, false) ;
      // A new adapter is created for each view and registers this fragment as its click listener.
      adapter = new StickerAdapter(getContext()) ;
      adapter.setOnItemClickListener(this);
      recyclerView = view.findViewById(R.id.rv_stickers) ;
      recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount)) ;
      recyclerView.setAdapter(adapter);
      return view ;
   }

   @Override
   public void onDestroy() {
      loaded = false ;
      super.onDestroy();
   }

   @Override
   @SensorsDataInstrumented
   public void onResume() {
      super.onResume();
      // Only the first resume after a reset loads. loaded is set before the asynchronous call, so
      // a second resume that comes before the result does not request again.
      if (!loaded) {
         loaded = true ;
         if (preset) {
            loadPresetStickers() ;
         } else {
            loadPackDetail() ;
         }
      } else {
         // Already loaded: follow the parent's current selection.
         if (getParentFragment() instanceof StickerDialogFragment) {
            StickerDialogFragment fragment = (StickerDialogFragment) getParentFragment() ;
            updateCategory(fragment.getCategory());
         }
      }
      // Reports the resume to the analytics SDK; onHiddenChanged, onViewCreated and
      // setUserVisibleHint forward their events the same way.
      com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this);
   }

   /**
    * The arguments live in a Bundle so the framework can restore them when it re-creates the
    * fragment.
    */
   public static StickerListFragment newInstance(boolean isPreset, String categoryId, String packId, String slug, int spanCount) {
      Bundle bundle = new Bundle() ;
      bundle.putBoolean("isPreset", isPreset) ;
      bundle.putInt("spanCount", spanCount) ;
      bundle.putString("categoryId", categoryId) ;
      bundle.putString("packId", packId) ;
      bundle.putString("categorySlug", slug) ;
      StickerListFragment fragment = new StickerListFragment() ;
      fragment.setArguments(bundle) ;
      return fragment ;
   }

   @Override
   public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
      final AssetItem item = (AssetItem) adapter.getItem(position) ;
      // A null item or the already-selected one is ignored, so repeated taps neither reapply the
      // sticker nor restart a download.
      if (null == item || item.isSelected()) {
         return ;
      }

      StickerDialogFragment fragment = null ;
      if (getParentFragment() instanceof StickerDialogFragment) {
         fragment = (StickerDialogFragment) getParentFragment() ;
      }
      // A ready sticker records its local path as the parent's category and applies at once. Any
      // other sticker records its slug and starts a download, and the parent's category is checked
      // again when that download finishes.
      if (item.isAvailable()) {
         this.adapter.setSelectedPosition(position);
         if (null != fragment) {
            fragment.setCategory(item.getLocalPath());
         }
         onStickerPicked(position, item);
      } else {
         if (null != fragment) {
            fragment.setCategory(item.getSlug());
         }
         startDownload(position, item.getId(), item.getSlug(), item.getName());
      }
   }

   public final void onStickerPicked(int position, AssetItem item) {
      if (getParentFragment() instanceof StickerDialogFragment) {
         StickerDialogFragment fragment = (StickerDialogFragment) getParentFragment() ;
         fragment.applySticker(position, item) ;
      }
   }

   /**
    * Each callback looks the item up again by position, so the grid order must not change while a
    * download runs. Kind 2 marks a downloading cell, and error or cancel set kind 1 with progress
    * 0. The download_state string is passed as the payload for a partial rebind of that cell.
    */
   public final void startDownload(int position, String id, String slug, String name) {
      DownloadListener<AssetItem> listener = new DownloadListener<AssetItem>() {
         @Override
         public void onStart(DownloadTask task) {
            adapter.getItem(position).setKind(2);
            adapter.notifyItemChanged(position, "download_state");
         }

         @Override
         public void onProgress(DownloadTask task, int progress) {
            AssetItem item = adapter.getItem(position) ;
            item.setKind(2);
            item.setProgress(progress);
            adapter.notifyItemChanged(position, "download_state");
         }

         @Override
         public void onSuccess(DownloadTask task, AssetItem item) {
            AssetItem downloadItem = adapter.getItem(position) ;
            // The grid item at this position is updated from the downloaded one and redrawn before
            // any apply.
            downloadItem.initFromDownload(item);
            adapter.notifyItemChanged(position, "download_state");
            // Apply it only if the user has not picked another sticker meanwhile.
            if (getParentFragment() instanceof StickerDialogFragment && TextUtils.equals(
                    ((StickerDialogFragment) getParentFragment()).getCategory(), item.getId())) {
               adapter.setSelectedPosition(position);
               onStickerPicked(position, downloadItem);
            }
         }

         @Override
         public void onError(DownloadTask task, Throwable error) {
            AssetItem item = adapter.getItem(position) ;
            item.setKind(1);
            item.setProgress(0);
            adapter.notifyItemChanged(position, "download_state");
         }

         @Override
         public void onCancel(DownloadTask task) {
            AssetItem item = adapter.getItem(position) ;
            item.setKind(1);
            item.setProgress(0);
            adapter.notifyItemChanged(position, "download_state");
         }
      } ;
      ResourceDownloader downloader = new ResourceDownloader(4,
              categoryId, categorySlug, id, slug, name, listener) ;
      // The download uses the same type 4 as the sticker loads, along with this page's category id
      // and slug.
      ResourceManager.getInstance().queryNetwork(4, downloader);
   }

   public void onEvent(AssetCategory event) {

   }

   @Override
   @SensorsDataInstrumented
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
   }

   @Override
   @SensorsDataInstrumented
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
   }

   @Override
   @SensorsDataInstrumented
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
   }
}
