/*
 * Wraps the SwipeRefreshLayout with id refresh_layout inside a root view. The constructor attaches
 * the given listener and spinner colours, and the two methods show or hide the spinner directly.
 */
package app.nearby;

import ca.zenvitix.mobile.android.R;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshController {
  public final SwipeRefreshLayout refreshLayout;

  public RefreshController(View root, SwipeRefreshLayout.OnRefreshListener refreshListener) {
    refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
    refreshLayout.setOnRefreshListener(refreshListener);
    refreshLayout.setColorSchemeResources(
        R.color.theme_blue,
        R.color.tick_future,
        R.color.tick_arriving,
        R.color.main_text);
  }

  public void startRefreshing() {
    refreshLayout.setRefreshing(true);
  }

  public void stopRefreshing() {
    refreshLayout.setRefreshing(false);
  }
}
