/*
 * ItemTouchHelper callback that forwards drags and swipes to an ItemSwipeListener by adapter
 * position.
 */
package transit.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeItemCallback extends ItemTouchHelper.Callback {
	public interface ItemSwipeListener {
    	void onItemSwiped(int position);
        void onItemMoved(int fromPosition, int toPosition);
    }
    
    private final ItemSwipeListener listener;
    
    public SwipeItemCallback(ItemSwipeListener listener) {
    	this.listener = listener;
    }
    
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    	listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drag is enabled; with swipe flags 0, onSwiped is not reached unless a
        // subclass overrides these flags.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true reports the move as done, so the listener must reorder its data and the
        // adapter itself.
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }
}
