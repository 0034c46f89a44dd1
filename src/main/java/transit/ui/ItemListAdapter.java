/*
 * RecyclerView adapter over a list of ListItem objects, where each item supplies its own view
 * type, stable id and binding code. onCreateViewHolder inflates one of three card layouts by view
 * type, and binding calls the item's bindView, which inflates its row content into the card's
 * content group through ItemViewHolder.inflateInto.
 */
package transit.ui;

import ca.zenvitix.mobile.android.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ItemListAdapter extends RecyclerView.Adapter {
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public final int contentChildCount;
		public final ViewGroup contentGroup;
		public TextView titleView;
				
		public ItemViewHolder(View view, int viewType) {
			super(view);
			contentGroup = (ViewGroup)view.findViewById(R.id.content);
			// The child count right after inflation marks how many views belong to the card layout
			// itself; row content is added after them.
			contentChildCount = contentGroup.getChildCount();
			
			if (viewType == ListItem.VIEW_SECTION_GROUP)
				titleView = (TextView)contentGroup.findViewById(R.id.section_title);
		}

		/**
		 * Views past the base count are removed before inflating, so a recycled card with 1 base
		 * child and 2 current children drops one and gains the new one. With attachToRoot true the
		 * inflater returns contentGroup itself, not the new child.
		 */
		public View inflateInto(int layoutResId) {
			// remove dynamic content but retain base count
			int count = contentGroup.getChildCount();
			if (count > contentChildCount)
				contentGroup.removeViews(contentChildCount, count - contentChildCount);
			return LayoutInflater.from(contentGroup.getContext()).inflate(layoutResId, contentGroup, true);
		}
	}
	
	public static abstract class ListItem {
		public static final int VIEW_SECTION_LIST = 0;
		public static final int VIEW_SECTION_GROUP = 1;
		public static final int VIEW_SIMPLE = 2;
		public final int key;
		public final int viewType;
		public final int itemId;
						
		public ListItem(int rowId, int type, int uniqueId) {
			key = rowId;
			viewType = type;
			itemId = uniqueId;
		}
		
		public abstract View bindView(ItemViewHolder holder);
	}
	
	public static abstract class HeaderListItem extends ListItem {
		public HeaderListItem(int rowId, int viewType) {
			// The row id doubles as the stable item id.
			super(rowId, viewType, rowId);
		}
	}
	
	public static abstract class ButtonListItem extends ListItem {
		private final int layoutId, buttonId;
		private final View.OnClickListener clickListener;
		
		public ButtonListItem(int rowId, int layoutVal, int buttonVal, View.OnClickListener listener) {
			// The layout id is passed on as the stable item id, and buttonId is looked up inside
			// the content group that inflateInto returns.
			super(rowId, VIEW_SIMPLE, layoutVal);
			layoutId = layoutVal;
			buttonId = buttonVal;
			clickListener = listener;
		}
		
		@Override
		public View bindView(ItemViewHolder holder) {
			View contentView = holder.inflateInto(layoutId);
			Button b = (Button)contentView.findViewById(buttonId);
			b.setOnClickListener(clickListener);
			return contentView;
		}
	}
	
	protected List items;
	
	public ItemListAdapter(List data) {
		items = data;
		// getItemId supplies each item's itemId as its stable id.
		setHasStableIds(true);
	}
	
	public void bindItem(ItemViewHolder holder, int position) {
		ListItem item = (ListItem)items.get(position);
		item.bindView(holder);
	}
	
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layoutId = 0;
    	// View types map to card layouts; only section groups get a title view, found in the
    	// holder's constructor.
    	switch (viewType) {
    		case ListItem.VIEW_SECTION_LIST:
    			layoutId = R.layout.card_section_list;
    			break;
    		case ListItem.VIEW_SECTION_GROUP:
    			layoutId = R.layout.card_section_group;
    			break;
    		case ListItem.VIEW_SIMPLE:
    			layoutId = R.layout.card_simple;
    			break;
    		default:
    	}
    	
    	View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new ItemViewHolder(view, viewType);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
        return ((ListItem)items.get(position)).itemId;
    }
	
	@Override
	public int getItemViewType(int position) {
		return ((ListItem)items.get(position)).viewType;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ItemViewHolder)holder, position);
	}
}
