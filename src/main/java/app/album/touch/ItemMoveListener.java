package app.album.touch;

/**
 * Implemented by the adapter; called for each accepted move between same-type items.
 */
public interface ItemMoveListener {
  /**
   * List position changes are notified to the external caller.
   *
   * @param fromPosition Original position
   * @param toPosition Target position
   */
  void onItemMove(int fromPosition, int toPosition);
}
