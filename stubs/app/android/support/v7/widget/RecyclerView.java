/*
 * Rows wraps the adapter as the ListView's BaseAdapter and is registered as that adapter's
 * observer, so notify calls redraw the ListView; a row view the ListView hands back for reuse is
 * mapped to its holder through a weak map, and a view with no holder gets a new one.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the support library's RecyclerView: a framework ListView inside creates, binds,
 * recycles and scrolls the adapter's rows; scrolling and layout report onScrolled.
 */
public class RecyclerView extends FrameLayout {
    private final ListView listView;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private Adapter adapter;
    private Rows rows;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    // Unlike the support library, which passes the distance scrolled, this stub
                    // always reports dx and dy as 0.
                    listener.onScrolled(RecyclerView.this, 0, 0);
                }
            }
        });
    }

    ListView getListView() {
        return listView;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(rows);
        }
        this.adapter = adapter;
        rows = new Rows(adapter);
        adapter.observers.add(rows);
        listView.setAdapter(rows);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Rows change without animation.
     */
    public void setItemAnimator(ItemAnimator itemAnimator) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    /**
     * The ListView's adapter: a row view is the item view of a holder that the adapter created.
     */
    private static class Rows extends BaseAdapter {
        private final Adapter adapter;
        private final Map<View, ViewHolder> holders = new WeakHashMap<>();

        private Rows(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(parent, 0);
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<BaseAdapter> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (BaseAdapter observer : observers) {
                observer.notifyDataSetChanged();
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            // Unlike RecyclerView, which updates only the inserted range, this stub redraws every
            // row.
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public int getItemCount() {
            return recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }
}
