// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served here): only the members this app calls, written from its callers.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row holder that caches its views by id; subclasses (also inner classes) add their own fields. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    BaseQuickAdapter<?, ?> adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /** Reports clicks on the child view with this id to the adapter's item-child click listener. */
    public BaseViewHolder addOnClickListener(int viewId) {
        // Takes one id per call, where the library's addOnClickListener accepts several ids at
        // once.
        View child = getView(viewId);
        if (child != null) child.setOnClickListener(v -> {
            int position = getAdapterPosition();
            if (adapter != null && adapter.getOnItemChildClickListener() != null && position != RecyclerView.NO_POSITION)
                adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
        });
        return this;
    }
}
