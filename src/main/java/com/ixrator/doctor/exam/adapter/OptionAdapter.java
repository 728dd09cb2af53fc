/*
 * Keeps the picked option positions and marks the matching rows selected on each bind;
 * setSelectMode resets the picks for a new question type.
 */
package com.ixrator.doctor.exam.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixrator.doctor.exam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Option rows of a question; type 2 (multiple choice) toggles any number of picks, other types keep one.
 */
public class OptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private boolean multiple;
    /**
     * Holds positions in the order they were picked, so getSelectedPosition gives the earliest
     * pick, not the smallest.
     */
    private final List<Integer> picks = new ArrayList<>();

    public OptionAdapter(List<String> data) {
        super(R.layout.item_option, data);
    }

    public void setSelectMode(int type) {
        multiple = type == 2;
        picks.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        if (!multiple) {
            picks.clear();
            picks.add(position);
        } else if (!picks.remove(Integer.valueOf(position))) {
            picks.add(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return picks.isEmpty() ? -1 : picks.get(0);
    }

    public List<Integer> getSelectedPositions() {
        // Returns a copy, or null when nothing is picked.
        return picks.isEmpty() ? null : new ArrayList<>(picks);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_option, item);
        holder.getView(R.id.tv_option).setSelected(picks.contains(holder.getLayoutPosition()));
    }
}
