/*
 * Groups media resources under a bucket name. addAlbumFile appends to the same public list that
 * getAlbumFiles returns, so a change made through either one changes the bucket.
 */
package app.album.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumBucket implements Serializable {
  /**
   * Starts empty, not null.
   */
  public ArrayList<MediaResource> mAlbumFiles = new ArrayList<>();
  public String                 bucketName;

  public AlbumBucket() {
  }

  public void addAlbumFile(MediaResource albumFile) {
    mAlbumFiles.add(albumFile);
  }

  public ArrayList<MediaResource> getAlbumFiles() {
    return this.mAlbumFiles;
  }

  public String getBucketName() {
    return bucketName;
  }

  public void setBucketName(String bucketName) {
    this.bucketName = bucketName;
  }
}
