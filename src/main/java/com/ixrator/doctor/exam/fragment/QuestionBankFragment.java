/*
 * Shows exam chapters in an expandable ChapterAdapter and lets a left top-bar button switch
 * between two question sets. The current set lives in App's global appIndex (1 or 2), not in this
 * fragment; loadQuestions reads it and loads getExamCategories for 1 or
 * getMedicalSubjectCategories for anything else. loadQuestions runs at the end of initData, after
 * every toggle and on every onResume, so the list always follows whatever appIndex holds at that
 * moment. Tapping a chapter row expands or collapses it.
 */
package com.ixrator.doctor.exam.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrator.doctor.exam.App;
import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.ad.BaseAdFragment;
import com.ixrator.doctor.exam.adapter.ChapterAdapter;
import com.ixrator.doctor.exam.helper.QuestionBank;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

/**
 * 题库：实践技能 / 综合笔试 切换
 *
 */
public final class QuestionBankFragment extends BaseAdFragment {

    private ChapterAdapter adapter;
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onAdClosed() {
        
    }

    @Override
    protected void onAdDialogClosed() {
        
    }

    @Override
    protected void initData() {
        super.initData();

        QMUITopBarLayout top_bar = (QMUITopBarLayout) findCachedView(ViewIds.top_bar);
        top_bar.setTitle("题库");
        // Reset to 1 so the global index matches the button's initial label; the toggle decides
        // its next state from that label.
        App.getInstance().setAppIndex(1);

        Button modeButton =top_bar.addLeftTextButton("实践技能",R.id.top_bar_left_text);
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.home_qh_);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic
        // minimum size is applied first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        modeButton.setCompoundDrawables(drawable, null, null, null);
        modeButton.setBackgroundResource(R.mipmap.home_bg);
        modeButton.setTextSize(12);
        modeButton.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        modeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Collapses any open chapters before the other set replaces the data, so no
                // expansion carries over into the new list.
                adapter.collapseAll();
                // The label is the toggle state: "实践技能" switches to the other label and index 2;
                // any other text switches back to "实践技能" and index 1.
                if (TextUtils.equals(modeButton.getText(),"实践技能")){
                    modeButton.setText("综合笔试");

                    App.getInstance().setAppIndex(2);
                }
                else {
                    modeButton.setText("实践技能");
                    App.getInstance().setAppIndex(1);
                }
                loadQuestions();
                showAdOnResume();
            }
        });

        // Initial data is the index-1 set; loadQuestions at the end of initData reloads it
        // according to the current index.
        adapter = new ChapterAdapter(QuestionBank.getExamCategories());
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_zx);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Qualified with the outer class because the listener's own adapter parameter
                // shadows the field.
                QuestionBankFragment.this.adapter.toggleExpand(position);
            }
        });

        loadQuestions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so the list reflects the current appIndex.
        loadQuestions();
    }

    private void loadQuestions(){
        // Only an index of exactly 1 selects the exam categories; every other value falls to the
        // medical subject set.
        if (App.getInstance().getAppIndex()==1)
            adapter.setNewInstance(QuestionBank.getExamCategories());
        else
            adapter.setNewInstance(QuestionBank.getMedicalSubjectCategories());
    }

    // 清空 findViewById 结果缓存
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // 按 id 查找视图并缓存结果
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Without a root view the lookup stops here and caches nothing.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed hierarchy so a recreated view is not served stale
        // references.
        clearCache();
    }
}
