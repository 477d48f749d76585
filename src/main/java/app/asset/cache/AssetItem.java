/*
 * Describes one downloadable or bundled asset as a serializable record of public fields with
 * accessors. Availability is decided by checking, in order, the bundled flag, a localPath under an
 * assets:/ prefix, and finally an on-disk file whose installedVersion does not exceed version.
 * isAvailable walks that chain and returns a boolean, while resolveStatus walks the same chain and
 * returns a status code. copyFrom and initFromDownload merge chosen fields of another instance
 * into this one.
 */
package app.asset.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public final class AssetItem implements Serializable {
    /**
     * Fixed so that serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    public static final long serialVersionUID = 1392323340143283253L;

    public int rank = 0;
    // 是否内置
    public boolean bundled = false;
    public String id;
    public String localName;
    public String localPath;
    public String name;
    public String sourceUrl;
    public int state = 0;
    public int position;
    public int revision = 0;
    public int installedVersion = 1;
    public int version = 1;
    public String thumbnailUrl;
    public long size = 1;
    public String label = "";
    public String categoryId;
    public String packId;

    public String slug;

    public long timestamp;

    /**
     * Static, so one value is shared by every instance. The per-item kind below starts at 1 on its
     * own and does not read this value.
     */
    public static int defaultKind = 1;
    public int kind = 1;

    public int progress = 0;

    public boolean selected = false;

    public String extra;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBundled(boolean bundled) {
        this.bundled = bundled;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getLocalName() {
        return localName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public int getInstalledVersion() {
        return installedVersion;
    }

    public String getSlug() {
        return slug;
    }

    public String getExtra() {
        return extra;
    }

    public int getVersion() {
        return version;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Checks the cheap cases first. Bundled items need no file, and an empty path means nothing is
     * installed. An assets:/ path is accepted without touching the file system. Only otherwise is
     * the file checked: with installedVersion 1 and version 2 it passes if the file exists, while
     * installedVersion 3 and version 2 fails.
     */
    public boolean isAvailable() {
        if (bundled) {
            return true;
        }
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        if (localPath.startsWith("assets:/")) {
            return true;
        }
        File file = new File(localPath);
        return file.exists() && installedVersion <= version;
    }

    public boolean isKindTwo() {
        return kind == 2;
    }

    public boolean isBundled() {
        return bundled;
    }

    public int getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPackId() {
        return packId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Follows the same order as isAvailable but returns a code. It gives 8 when bundled, 1 when
     * nothing usable is installed, and otherwise the item's kind. For example, an existing file
     * with kind 2 returns 2, while the same item with installedVersion above version returns 1.
     */
    public int resolveStatus() {
        if (bundled) {
            return 8;
        }
        if (TextUtils.isEmpty(localPath)) {
            return 1;
        }

        if (localPath.startsWith("assets:/")) {
            return kind;
        }
        File file = new File(localPath);
        if (file.exists() && installedVersion <= version) {
            return kind;
        }

        return 1;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes only id, localPath and localName from the other item, then sets this item's kind to 8
     * and progress to 100. Every other field of this item keeps its current value.
     */
    public void initFromDownload(AssetItem assetItem) {
        this.id = assetItem.id;
        this.kind = 8;
        this.progress = 100;
        this.localPath = assetItem.localPath;
        this.localName = assetItem.localName;
    }

    /**
     * Copies the listed fields from the other item. kind, progress, selected, slug,
     * installedVersion and extra are not copied, so they keep this item's values.
     */
    public void copyFrom(AssetItem assetItem) {
        this.id = assetItem.id;
        this.position = assetItem.position;
        this.version = assetItem.version;
        this.state = assetItem.state;
        this.name = assetItem.name;
        this.thumbnailUrl = assetItem.thumbnailUrl;
        this.localName = assetItem.localName;
        this.bundled = assetItem.bundled;
        this.localPath = assetItem.localPath;
        this.sourceUrl = assetItem.sourceUrl;
        this.revision = assetItem.revision;
        this.rank = assetItem.rank;
        this.categoryId = assetItem.categoryId;
        this.packId = assetItem.packId;
        this.timestamp = assetItem.timestamp;
        this.size = assetItem.size;
        this.label = assetItem.label;
    }

}
