package app.album.touch;

/**
 * Implemented by view holders that react to drag selection and release.
 */
public interface ItemTouchViewHolder {
  /**
   * When dragging and dropping the item, the color change is done.
   */
  void onItemSelected();

  /**
   * When the item is released, the color change is done.
   */
  void onItemClear();
}
