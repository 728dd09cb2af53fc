/*
 * Sets up the profile page: the top bar title plus click listeners on six buttons, each of which
 * opens another screen. The agreement and privacy buttons both call PrivacyActivity.start and
 * differ only in the integer passed; about and feedback open their activities with no extras. The
 * wrong-answer and favorite buttons both open FFActivity with a title extra and a querystr
 * condition string, so one screen serves both lists. Every view comes from findCachedView, which
 * returns null until the view exists, so initData depends on the layout already being inflated.
 */
package com.ixrator.doctor.exam.fragment;

import android.view.View;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.activity.AboutUsActivity;
import com.ixrator.doctor.exam.activity.FFActivity;
import com.ixrator.doctor.exam.activity.FeedbackActivity;
import com.ixrator.doctor.exam.activity.PrivacyActivity;
import com.ixrator.doctor.exam.base.BaseFragment;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 我的
 *
 */
public final class MineFragment extends BaseFragment {

    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).setTitle("我的");
        ((QMUIAlphaImageButton) findCachedView(ViewIds.qib_agreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target as the privacy button below; only the second argument differs, 0
                // here and 1 there.
                PrivacyActivity.start(getContext(), 0);
            }
        });

        ((QMUIAlphaImageButton) findCachedView(ViewIds.qib_about)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnkoInternals.internalStartActivity(requireActivity(),AboutUsActivity.class, new Pair[0]);
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.qib_privacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.start(getContext(), 1);
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.qib_feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnkoInternals.internalStartActivity(requireActivity(),FeedbackActivity.class, new Pair[0]);
            }
        });

        ((QMUIAlphaImageButton) findCachedView(ViewIds.qib_wrong)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The querystr string is passed through as is for FFActivity to use; the favorite
                // button reuses this activity with a different condition and title.
                AnkoInternals.internalStartActivity(requireActivity(),FFActivity.class,new Pair[]{new Pair<>("title", "错题集"), new Pair<>("querystr", "selecttype = 2")});
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.qib_favorite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnkoInternals.internalStartActivity(requireActivity(),FFActivity.class,new Pair[]{new Pair<>("querystr", "isfar = 1"), new Pair<>("title", "我的收藏")});
            }
        });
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
        // A miss, including a previously cached null, triggers a fresh findViewById on the current
        // root.
        if (view == null) {
            View root = getView();
            if (root == null) {
                // No root view means nothing can be found; returning before caching leaves the
                // entry free for a later retry.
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
        // Cached views belong to the destroyed hierarchy, so they are dropped together with it.
        clearCache();
    }
}
