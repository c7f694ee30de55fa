/*
 * Shows one classification's themes as a vertical list that snaps page by page, with one shared
 * video player moved into whichever item settles on screen. Data comes from a loader obtained per
 * classification id, which the fragment listens to under its tag; each result copies the loader's
 * list into the adapter's list. Scroll-idle events and the adapter's cover callback both lead to
 * onPageSelected, which also asks the loader to fetch the next page near the end. Visibility hints
 * map onto onResume and onPause. Refresh sets a flag so that the next successful result re-selects
 * the current item after a delay.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.ThemeDetailsAdapter;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.view.LoadFailView;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.util.ThemeDataLoader;
import com.obraren.callshow.view.CallShowRefreshHeader;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.callshow.view.dialog.ShareThemeDialog;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailFragment extends BaseFragment {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    @BindView(R.id.load_fail_view)
    LoadFailView mLoadFailView;

    @BindView(R.id.rcy_video)
    RecyclerView mRcyVideo;

    /**
     * One player for the whole list. onPageSelected removes it from its old parent before adding
     * it to the new item.
     */
    private VideoPlayerView mVideoPlayerView;

    /**
     * The adapter gets this same instance, so results are copied into it with clear and addAll and
     * never replace it.
     */
    private List<ThemeData> mThemeData = new ArrayList<>();
    //data adapter
    private ThemeDetailsAdapter mAdapter;
    //layout manager
    private LinearLayoutManager mLayoutManager;
    //classify ID
    private String mClassifyId;


    /**
     * Null when no classification id was given, which is why the refresh listener and onDestroy
     * check it.
     */
    private ThemeDataLoader mThemeDataLoader;

    /**
     * Set by a pull-to-refresh and cleared by the next successful result that finds it set.
     */
    private boolean isRequestRefrsh;

    public static ThemeDetailFragment newInstance(String classifyId) {
        ThemeDetailFragment themeListFragment = new ThemeDetailFragment();
        Bundle bundle = new Bundle();
        // Read back under the same key in initView.
        bundle.putString("classifyId", classifyId);
        themeListFragment.setArguments(bundle);
        return themeListFragment;
    }

    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        // initView must come first: getData needs mClassifyId from the arguments, and results use
        // mAdapter and the refresh layout.
        initView();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the fragment is visible, and turns the static mute flag off first.
        if (getUserVisibleHint()) {
            if (mVideoPlayerView != null) {
                VideoItemView.setIsMute(false);
                mVideoPlayerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoPlayerView != null) {
            mVideoPlayerView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoPlayerView != null) {
            mVideoPlayerView.release();
        }
        if (mThemeDataLoader != null) {
            // Removes the listener with the same tag it was added under in getData.
            mThemeDataLoader.removeListener(getIdentificationTag());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is set before onResume runs, so onResume's visibility check sees the new value.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onResume();
        } else {
            onPause();
        }
    }

    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mClassifyId = bundle.getString("classifyId");
        }
        //pull to refresh
        mSmartRefreshLayout.setRefreshHeader(new CallShowRefreshHeader(getContext()));
        mSmartRefreshLayout.setEnableRefresh(true);
        // Load-more is off; later pages are requested through loadNextPageDataInLastPageWithCheck
        // in onPageSelected.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (mVideoPlayerView != null) {
                    mVideoPlayerView.pause();
                }

                if (mThemeDataLoader != null) {
                    // Makes the next data callback reselect the current item and resume playback
                    // once the reload finishes.
                    isRequestRefrsh = true;
                    mThemeDataLoader.loadFistPageData();
                }
            }
        });

        mVideoPlayerView = new VideoPlayerView(getActivity());
        //vertical scrolling
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRcyVideo.setLayoutManager(mLayoutManager);
        //page-by-page snapping
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        // Each scroll settles on one item, so the first visible position is the current page, as
        // getCurPosition relies on.
        pagerSnapHelper.attachToRecyclerView(mRcyVideo);
        mAdapter = new ThemeDetailsAdapter(mThemeData, getActivity(), 0);
        // The click handler below handles like and share only.
        mAdapter.setLikeShareOnly(true);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.view_video_item_like:
                        // Like acts on the view at the current position; share opens a dialog for
                        // the current theme.
                        getCurVideoItemView().clickLike();
                        break;
                    case R.id.view_video_item_share:
                        new ShareThemeDialog(getActivity(), getCurThemeData(), "\u9996\u9875-\u63a8\u8350").showDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        mAdapter.setOnPositionCoverListener(new ThemeDetailsAdapter.OnPositionCoverListener() {

            @Override
            public void onCover(VideoItemView view, int position) {
                // onPageSelected may start playback, so it is paused again at once if the fragment
                // is not visible.
                ThemeDetailFragment.this.onPageSelected(view, position);
                if(!getUserVisibleHint()){
                    ThemeDetailFragment.this.onPause();
                }
            }
        });
        mRcyVideo.setAdapter(mAdapter);

        //scroll listener
        mRcyVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // Once the scroll is idle the snap has finished, so the first visible item
                        // is the settled page.
                        int position = mLayoutManager.findFirstVisibleItemPosition();
                        View itemView = mLayoutManager.findViewByPosition(position);
                        // An ad page holds no VideoItemView; onPageSelected skips a null view.
                        ThemeDetailFragment.this.onPageSelected(itemView instanceof VideoItemView ? (VideoItemView) itemView : null, position);
                        SensorDataUtil.trackClicked("\u9996\u9875-\u63a8\u8350", "\u6ed1\u52a8\u5207\u6362", "");
                    }
                    break;

                }
            }
        });

    }

    private void getData() {
        // Without an id no loader is created, no data is loaded and the list stays empty.
        if (!TextUtils.isEmpty(mClassifyId)) {
            mThemeDataLoader = ThemeDataLoader.getInstance(mClassifyId);
            // The listener is registered before the first load so it receives that result.
            mThemeDataLoader.addListener(getIdentificationTag(), (optional)->this.onDataReiceve(optional));
            mThemeDataLoader.loadFistPageData();
        }
    }

    //handles the request result
    private void onDataReiceve(Optional<ThemeListData> optional) {
        dismissLoading();
        mSmartRefreshLayout.finishRefresh();
        // A failed model or an absent result shows the fail view; mapToBoolean defaults to false
        // when there is no model.
        if (optional.mapToBoolean(BaseModel::isFailure).orElse(false) || optional.isEmpty()) {
            mLoadFailView.show();
        } else {
            List<ThemeData> themeDatas = mThemeDataLoader.getThemeData();
            // An empty loader list leaves the previous items shown.
            if (!themeDatas.isEmpty()) {
                mThemeData.clear();
                mThemeData.addAll(themeDatas);
                mAdapter.notifyDataSetChanged();
            }

            if(isRequestRefrsh && mSmartRefreshLayout != null){
                isRequestRefrsh = false;
                // After 600 ms this re-selects the item at the current position and calls
                // onResume, which plays only if the fragment is visible.
                mSmartRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPageSelected(getCurVideoItemView(),getCurPosition());
                        onResume();
                    }
                },600);
            }
        }
    }

    /**
     * Attaches the shared player to the given item and starts its theme; a null view, such as an
     * ad page, does nothing.
     */
    private void onPageSelected(VideoItemView videoItemView,int position){
        if (videoItemView == null) {
            return;
        }
        videoItemView.setPlayerView(mVideoPlayerView);
        //load the next page when scrolled to the last one
        mThemeDataLoader.loadNextPageDataInLastPageWithCheck(position);
        if (videoItemView == null) {
            return;
        }
        videoItemView.setPreviewState(true);
        // position indexes mThemeData directly, so it must match the adapter's positions.
        ThemeData themeData = mThemeData.get(position);
        //already playing this one, don't restart
        if (mVideoPlayerView.isPlaying(themeData)) {
            return;
        }
        //reset first and detach from the old parent, otherwise adding it to another view fails with "has a parent"
        mVideoPlayerView.reset();
        ViewParent parent = mVideoPlayerView.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(mVideoPlayerView);
        }
        videoItemView.setMuteIcon();
        // For a non-video theme the player has already been reset and detached, so nothing plays.
        if (!themeData.isVideo()) {
            return;
        }
        ((ViewGroup) videoItemView.findViewById(R.id.view_video_item_video_parent)).addView(mVideoPlayerView);
        mVideoPlayerView.setLoadCompleteListener(()->dismissLoading());
        mVideoPlayerView.start(themeData,position);
        SensorDataUtil.trackClicked("\u9996\u9875-\u63a8\u8350", "\u64ad\u653e\u89c6\u9891", "");
    }

    private int getCurPosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    private ThemeData getCurThemeData() {
        return mThemeData.get(getCurPosition());
    }

    private VideoItemView getCurVideoItemView(){
        // Cast of the view at the current position.
        return (VideoItemView) mLayoutManager.findViewByPosition(getCurPosition());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme_detail;
    }


}
