/*
 * Fetches a news listing page with Jsoup on a worker thread and turns each list entry into a
 * KaosModel shown through HomeAdapter. initData sets the top bar title, attaches an empty adapter
 * and wires item taps to open ZhixunActivity, then starts loadNews. The worker posts its result
 * back to the UI thread, where the same list becomes both newsList and the adapter's data, so tap
 * positions index exactly what is displayed. Views are fetched through findCachedView, whose cache
 * lives only as long as the fragment's view.
 */
package com.ixrator.doctor.exam.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.activity.ZhixunActivity;
import com.ixrator.doctor.exam.adapter.HomeAdapter;
import com.ixrator.doctor.exam.base.BaseFragment;
import com.ixrator.doctor.exam.entity.ApiConfig;
import com.ixrator.doctor.exam.entity.KaosModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 发现：抓取考试资讯列表
 *
 */
public final class FindFragment extends BaseFragment {

    private HomeAdapter adapter;
    private HashMap<Integer, View> viewCache;
    /**
     * Starts empty and is replaced as a whole on the UI thread after a load, never appended to, so
     * it always matches the adapter's contents.
     */
    private ArrayList<KaosModel> newsList =new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initData() {
        QMUITopBarLayout mTopBar = (QMUITopBarLayout) findCachedView(ViewIds.top_bar);
        mTopBar.setTitle("发现");
        adapter = new HomeAdapter(new ArrayList<KaosModel>());
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_ksdt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Sends the tapped entry's link as "path" and its title as "title"; position is
                // valid for newsList because that list is the one handed to the adapter.
                AnkoInternals.internalStartActivity(requireActivity(),ZhixunActivity.class, new Pair[]{
                        new Pair<>("path", newsList.get(position).getIntenturl()),
                        new Pair<>("title", newsList.get(position).getTitle())});
            }
        });
        loadNews();
    }

    private void loadNews() {

        new Thread(new Runnable() {
            public void run() {
                ArrayList<KaosModel> list = new ArrayList<>();
                try {
                    // Blocking network call, which is why it runs off the UI thread; the 15000 ms
                    // timeout bounds the wait, and a timeout or failed request ends up in the
                    // IOException handler below.
                    org.jsoup.nodes.Document doc = Jsoup.connect(ApiConfig.newsUrl + "wap/yishi/news/2/"+0).timeout(15000).get();
                    // Each li under div.inforlist is one candidate entry; if the page structure
                    // does not match, the loop runs zero times and an empty list is delivered.
                    Elements items =  doc.select("div.inforlist").select("li");
                    for (int i = 0; i <items.size(); i++) {
                        Element element =items.get(i);
                        // Jsoup returns empty strings rather than null when a selector or
                        // attribute is missing, so title, desc, url and pic are never null here.
                        String title =element.select("a").select("div").select(".p1").text();
                        String desc =element.select("a").select("div").select("p.p2").text();
                        String url =element.select("a").attr("href");
                        String pic= element.select("a").select("div").select("img").attr("src");
                        // Only absolute links are printed; relative links are still stored
                        // unchanged in the model.
                        if (url.startsWith("http")) {
                            System.out.println(url + " " + title);
                        }
                        // Entries without a title are dropped, so newsList can be shorter than
                        // items.
                        if (!TextUtils.isEmpty(title)){
                            list.add(new KaosModel(title,pic,desc,url));
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs even after an IOException, so the adapter receives whatever was collected,
                // possibly an empty list; a fragment no longer attached gets nothing.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigning newsList and the adapter data in the same UI-thread step keeps
                        // the click handler's index lookups consistent with the rows shown.
                        newsList = list;
                        adapter.setNewInstance(newsList);
                    }
                });
            }
        }).start();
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
            // Returns null without caching when the fragment has no view yet or any more, so a
            // later call can still succeed.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null lookup result is stored as well, but the null check above makes the next call
            // search again.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is torn down stops views from the old hierarchy being returned
        // once the fragment builds a new one.
        clearCache();
    }
}
