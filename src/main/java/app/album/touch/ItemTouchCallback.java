package app.album.touch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.recyclerview.widget.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
  /**
   * trigger press action
   *
   * @param viewHolder ViewHolder
   * @param actionState actionState, 0 when idle
   */
  @Override
  public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, int actionState) {
    // Only non-idle states mark the holder selected; clearing happens in the release override
    // below.
    if (actionState != 0) {
      if (viewHolder instanceof ItemTouchViewHolder) {
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemSelected();
      }
    }

    // Runs for every state, after the holder has been told.
    super.onSelectedChanged(viewHolder, actionState);
  }

  /**
   * When the item is released, its selected state is cleared.
   *
   * @param recyclerView RecyclerView
   * @param viewHolder ViewHolder
   */
  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Holders that don't implement ItemTouchViewHolder go straight to super.
    if (viewHolder instanceof ItemTouchViewHolder) {
      ItemTouchViewHolder viewHolderItem = (ItemTouchViewHolder) viewHolder;
      viewHolderItem.onItemClear();
    }

    super.clearView(recyclerView, viewHolder);
  }

  /**
   * Long-press dragging is disabled.
   *
   * @return boolean
   */
  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

  }

  /**
   * Sets the two item holders of the same type to move, otherwise they cannot move
   *
   * @param recyclerView RecyclerView
   * @param viewHolder RecyclerView.ViewHolder
   * @param targetViewHolder viewHolder RecyclerView.ViewHolder
   * @return boolean
   */
  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
      RecyclerView.ViewHolder targetViewHolder) {
    // Mismatched view types return false before the adapter is told, so no data moves.
    if (viewHolder.getItemViewType() != targetViewHolder.getItemViewType()) {
      return false;
    }

    // An adapter without ItemMoveListener still gets true, so the move is accepted with nothing
    // notified.
    if (recyclerView.getAdapter() instanceof ItemMoveListener) {
      ItemMoveListener listener = (ItemMoveListener) recyclerView.getAdapter();
      // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout is pending; the
      // listener receives it unchanged.
      listener.onItemMove(viewHolder.getAdapterPosition(),
          targetViewHolder.getAdapterPosition());
    }

    return true;
  }

  /**
   * Returns the MoveFlag, also the direction of the dragging and dropping feature:
   * all four directions (15) for every layout manager, no swiping.
   *
   * @param recyclerView RecyclerView
   * @param viewHolder viewHolder RecyclerView.ViewHolder
   * @return int
   */
  @Override
  public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
    // Every branch returns makeMovementFlags(15, 0), so the layout manager type does not change the result.
    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      return makeMovementFlags(15, 0);
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      return makeMovementFlags(15, 0);
    } else {
      return makeMovementFlags(15, 0);
    }
  }
}
