/*
 * Holds one asset category as public fields with accessors. Equality and hashing use only id and
 * slug. Two instances with the same id and slug therefore count as one key in hash-based
 * collections, even when name, packId, categoryId or items differ.
 */
package app.asset.cache;

import java.util.List;
import java.util.Objects;

public class AssetCategory {

    public String id;
    public String packId;
    public String slug;
    public String name;
    public String categoryId;
    public List<AssetItem> items;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryIndex(int i) {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackId() {
        return packId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSortIndex(int i) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so an instance of a subclass is never equal to a
        // plain AssetCategory.
        if (o == null || AssetCategory.class != o.getClass()) return false;
        AssetCategory category = (AssetCategory) o;
        return Objects.equals(id, category.id) && Objects.equals(slug, category.slug);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal objects in the same
        // hash bucket.
        return Objects.hash(id, slug);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public List<AssetItem> getItems() {
        return items;
    }
}
