/*
 * Custom dislike dialog for express ads. It flattens the ad's nested filter words into one list,
 * shows them in the SDK's TTDislikeListView through an inner adapter, and on a tap dismisses
 * itself and reports the chosen word to a FilterWordListener. AdManager builds one per banner ad
 * that has filter words, sets a listener that clears the banner container, and hands the dialog to
 * the ad with setDislikeDialog.
 */
package com.ixrator.doctor.exam.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.ixrator.doctor.exam.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    final DislikeInfo dislikeInfo;
    /**
     * Leaf filter words only, built once in the constructor. The adapter reads this list.
     */
    final List<FilterWord> filterWords;
    private FilterWordListener listener;
    final PersonalizationPrompt personalizationPrompt;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {

        super(context);
        this.dislikeInfo = dislikeInfo;
        // dislikeInfo must be non-null, since its getters are called directly here.
        filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Replaces each word that has second options with its flattened options, recursively and in
     * order. Example: [A, B(B1, B2), C] becomes [A, B1, B2, C]. A null list gives an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        final List<FilterWord> words = new ArrayList<>();
        if (null != filterWords) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    words.addAll(flattenFilterWords(filterWord.getOptions()));
                } else {
                    words.add(filterWord);
                }
            }
        }
        return words;
    }

    public void setFilterListener(FilterWordListener listener) {
        this.listener = listener;
    }

    public void setPersonalizationCallback(PersonalizationCallback callback) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list view whose id getTTDislikeListViewIds reports.
        final TTDislikeListView dislikeList = findViewById(R.id.lv_dislike_custom);
        dislikeList.setAdapter(new FilterWordAdapter());
        dislikeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses on every tap, even when no listener is set, and before the listener
                // runs.
                dismiss();
                if (listener != null) {
                    FilterWord word = null;
                    // A failure while reading the item is swallowed, and the listener then
                    // receives null.
                    try {
                        word = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ex) {
                    }

                    listener.onFilterWordSelected(word);
                }
            }
        });
    }

    class FilterWordAdapter extends BaseAdapter {

        public FilterWordAdapter() {
        }

        @Override
        public int getCount() {
            // Zero rows when there is no list.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for each row and convertView is not reused. Each row shows
            // the word's name centred, with 40 px padding on all sides.
            final FilterWord item = (FilterWord) getItem(position);
            final TextView tv = new TextView(getContext());
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getName());
            return tv;
        }
    }

    /**
     * Receives the tapped word, or null if reading it from the adapter failed.
     */
    public interface FilterWordListener {
        void onFilterWordSelected(FilterWord selectedOption);
    }

    public interface PersonalizationCallback {

    }

}
