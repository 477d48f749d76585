/*
 * Describes one media item for the album: its type code, name and paths, duration, start and end
 * values, and status flags. There are two comparisons: equals also checks index, isStar,
 * isNeedDown and audioType, while isEqualTo checks only type, duration, start, end, name, path and
 * cover path. The copy constructor puts every field into a new instance. The class is
 * Serializable, but the cover Bitmap is transient and is left out.
 */
package app.album.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Objects;

public class MediaResource implements Serializable {
  /**
   * A fixed value, so serialized instances stay readable while the field layout stays compatible.
   */
  public static final long serialVersionUID = -8426432020971251800L;
  public static final int   PIC_NORMAL_DURATION        = 5000;
  public static final int   CAMERA_PIC_NORMAL_DURATION = 4000;

  /**
   * Several codes share a value: IMAGE and FEATURED are 1, VIDEO and LOCAL are 2, and COLOR and
   * RECORD are 4. The type alone cannot tell the two in each of these pairs apart.
   */
  public static final int TYPE_UNKNOWN  = 0;
  public static final int TYPE_IMAGE    = 1;
  public static final int TYPE_FEATURED = 1;
  public static final int TYPE_VIDEO    = 2;
  public static final int TYPE_LOCAL    = 2;
  public static final int TYPE_EFFECT   = 3;
  public static final int TYPE_COLOR    = 4;
  public static final int TYPE_RECORD   = 4;
  public static final int TYPE_MUSIC    = 8;
  public static final int TYPE_ALBUM    = 32;
  public static final int TYPE_SAMPLE   = 16;
  public static final int TYPE_STAR     = 64;

  public int    audioType;
  public int    codecType;
  public int    type;
  public int    version;
  /**
   * Starts at -1 until it is set. equals compares it, but isEqualTo does not.
   */
  public int    index      = -1;
  public long   duration;
  public long   startUs;
  public long   endUs;
  public String id;
  public String name;
  public String path;
  public String orgPath;
  public String coverPath;
  public String md5;
  public String mimeType;
  public boolean isNeedSegmentation;
  public boolean isNotSupport;
  public boolean isStar;
  public boolean isNeedDown;
  /**
   * Transient, so it is null after deserialization.
   */
  public transient Bitmap  coverBitmap;

  public MediaResource() {

  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    // Needs an exact class match, so a subclass instance never equals a MediaResource.
    if (MediaResource.class != o.getClass()) {
      return false;
    }
    MediaResource mediaInfo = (MediaResource) o;
    // id, orgPath, md5, mimeType, version, codecType, isNeedSegmentation and isNotSupport are not
    // compared.
    return type == mediaInfo.type && duration == mediaInfo.duration
        && index == mediaInfo.index
        && startUs == mediaInfo.startUs && endUs == mediaInfo.endUs
        && isStar == mediaInfo.isStar && isNeedDown == mediaInfo.isNeedDown
        && audioType == mediaInfo.audioType
        && Objects.equals(name, mediaInfo.name)
        && Objects.equals(path, mediaInfo.path)
        && Objects.equals(coverPath, mediaInfo.coverPath);
  }

  @Override
  public int hashCode() {
    // Hashes a subset of the fields that equals compares (audioType is left out), so equal objects
    // still get the same hash.
    return Objects.hash(type, name, path, coverPath, duration, index, startUs, endUs, isStar, isNeedDown);
  }

  /**
   * A looser match. Two items with the same path and timing but with index 0 and 3, or with
   * different star flags, return true here while equals returns false.
   */
  public boolean isEqualTo(MediaResource mediaInfo) {
    if (this == mediaInfo) {
      return true;
    }
    if (mediaInfo == null) {
      return false;
    }
    if (MediaResource.class != mediaInfo.getClass()) {
      return false;
    }
    return type == mediaInfo.type && duration == mediaInfo.duration
        && startUs == mediaInfo.startUs
        && endUs == mediaInfo.endUs
        && Objects.equals(name, mediaInfo.name)
        && Objects.equals(path, mediaInfo.path)
        && Objects.equals(coverPath, mediaInfo.coverPath);
  }

  @Override
  public String toString() {
    return "MediaResourceInfo{" +
        "id='" + id + '\'' +
        ", type=" + type +
        ", name='" + name + '\'' +
        ", path='" + path + '\'' +
        ", coverPath='" + coverPath + '\'' +
        ", duration=" + duration +
        ", index=" + index +
        ", startUs=" + startUs +
        ", endUs=" + endUs +
        ", isStar=" + isStar +
        ", isNeedDown=" + isNeedDown +
        ", isNeedSegmentation=" + isNeedSegmentation +
        ", md5='" + md5 + '\'' +
        ", version=" + version +
        ", mimeType='" + mimeType + '\'' +
        ", audioType=" + audioType +
        ", isNotSupport=" + isNotSupport +
        ", coverBitmap=" + coverBitmap +
        ", codecType=" + codecType +
        '}';
  }

  /**
   * Throws NullPointerException for a null argument. coverBitmap ends up as the same Bitmap
   * object, not a copy.
   */
  public MediaResource(MediaResource resource) {
    id = resource.id;
    type = resource.type;
    name = resource.name;
    path = resource.path;
    coverPath = resource.coverPath;
    duration = resource.duration;
    index = resource.index;
    startUs = resource.startUs;
    endUs= resource.endUs;
    isStar = resource.isStar;
    isNeedDown = resource.isNeedDown;
    isNeedSegmentation = resource.isNeedSegmentation;
    md5 = resource.md5;
    version = resource.version;
    mimeType = resource.mimeType;
    audioType = resource.audioType;
    isNotSupport = resource.isNotSupport;
    coverBitmap = resource.coverBitmap;
    orgPath = resource.orgPath;
    codecType = resource.codecType;
  }
}
