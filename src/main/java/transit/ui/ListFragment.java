/*
 * Base fragment for a swipe-to-refresh list: onCreateView inflates the layout from getLayoutResId,
 * builds a RefreshController on it, sets up a vertical RecyclerView and attaches the adapter from
 * createAdapter. Subclasses customise it through onListViewCreated, getLayoutResId, hasDivider and
 * createAdapter.
 */
package transit.ui;

import ca.zenvitix.mobile.android.R;
import app.nearby.DbFragment;
import app.nearby.RefreshController;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class ListFragment extends DbFragment implements SwipeRefreshLayout.OnRefreshListener {
	protected RecyclerView recyclerView;
	protected RecyclerView.Adapter adapter;
	protected LinearLayoutManager layoutManager;
	protected RefreshController refreshController;
	protected SwipeRefreshLayout swipeRefresh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutResId(), container, false);
		swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_layout);
		refreshController = new RefreshController(rootView, this);
		// onListViewCreated runs before the recycler view and adapter are set up, so overrides can
		// rely only on the refresh layout.
		onListViewCreated(refreshController.refreshLayout);
		
		recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        
        // The divider follows the layout manager's orientation.
        if (hasDivider())
        	recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		// Any running refresh is stopped when the fragment pauses, before the superclass pause.
		refreshController.stopRefreshing();
		super.onPause();
	}
	
	/*
	 * API for subclasses
	 */
	
	protected void onListViewCreated(SwipeRefreshLayout layout) { }
	
	protected int getLayoutResId() {
		return R.layout.fragment_list;
	}
	
	protected boolean hasDivider() {
		return false;
	}
	
	protected abstract RecyclerView.Adapter createAdapter();
}
