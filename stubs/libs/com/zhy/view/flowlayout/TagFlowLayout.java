// Stand-in for the FlowLayout library (com.zhy.view.flowlayout, not served here): only the members this app calls, written from its callers.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the adapter's chips in rows. A tap toggles a chip's selection (the chip view gets
 * selected/activated and, if Checkable, checked) and reports the whole selected set.
 */
public class TagFlowLayout extends FlowLayout {
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter<?> adapter;
    private OnSelectListener onSelectListener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View chip = adapter.getView(this, i, adapter.getItem(i));
            if (chip == null) continue;
            final int position = i;
            chip.setOnClickListener(v -> {
                boolean on = !selected.contains(position);
                if (on) selected.add(position); else selected.remove(position);
                // Here the chip itself is marked and the adapter is never told; the library wraps
                // each chip in a checkable TagView, calls the adapter's onSelected/unSelected and
                // honours a max-select count.
                mark(v, on);
                if (onSelectListener != null) onSelectListener.onSelected(new HashSet<>(selected));
            });
            addView(chip);
        }
    }

    private static void mark(View chip, boolean on) {
        chip.setSelected(on);
        chip.setActivated(on);
        if (chip instanceof Checkable) ((Checkable) chip).setChecked(on);
    }
}
