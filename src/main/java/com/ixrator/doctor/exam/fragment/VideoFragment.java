/*
 * Lists video files from two OssClient folder prefixes in a single-column list and opens
 * SimplePlayer when one is chosen. loadVideos requests the first folder, copies its FileItem
 * results into videoList, and only inside that callback requests the second folder, appending its
 * items before handing the combined list to the adapter. The two requests are therefore strictly
 * sequential, and the adapter is updated once per load. Tapping a row or its qib_bf child both
 * start SimplePlayer with the item's base name as "title" and its key as "url"; only a row tap
 * also calls showAdOnResume.
 */
package com.ixrator.doctor.exam.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.activity.SimplePlayer;
import com.ixrator.doctor.exam.ad.BaseAdFragment;
import com.ixrator.doctor.exam.adapter.SpeakerAdapter;
import com.ixrator.doctor.exam.helper.DensityUtil;
import com.ixrator.doctor.exam.oss.FileItem;
import com.ixrator.doctor.exam.oss.FileListCallback;
import com.ixrator.doctor.exam.oss.OssClient;
import com.ixrator.doctor.exam.view.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 视频课
 */
public final class VideoFragment extends BaseAdFragment {
    private SpeakerAdapter adapter;
    private HashMap<Integer, View> viewCache;
    /**
     * Shared by both folder callbacks; it is cleared in the first one so that repeated loads do
     * not duplicate entries.
     */
    private ArrayList videoList = new ArrayList<FileItem>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sp;
    }

    @Override
    protected void onAdClosed() {
        
    }

    @Override
    protected void onAdDialogClosed() {
        
    }

    @Override
    protected void initData() {
        Button titleButton = ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).addLeftTextButton("视频课", R.id.top_bar_left_text);
        titleButton.setTextSize(24);


        RecyclerView myRv = (RecyclerView) findCachedView(ViewIds.recycler_mine);
        // A span count of 1 lays out the grid as one item per row.
        myRv.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        adapter = new SpeakerAdapter(new ArrayList<FileItem>());
        myRv.setAdapter(adapter);
        myRv.setVisibility(View.VISIBLE);
         // The adapter already exists at this point, so the callbacks always have a target for
         // setNewInstance even if they fire before the listeners below are attached.
         loadVideos();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The field is used because the listener's adapter parameter shadows it; the
                // item's key becomes the player's url.
                FileItem fileItem = VideoFragment.this.adapter.getItem(position);
                String intenturl = fileItem.getKey();
                AnkoInternals.internalStartActivity(requireActivity(),SimplePlayer.class,new Pair[]{new Pair<>("title", fileItem.getBaseName()), new Pair<>("url", intenturl)});
                showAdOnResume();
            }
        });
        myRv.addItemDecoration(new DividerItemDecoration(
                getActivity(), 0,
                DensityUtil.dp2px(getActivity(), 16),
                ContextCompat.getColor(context, R.color.default_bg)));
        // Child clicks are delivered only for registered view ids, so without this line the
        // listener below would never fire for qib_bf.
        adapter.addChildClickViewIds(R.id.qib_bf);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                FileItem fileItem = VideoFragment.this.adapter.getItem(position);
                String intenturl = fileItem.getKey();
                AnkoInternals.internalStartActivity(requireActivity(),SimplePlayer.class,new Pair[]{new Pair<>("title", fileItem.getBaseName()), new Pair<>("url", intenturl)});
            }
        });
    }

    private void loadVideos(){
        OssClient.getInstance().listFiles("video/执业医师/实践技能/",new FileListCallback() {
            @Override
            public void onResult(Object result) {
                // Clearing happens when the first result arrives rather than before the request,
                // so the old entries stay in place until new data comes in.
                videoList.clear();

                // A result that is not an ArrayList, for example null, adds nothing; elements that
                // are not FileItem are skipped, and the second request is still made.
                if (result instanceof ArrayList) {
                    ArrayList<?> items = (ArrayList<?>) result;
                    for (Object item : items) {
                        if (item instanceof FileItem) {
                            videoList.add((FileItem) item);
                        }
                    }
                }
                // Issued only from the first callback, so the first folder's items always come
                // before the second folder's; if the first callback never fires, the list is not
                // updated.
                OssClient.getInstance().listFiles("video/执业医师/考试必备课程/",new FileListCallback() {
                    @Override
                    public void onResult(Object result) {

                        if (result instanceof ArrayList) {
                            ArrayList<?> items = (ArrayList<?>) result;
                            for (Object item : items) {
                                if (item instanceof FileItem) {
                                    videoList.add((FileItem) item);
                                }
                            }
                        }
                        // If neither result yields any FileItem, the adapter is given an empty
                        // list.
                        adapter.setNewInstance(videoList);
                    }
                });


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
        // Created lazily on the first lookup, so a fragment whose views are never looked up
        // allocates no map.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // No root view means no lookup is possible; nothing is cached, so a later call can
                // retry.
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
        // Dropping the cache with the view prevents references to the old hierarchy from outliving
        // it.
        clearCache();
    }
}
