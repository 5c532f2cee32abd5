package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager: a vertical list, laid out by the
 * RecyclerView's ListView.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findLastVisibleItemPosition() {
        return recyclerView.getListView().getLastVisiblePosition();
    }
}
