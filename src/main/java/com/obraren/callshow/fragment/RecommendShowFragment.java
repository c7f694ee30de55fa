/*
 * Runs the home feed as full-screen pages of themes from the first classification, with one shared
 * video player moved between pages and actions on each page to set a theme as call show, wallpaper
 * or ringtone. Data flows from loadClassify through ThemeDataLoader into onDataReiceve, which
 * refills the list the adapter holds, and a settled scroll lands in onPageSelected. Each setting
 * action may first run an ad once per item, then requests permissions and performs the setting
 * call. Its result reaches onSetResult or onSetCallShowResult, which grant coins through
 * addSetSuccessCoin and optionally a doubled reward.
 */
package com.obraren.callshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.annimon.stream.Optional;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions2.Permission;
import com.test.rommatch.activity.AutoPermissionHelper;
import com.imusic.ringshow.accessibilitysuper.permissionfix.PermissionHelper;
import com.imusic.ringshow.utils.PermissionOperatingUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.ContactSelectActivity;
import com.obraren.callshow.adapter.ThemeDetailsAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.base.util.ToastUtils;
import com.obraren.callshow.base.view.LoadFailView;
import com.obraren.callshow.bean.AddCoinData;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.ThemeClassificationListData;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.dialog.ClearCallShowDialog;
import com.obraren.callshow.dialog.CommonCoinDialog;
import com.obraren.callshow.dialog.CommonSetSuccessDialog;
import com.obraren.callshow.dialog.DenyPermissionHintDialog;
import com.obraren.callshow.dialog.IsSetThemeDialog;
import com.obraren.callshow.dialog.PermissionStrongDialog;
import com.obraren.callshow.dialog.PermissionTipsDialog;
import com.obraren.callshow.imageloader.ImageLoaderSingleton;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.manager.IconBannerManager;
import com.obraren.callshow.manager.TaskManager;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.util.NotificationUtils;
import com.obraren.callshow.util.PermissionUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.util.SystemUtil;
import com.obraren.callshow.util.ThemeDataLoader;
import com.obraren.callshow.util.ThemeDataUtil;
import com.obraren.callshow.view.CallShowRefreshHeader;
import com.obraren.callshow.view.KSVideoTurnView;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.callshow.view.dialog.ShareThemeDialog;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.wallpapersdk.manager.DynamicWallpaperManager;
import com.obraren.wallpapersdk.service.VideoWallpaperService;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐：第一个分类的素材，整屏一条，和详情页一样设置来电秀（先看广告），设置成功领金币
 */
public class RecommendShowFragment extends BaseFragment {

    final String TAG = this.getClass().getName();
    private static final String PAGE_NAME = "首页";
    /**
     * Answered in onActivityResult: a successful auto-permission run goes on to setCallShow.
     */
    private static final int REQUEST_CODE_AUTO_PERMISSION = 1000;
    /**
     * Result of ContactSelectActivity; it is handled only while the select sheet is still open.
     */
    private static final int REQUEST_CODE_CONTACTS = 64;
    /**
     * Passed to DynamicWallpaperManager.setWallPaper along with the preview request.
     */
    private static final int REQUEST_CODE_SET_WALLPAPER = 1003;
    /**
     * Checked in onActivityResult, which retries setRing once write-settings permission is granted
     * or otherwise asks the user.
     */
    private static final int REQUEST_CODE_RING_PERMISSION = 1001;

    @BindView(R.id.activity_video_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_video_item_redpackage)
    ImageView mIvRedPackage;
    @BindView(R.id.loadFailView)
    LoadFailView mLoadFailView;
    @BindView(R.id.theme_list_smartrefreshlayout)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.tv_today_coin)
    TextView mTvTodayCoin;
    @BindView(R.id.turn_view)
    KSVideoTurnView mTurnView;
    @BindView(R.id.video_watch_guide)
    TextView mVideoWatchGuide;
    @BindView(R.id.iv_gift)
    ImageView mIvGift;
    @BindView(R.id.lottie_view)
    LottieAnimationView mLottieView;
    @BindView(R.id.iv_fly_coin1)
    ImageView mIvFlyCoin1;
    @BindView(R.id.iv_fly_coin2)
    ImageView mIvFlyCoin2;
    @BindView(R.id.iv_fly_coin3)
    ImageView mIvFlyCoin3;
    @BindView(R.id.iv_fly_coin4)
    ImageView mIvFlyCoin4;
    @BindView(R.id.iv_fly_coin5)
    ImageView mIvFlyCoin5;

    /**
     * A single player shared by all pages; onPageSelected moves it into the visible page, and the
     * lifecycle methods pause, resume and release it.
     */
    private VideoPlayerView mVideoPlayerView;
    LinearLayoutManager manager;
    ThemeDetailsAdapter themeDetailsAdapter;
    private ThemeDataLoader mThemeDataLoader;
    /**
     * The adapter is given this same list instance in initView, so it is only ever cleared and
     * refilled, never replaced.
     */
    private List<ThemeData> mThemeData = new ArrayList<>();
    /**
     * Set by pull-to-refresh so that the next data arrival re-selects the visible page and
     * restarts playback.
     */
    private boolean isRequestRefrsh;
    /**
     * The theme captured when setting starts; later scrolling does not change which theme
     * setCallShow and the success handler use.
     */
    private ThemeData settingData;
    /**
     * Non-null only while the select sheet exists; its buttons clear it again, so the next
     * showSelectDialog builds a fresh sheet.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * One worker serves the set-show, wallpaper and ring ads; each new load destroys the previous
     * worker first.
     */
    AdWorker mSetShowAdWorker;
    /**
     * Keyed by adapter position: the set-show ad was already shown for this item.
     */
    LongSparseArray<Boolean> mSetShowAdArray = new LongSparseArray<>();
    /**
     * The same per-position rule for the wallpaper ad, written by showSetAd only when that ad
     * closes.
     */
    private LongSparseArray<Boolean> mSetWallpaperAdArray = new LongSparseArray<>();
    private LongSparseArray<Boolean> mSetRingAdArray = new LongSparseArray<>();
    /**
     * Choices from the select sheet, kept so onActivityResult can call setCallShow with them; both
     * start true (theme ring, system-wide).
     */
    boolean mRing = true;
    boolean mSystem = true;
    /**
     * Contacts returned from the picker; setCallShow uses them only when the contact option was
     * chosen.
     */
    private ArrayList<ContactInfo> mSelectedContacts;
    /**
     * Reward from the last successful add-coin call; the double request reads its ids and point.
     */
    private AddCoinData.AddCoinInfo mAddCoinInfo;
    private long mTodayCoin;
    /**
     * Rotation index into the type "3" banners; it is taken modulo the list size, so it may keep
     * growing.
     */
    private int mCurrentFloatAdPosition;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend_show;
    }

    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        // View setup must come before the loads, since their callbacks use the refresh layout,
        // adapter and player built in initView.
        initView();
        getData();
        loadClassify();
        showFloatAd();
    }

    private void initView() {
        // The today-coin label is hidden when the store-check config is on, the same flag that
        // drops coin rewards in the result handlers.
        mTvTodayCoin.setVisibility(ConfigManager.isIsStoreCheckHide() ? View.GONE : View.VISIBLE);
        mSmartRefreshLayout.setRefreshHeader(new CallShowRefreshHeader(getContext()));
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setEnableLoadMore(false);
        // A refresh pauses playback first. Without a loader (the classification request failed or
        // has not answered yet) the classification is fetched again; otherwise the first page is
        // reloaded and the flag makes onDataReiceve restart playback.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mVideoPlayerView.pause();
            if (mThemeDataLoader == null) {
                loadClassify();
            } else {
                isRequestRefrsh = true;
                mThemeDataLoader.loadFistPageData();
            }
        });

        mVideoPlayerView = new VideoPlayerView(getActivity());
        manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // Snaps the vertical list so that one page fills the screen at a time.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        themeDetailsAdapter = new ThemeDetailsAdapter(mThemeData, getActivity(), 0);
        themeDetailsAdapter.setManager(manager);
        // Fired by the adapter for a page; the player is paused straight after if the tab is not
        // shown, so a hidden tab stays silent.
        themeDetailsAdapter.setOnPositionCoverListener((view, position) -> {
            onPageSelected(view, position);
            if (!getUserVisibleHint()) {
                mVideoPlayerView.pause();
            }
        });
        themeDetailsAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(view, position));
        mRecyclerView.setAdapter(themeDetailsAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a settled scroll picks the new page, so a fling through several pages
                // starts just one video.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoItemView itemView = getCurrentVideoItemView();
                    // An ad page plays nothing.
                    if (itemView == null) {
                        mVideoPlayerView.reset();
                        return;
                    }
                    onPageSelected(itemView, manager.findFirstVisibleItemPosition());
                    SensorDataUtil.trackClicked(PAGE_NAME, "滑动切换", "");
                }
            }
        });
    }

    private void onItemChildClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.view_video_item_like) {
            VideoItemView itemView = getCurrentVideoItemView();
            if (itemView != null) {
                itemView.clickLike();
            }
        } else if (id == R.id.view_video_item_share) {
            // getCurentData may be null when the list is empty; it is passed on as is.
            new ShareThemeDialog(getActivity(), getCurentData(), PAGE_NAME).showDialog();
        } else if (id == R.id.view_video_item_set_show) {
            setShow(position);
        } else if (id == R.id.view_video_item_hangup || id == R.id.view_video_item_answer) {
            // Tapping answer or hang-up asks first and sets the call show only after the user
            // agrees.
            IsSetThemeDialog.newInstance(getActivity(), () -> setShow(position))
                    .show(getActivity().getSupportFragmentManager(), "isSet");
        } else if (id == R.id.view_video_item_wallpaper || id == R.id.view_video_item_ring) {
            // Both wallpaper and ring need storage access; the ring runs its ad first, while the
            // wallpaper shows its ad later on the preview screen.
            PermissionUtil.requestGroupPermission("android.permission-group.STORAGE", getActivity(),
                    new PermissionUtil.PermissionCallback() {
                @Override
                public void onSuccess(String permission, String permissionName) {
                    if (id == R.id.view_video_item_wallpaper) {
                        setWallpaper();
                    } else {
                        showSetAd("230", "铃声设置中\n倒计时结束前请勿退出", mSetRingAdArray, () -> setRing());
                    }
                }
            });
        } else if (id == R.id.view_video_item_voice_switch) {
            VideoItemView itemView = getCurrentVideoItemView();
            if (itemView != null) {
                itemView.changeMute();
                itemView.setMuteIcon();
                // Mute is a static state read from VideoItemView, so the player takes it after the
                // page toggles it.
                mVideoPlayerView.setIsMute(VideoItemView.isMute());
            }
        }
    }

    private void setShow(int position) {
        ThemeData themeData = getCurentData();
        // Nothing happens on an empty list or when the visible theme is already the current one.
        if (themeData == null || themeData.isCurrentTheme()) {
            return;
        }
        // The ad runs once per item; later taps on the same item set at once.
        if (mSetShowAdArray.get(position, false)) {
            setCallShowData();
        } else {
            mSetShowAdArray.put(position, true);
            showSetShowAd();
        }
        SensorDataUtil.trackClicked(PAGE_NAME, "设为来电秀", "");
    }

    /**
     * The wallpaper and ring ads: once per item, the flag set when the ad closes; whether it
     * closes or fails, next runs.
     */
    private void showSetAd(String adId, String tips, LongSparseArray<Boolean> adArray, Runnable next) {
        // Captured now, so the flag written on close marks the item that was visible when the ad
        // began, even if the list scrolls meanwhile.
        final int position = manager.findFirstVisibleItemPosition();
        if (adArray.get(position, false)) {
            next.run();
            return;
        }
        // The old worker is destroyed before the shared field is reused.
        if (mSetShowAdWorker != null) {
            mSetShowAdWorker.destroy();
        }
        mSetShowAdWorker = new AdWorker(getActivity(), adId, new AdWorkerParams(), new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                // Shown as soon as it loads, with no further user step.
                mSetShowAdWorker.show();
            }

            @Override
            public void onAdFailed(String s) {
                // Failures never block setting: next still runs, but no flag is written, so the ad
                // is tried again on the next attempt.
                next.run();
            }

            @Override
            public void onAdShowed() {
                // The tips text asks the user to wait while the ad plays.
                ToastUtils.toast(tips);
            }

            @Override
            public void onAdShowFailed() {
                next.run();
            }

            @Override
            public void onAdClosed() {
                adArray.put(position, true);
                next.run();
            }
        });
        mSetShowAdWorker.load();
    }

    /**
     * Downloads the video and opens the wallpaper preview once; the ad runs on the preview and the
     * same preview is applied after it, so one set gives one result.
     */
    private void setWallpaper() {
        final ThemeData themeData = getCurentData();
        showLoading("设置中...");
        // The player's current duration is passed with the theme; the callback reports only
        // success or failure.
        ThemeDataUtil.downloadVideo(getActivity(), themeData, mVideoPlayerView.getDuration(), result -> {
            // The download may finish after the fragment is gone, in which case nothing is
            // touched.
            if (isDestroy()) {
                return;
            }
            if (!result) {
                onSetResult(false, "壁纸设置失败，请重试", 4, 102);
                return;
            }
            CallShowApplication.getApplication().setmCanShowStart(false);
            // Opens the wallpaper preview for the downloaded file; the callback receives the
            // preview activity, on which the ad then runs before applyWallpaper.
            DynamicWallpaperManager.setWallPaper(ThemeDataUtil.getDownloadVideoPath(themeData.getTitle()), true,
                    getActivity(), REQUEST_CODE_SET_WALLPAPER, activity -> showSetAd("566",
                            "壁纸设置中\n倒计时结束前请勿退出", mSetWallpaperAdArray, () -> applyWallpaper(activity)));
        });
    }

    private void applyWallpaper(Activity preview) {
        if (isDestroy()) {
            return;
        }
        // Applies the wallpaper, closes the preview with RESULT_OK, and judges success by whether
        // the wallpaper service is actually running.
        VideoWallpaperService.changeWallpaper(getActivity());
        preview.setResult(Activity.RESULT_OK);
        preview.finish();
        onSetResult(DynamicWallpaperManager.isWallpaperRunning(getActivity()), "壁纸设置失败，请重试", 4, 102);
    }

    /**
     * Needs the write-settings permission; a call show already set may be cleared first.
     */
    final void setRing() {
        if (isDestroy()) {
            return;
        }
        // Without write-settings permission the strong-permission dialog is shown and setting
        // stops here.
        if (!PermissionHelper.checkCanWritePermission(getActivity())) {
            PermissionStrongDialog.show(this, 6);
            return;
        }
        ThemeData current = ThemeDataUtil.getCurrentSettingTheme();
        if (current == null) {
            realSetRing();
            return;
        }
        // The ring is set whichever button is pressed, because realSetRing runs on dismiss; only
        // the positive button also removes the current call show.
        ClearCallShowDialog.show(getActivity(), new ClearCallShowDialog.DialogClickAction() {
            @Override
            public void onPositive() {
                ThemeDataUtil.remove(current);
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onDismiss() {
                realSetRing();
            }
        });
    }

    /**
     * Asks whether the permission was turned on by hand; "已经开启" retries setRing.
     */
    private void showCheckDialog(int permissionType) {
        // Reached from onActivityResult when write-settings permission is still not detected after
        // the user returns.
        new AlertDialog.Builder(getActivity())
                .setMessage("是否已开启【" + AutoPermissionHelper.getPermissionTips(permissionType) + "】权限？")
                .setPositiveButton("已经开启", (dialogInterface, i) -> {
                    // Records the user's answer for that permission type; the positive answer also
                    // retries setRing, which checks the permission again.
                    PermissionOperatingUtil.setPermissionState(permissionType, true);
                    setRing();
                })
                .setNegativeButton("未开启", (dialogInterface, i) -> PermissionOperatingUtil.setPermissionState(permissionType, false))
                .show();
    }

    private void realSetRing() {
        final ThemeData themeData = getCurentData();
        showLoading("设置中...");
        // Extracts the theme's audio to a file and sets it as the system ringtone; on success the
        // title is stored as the current ring name.
        ThemeDataUtil.downloadAudioFromVideo(getActivity(), themeData, path -> {
            if (isDestroy()) {
                return;
            }
            boolean success = SystemUtil.setSystemRingtone(getActivity(), path);
            if (success) {
                SpUtil.writeString("currentRingName", themeData.getTitle());
            }
            onSetResult(success, "铃声设置失败，请重试", 5, 103);
        });
    }

    /**
     * The wallpaper (reward type 4, task 102) and ring (type 5, task 103) results.
     */
    private void onSetResult(boolean success, String failTips, int setCoinType, int taskType) {
        // Loading is always dismissed first, whatever the result.
        dismissLoading();
        if (!success) {
            ToastUtils.showToast(failTips);
        } else if (ConfigManager.isIsStoreCheckHide()) {
            CommonSetSuccessDialog.show(getActivity(), PAGE_NAME, setCoinType);
        } else {
            addSetSuccessCoin(setCoinType, false);
            TaskManager.uploadTaskData(taskType, 0L, null);
        }
    }

    /**
     * The feed is the first classification's themes.
     */
    private void loadClassify() {
        // Requests classifications with type 3 and builds the loader for the first one; for
        // example, a list with ids "a" and "b" picks "a".
        RequestUtil.post("/callshow-account/api/app/material/materialclassifylist", ThemeClassificationListData.class,
                map -> map.put("type", 3),
                optional -> {
                    // The answer may come after the view is unbound, so a null refresh layout ends
                    // the callback.
                    if (isDestroy() || mSmartRefreshLayout == null) {
                        return;
                    }
                    String classifyId = optional.map(ThemeClassificationListData::getData)
                            .map(ThemeClassificationListData.Data::getList)
                            .filter(list -> !list.isEmpty())
                            .map(list -> list.get(0).getId())
                            .orElse(null);
                    // A failed request, an empty list or an empty id all end here with the fail
                    // view.
                    if (TextUtils.isEmpty(classifyId)) {
                        mSmartRefreshLayout.finishRefresh();
                        mLoadFailView.show();
                        return;
                    }
                    // The listener is registered under this fragment's tag and removed under the
                    // same tag in onDestroy.
                    mThemeDataLoader = ThemeDataLoader.getInstance(classifyId);
                    mThemeDataLoader.addListener(getIdentificationTag(), this::onDataReiceve);
                    mThemeDataLoader.loadFistPageData();
                });
    }

    private void onDataReiceve(Optional<ThemeListData> optional) {
        if (isDestroy() || mSmartRefreshLayout == null) {
            return;
        }
        mSmartRefreshLayout.finishRefresh();
        // A response reporting failure, or no response at all, shows the fail view; the refresh
        // spinner is stopped first in every case.
        if (optional.mapToBoolean(BaseModel::isFailure).orElse(false) || optional.isEmpty()) {
            mLoadFailView.show();
            return;
        }
        mLoadFailView.hide();
        // An empty loader list keeps the old items on screen.
        List<ThemeData> themeDatas = mThemeDataLoader.getThemeData();
        if (!themeDatas.isEmpty()) {
            // The adapter holds this same list, so it is refilled in place.
            mThemeData.clear();
            mThemeData.addAll(themeDatas);
            // Marks each theme by equality with the stored current theme, so the set button state
            // survives a reload.
            ThemeData current = ThemeDataUtil.getCurrentSettingTheme();
            for (ThemeData themeData : mThemeData) {
                themeData.setCurrentTheme(themeData.equals(current));
            }
            themeDetailsAdapter.notifyDataSetChanged();
        }
        if (isRequestRefrsh) {
            isRequestRefrsh = false;
            // Waits 600 ms before re-selecting the visible page and resuming; the null check
            // covers the view being torn down during that delay.
            mRecyclerView.postDelayed(() -> {
                if (mRecyclerView != null) {
                    onPageSelected(getCurrentVideoItemView(), manager.findFirstVisibleItemPosition());
                    onResume();
                }
            }, 600);
        }
    }

    private void onPageSelected(VideoItemView itemView, int position) {
        // Guards against a missing view, the -1 position of an empty layout and positions past the
        // list.
        if (itemView == null || position < 0 || position >= mThemeData.size()) {
            return;
        }
        itemView.setPlayerView(mVideoPlayerView);
        // Lets the loader check the position so it can load further pages.
        mThemeDataLoader.loadNextPageDataInLastPageWithCheck(position);
        itemView.setPreviewState(true);
        ThemeData themeData = mThemeData.get(position);
        // Selecting the page that is already playing leaves playback untouched.
        if (mVideoPlayerView.isPlaying(themeData)) {
            return;
        }
        // One player for the whole list: detached from the old page before it joins the new one.
        mVideoPlayerView.reset();
        ViewParent parent = mVideoPlayerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mVideoPlayerView);
        }
        itemView.setMuteIcon();
        // A non-video theme leaves the player detached, so that page shows no video.
        if (!themeData.isVideo()) {
            return;
        }
        ((ViewGroup) itemView.findViewById(R.id.view_video_item_video_parent)).addView(mVideoPlayerView);
        mVideoPlayerView.start(themeData, position);
        SensorDataUtil.trackClicked(PAGE_NAME, "播放视频", "");
    }

    final @Nullable
    VideoItemView getCurrentVideoItemView() {
        // findFirstVisibleItemPosition gives -1 on an empty list and findViewByPosition then
        // returns null; rows that are not VideoItemView also yield null.
        View view = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
        return view instanceof VideoItemView ? (VideoItemView) view : null;
    }

    @Nullable
    private ThemeData getCurentData() {
        // The first visible position is, after snapping, the page on screen.
        int position = manager.findFirstVisibleItemPosition();
        if (position < 0 || position >= mThemeData.size()) {
            return null;
        }
        return mThemeData.get(position);
    }

    private void getData() {
        // Re-read from ConfigManager each time, so the label follows what addTodayCoin wrote; for
        // 120 coins it reads 今日累计获得120金币 with the number in yellow.
        mTodayCoin = ConfigManager.getTodayCoin();
        if (mTvTodayCoin == null) {
            return;
        }
        mTvTodayCoin.setText(Html.fromHtml("今日累计获得" + "<font color=\"#FFD526\">" + mTodayCoin + "</font>金币"));
    }

    final void showSetShowAd() {
        // Clears any earlier worker so its listener cannot act on this request.
        if (mSetShowAdWorker != null) {
            mSetShowAdWorker.destroy();
            mSetShowAdWorker = null;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        // Position and title are looked up by the key "7"; an empty position means no ad is
        // configured.
        final String position = AdManager.getInstance().getAdPosition("7");
        final String adTitle = AdManager.getInstance().getAdTitle("7");
        if (!TextUtils.isEmpty(position)) {
            // The listener receives this fragment, the title and the position.
            mSetShowAdWorker = new AdWorker(getActivity(), position, params, new RecommendShowAdListener(this, adTitle, position));
            mSetShowAdWorker.load();
        } else {
            // With no ad, the adapter and the visible page get the set-show state right away and
            // setting proceeds.
            themeDetailsAdapter.updateSetShowAdArray(mSetShowAdArray);
            VideoItemView videoItemView = getCurrentVideoItemView();
            if (videoItemView != null) {
                videoItemView.refreshListView();
                videoItemView.resetSetShowBtnText(true);
            }
            setCallShowData();
        }
    }

    /**
     * Reports one use of the item on screen, then asks for permissions: all granted opens the
     * select sheet, otherwise the auto-request screen runs and answers in onActivityResult.
     */
    final void setCallShowData() {
        if (isDestroy()) {
            return;
        }
        settingData = getCurentData();
        if (settingData == null) {
            return;
        }
        final String templateId = settingData.getId();
        // Reports one use of the theme (actionType 2); the response is ignored and does not hold
        // up the permission request.
        RequestUtil.post("/callshow-account/api/app/material/addlikeorusecount", AddLikeOrUseCountData.class, map -> {
            map.put("templateId", templateId);
            map.put("actionType", 2);
        }, result -> {
        });
        PermissionUtil.requestAllPermission(getActivity(),
                new PermissionUtil.RequestCallback() {
            @Override
            public void onGranted() {
                // Granted runtime permissions are not enough: the com.test.rommatch PermissionUtil
                // check covers the rest, and when any is missing the auto-request screen runs with
                // REQUEST_CODE_AUTO_PERMISSION.
                if (!com.test.rommatch.util.PermissionUtil.isAllPermissionAllow()) {
                    AutoPermissionHelper.getInstance().startAutoRequest(RecommendShowFragment.this, REQUEST_CODE_AUTO_PERMISSION, false, true);
                } else {
                    showSelectDialog();
                }
            }

            @Override
            public void onDenied() {
                // Denied without "never ask" asks again at once; with it, a hint dialog is shown
                // and setting restarts from its callback.
                if (PermissionUtil.getNeverAskPermissionList(getActivity()).isEmpty()) {
                    setCallShowData();
                } else {
                    DenyPermissionHintDialog.show(getActivity(), () -> setCallShowData());
                }
            }
        });
    }

    private void showSelectDialog() {
        SensorDataUtil.trackDialog(PAGE_NAME, 13);
        // Built once and reused while it exists; cancelling by back or outside touch is turned
        // off, so the sheet ends only through its buttons.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_set_theme_select, null);
            RadioGroup radioGroupType = view.findViewById(R.id.radio_group_type);
            RadioGroup radioGroupRing = view.findViewById(R.id.radio_group_ring);
            RadioButton radioButton = view.findViewById(R.id.radio_type_default);
            radioGroupType.setOnCheckedChangeListener((group, checkedId) -> {
                // Choosing contacts needs the contacts permission; denial switches back to the
                // default option.
                if (checkedId == R.id.radio_type_contact) {
                    PermissionUtil.requestGroupPermission("android.permission-group.CONTACTS", getActivity(),
                            new PermissionUtil.RequestCallback() {
                                @Override
                                public void onGranted() {
                                    startActivityForResult(new Intent(getActivity(), ContactSelectActivity.class)
                                            .putExtra(ContactSelectActivity.EXTRA_MULTI, true), REQUEST_CODE_CONTACTS);
                                }

                                @Override
                                public void onDenied() {
                                    radioButton.setChecked(true);
                                }
                            });
                }
            });
            View.OnClickListener dialogClickListener = v -> {
                // Sure requests all permissions again and reads both radio groups only once they
                // are granted; ring is true for the theme-ring option and system for the default
                // option.
                if (v.getId() == R.id.btn_sure) {
                    PermissionUtil.requestAllPermission(getActivity(), PAGE_NAME,
                            new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted(Permission permission) {
                            mRing = radioGroupRing.getCheckedRadioButtonId() == R.id.radio_ring_theme;
                            mSystem = radioGroupType.getCheckedRadioButtonId() == R.id.radio_type_default;
                            setCallShow(mRing);
                        }
                    });
                }
                // The sheet closes on either button and the field is cleared even if the fragment
                // is destroyed, so a stale sheet is never reused.
                if (!isDestroy()) {
                    bottomSheetDialog.dismiss();
                }
                bottomSheetDialog = null;
            };
            view.findViewById(R.id.btn_close).setOnClickListener(dialogClickListener);
            view.findViewById(R.id.btn_sure).setOnClickListener(dialogClickListener);
            bottomSheetDialog.setContentView(view);
        }
        if (!isDestroy()) {
            bottomSheetDialog.show();
        }
    }

    /**
     * ring chooses the theme's own sound. Contacts mode needs the contact option and at least one
     * picked contact; otherwise the theme is set system-wide.
     */
    final void setCallShow(boolean ring) {
        if (isDestroy() || settingData == null) {
            return;
        }
        showLoading("正在设置主题");
        // For example, if the contact option was chosen but the picker returned nobody, the theme
        // is set system-wide.
        if (!mSystem && mSelectedContacts != null && !mSelectedContacts.isEmpty()) {
            ThemeDataUtil.setContactTheme(getActivity(), settingData, ring, mSelectedContacts, success -> {
                // A result arriving after destruction is dropped.
                if (!isDestroy()) {
                    onSetCallShowResult(success, false);
                }
            });
        } else {
            ThemeDataUtil.setCurrentSettingTheme(getActivity(), settingData, ring, success -> {
                if (!isDestroy()) {
                    onSetCallShowResult(success, true);
                }
            });
        }
    }

    private void onSetCallShowResult(boolean success, boolean system) {
        dismissLoading();
        if (!success) {
            ToastUtils.showToast("主题设置失败，请重试");
            return;
        }
        if (ConfigManager.isIsStoreCheckHide()) {
            CommonSetSuccessDialog.show(getActivity(), PAGE_NAME, 3);
        } else {
            // The first-set flag is read here, before it is cleared at the end of this method;
            // clearing it first would lose the first-set reward and task.
            addSetSuccessCoin(3, ConfigManager.isIsFirstSetCoin() && SpUtil.isFirstSetCallshow());
            if (SpUtil.isFirstSetCallshow()) {
                // Task 1 is reported only on the first set; task 101 on every set.
                TaskManager.uploadTaskData(1, 0L, null);
            }
            TaskManager.uploadTaskData(101, 0L, null);
        }
        NotificationUtils.updateKeepAliveNotify(true, 0);
        // Set system-wide, the theme on screen is the one current theme of the list.
        if (system) {
            for (ThemeData themeData : mThemeData) {
                // settingData was taken from mThemeData, so identity marks exactly that item; a
                // contact-only set leaves the flags alone.
                themeData.setCurrentTheme(themeData == settingData);
            }
        }
        VideoItemView videoItemView = getCurrentVideoItemView();
        if (videoItemView != null) {
            videoItemView.refreshListView();
            videoItemView.resetSetShowBtnText(true);
        }
        SpUtil.writeBoolean("isFirstSetShow", false);
        SpUtil.setIsFirstSetCallshow(false);
    }

    /**
     * The reward is kept in mAddCoinInfo for the double request. isFirstSetShow is the first set
     * with coins: its dialog leads to the short-video tab instead of the double ad.
     */
    private void addSetSuccessCoin(final int setCoinType, final boolean isFirstSetShow) {
        // Sends the reward type and nextType 1.
        RequestUtil.post("/callshow-account/api/video/point/v2/add", AddCoinData.class, map -> {
            map.put("type", setCoinType);
            map.put("nextType", 1);
        }, result -> {
            if (isDestroy() || mTvTodayCoin == null) {
                return;
            }
            // A missing or empty reply gives null: a toast is shown and the success dialog stands
            // in for the coin dialog.
            mAddCoinInfo = result.map(AddCoinData::getData).orElse(null);
            long point = 0;
            if (mAddCoinInfo != null) {
                // The first-set-coin config flag is cleared only once a reward arrives.
                ConfigManager.setIsFirstSetCoin(false);
                point = mAddCoinInfo.getPoint();
                addTodayCoin(point);
            } else {
                ToastUtils.showToast("金币奖励失败，请稍后重试！", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
            // For example, point 50 raises today's total by 50 and the coin dialog shows 50; a
            // zero point shows the success dialog instead.
            if (point > 0) {
                CommonCoinDialog.show(getActivity(), PAGE_NAME, setCoinType, point, false, isFirstSetShow,
                        new RecommendShowActionListener(this, isFirstSetShow, setCoinType));
            } else {
                CommonSetSuccessDialog.show(getActivity(), PAGE_NAME, setCoinType);
            }
        });
    }

    final void showDoubleAd(final int setCoinType) {
        final int adPosiId;
        final String position;
        // Type 3 (call show) and type 4 (wallpaper) each have their own ad pair; every other type,
        // such as 5 for the ring, uses the last pair.
        if (setCoinType == 3) {
            adPosiId = 46;
            position = "715";
        } else if (setCoinType == 4) {
            adPosiId = 47;
            position = "716";
        } else {
            adPosiId = 48;
            position = "717";
        }
        AdManager.getInstance().showSpashAd(position, adPosiId, getActivity(), result -> {
            // Only a true result requests the doubled coins.
            if (result) {
                addSucessDoubleCoin(setCoinType);
            }
        });
    }

    private void addSucessDoubleCoin(final int setCoinType) {
        // Needs the reward kept by addSetSuccessCoin; without it nothing is requested.
        if (mAddCoinInfo == null) {
            return;
        }
        RequestUtil.post("/callshow-account/api/video/point/double", BaseModel.class, map -> {
            map.put("coinDetailId", mAddCoinInfo.getCoinDetailId());
            map.put("coinDetailType", mAddCoinInfo.getCoinDetailType());
            map.put("doubleBusinessType", mAddCoinInfo.getDoubleBusinessType());
        }, result -> {
            if (isDestroy() || mTvTodayCoin == null) {
                return;
            }
            // An empty reply counts as failure, so only an explicit non-failure grants the double.
            if (!result.map(BaseModel::isFailure).orElse(true)) {
                ToastUtils.showToast("奖励已翻倍", Toast.LENGTH_LONG, Gravity.BOTTOM);
                addTodayCoin(mAddCoinInfo.getPoint());
                // The double pays the same amount again, so the dialog shows twice the reward.
                CommonCoinDialog.show(getActivity(), PAGE_NAME, setCoinType, mAddCoinInfo.getPoint() * 2, true, false, null);
            }
        });
    }

    private void addTodayCoin(long point) {
        // Updates the in-memory total, today's add count and amount, then ConfigManager, and
        // redraws the label; for point 50 on a total of 120 the label shows 170 and the count
        // rises by one.
        mTodayCoin += point;
        SpUtil.setTodayCallshowAddCoinCount(SpUtil.getTodayCallshowAddCoinCount() + 1);
        SpUtil.setTodayCallshowAddCoinAmount(SpUtil.getTodayCallshowAddCoinAmount() + (int) point);
        ConfigManager.setTodayCoin(mTodayCoin);
        getData();
    }

    @OnClick({R.id.view_video_item_redpackage})
    public void onRedPackageClick(View view) {
        BannerData.BannerInfo bannerInfo = getCurrentFloatAdInfo();
        if (bannerInfo != null) {
            JumpUtil.protocolJump(getActivity(), bannerInfo.getRedirectDtoString(), null);
            // After a jump, the next banner in rotation is shown.
            mCurrentFloatAdPosition++;
            showFloatAd();
            SensorDataUtil.trackCSAppExposureClick(bannerInfo.getTitle(), bannerInfo.getRedirectType(), 0, bannerInfo.getRedirectDto().getRedirectId(), 4, "");
        }
        SensorDataUtil.trackClicked(PAGE_NAME, "拆红包", "");
    }

    private BannerData.BannerInfo getCurrentFloatAdInfo() {
        List<BannerData.BannerInfo> bannerData = IconBannerManager.getInstance().getBannerByType("3");
        // Wraps with modulo: with 3 banners and index 4 the banner at index 1 is used; no banners
        // gives null.
        return bannerData != null && !bannerData.isEmpty() ? bannerData.get(mCurrentFloatAdPosition % bannerData.size()) : null;
    }

    private void showFloatAd() {
        BannerData.BannerInfo bannerInfo = getCurrentFloatAdInfo();
        // INVISIBLE keeps the icon's space when there is no banner.
        mIvRedPackage.setVisibility(bannerInfo == null ? View.INVISIBLE : View.VISIBLE);
        // The image and exposure tracking need at least one picture URL.
        if (bannerInfo != null && bannerInfo.getPicUrlList() != null && !bannerInfo.getPicUrlList().isEmpty()) {
            ImageLoaderSingleton.getInstance().getImageLoader().loadImage(mIvRedPackage, bannerInfo.getPicUrlList().get(0), getActivity());
            SensorDataUtil.trackCSAppExposure(bannerInfo.getTitle(), bannerInfo.getRedirectType(), 0, bannerInfo.getRedirectDto().getRedirectId(), 4, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every result, whatever its request code.
        AutoPermissionHelper.foreStopBack(true);
        // The auto-permission result counts only with RESULT_OK and data; if some permission is
        // still off, a tips dialog is shown and setting continues from its callback.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_AUTO_PERMISSION && data != null) {
            if (com.test.rommatch.util.PermissionUtil.isAllPermissionAllow()) {
                setCallShow(mRing);
            } else {
                PermissionTipsDialog.show(getActivity(), () -> setCallShow(mRing));
            }
        } else if (requestCode == REQUEST_CODE_RING_PERMISSION) {
            // Rechecks write-settings permission; if it is still off, the user is asked whether it
            // was turned on by hand.
            if (PermissionHelper.checkCanWritePermission(getActivity())) {
                setRing();
            } else {
                showCheckDialog(com.test.rommatch.util.PermissionUtil.TYPE_WRITE_SETTINGS);
            }
        } else if (requestCode == REQUEST_CODE_CONTACTS && bottomSheetDialog != null) {
            // No contact picked falls back to the default, system-wide option.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker's list replaces the previous one only on success.
                mSelectedContacts = data.getParcelableArrayListExtra("contacts");
            }
            if (mSelectedContacts == null || mSelectedContacts.isEmpty() || resultCode != Activity.RESULT_OK) {
                RadioButton radioButton = bottomSheetDialog.findViewById(R.id.radio_type_default);
                radioButton.setChecked(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only while this tab is shown; onPause always pauses.
        if (getUserVisibleHint() && mVideoPlayerView != null) {
            mVideoPlayerView.onResume();
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is null before initView has run, and lifecycle or visibility calls may arrive
        // earlier.
        if (mVideoPlayerView != null) {
            mVideoPlayerView.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes drive the same resume and pause logic as the lifecycle.
        if (isVisibleToUser) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoPlayerView != null) {
            // Releases the shared player, removes the listener added in loadClassify and destroys
            // any pending ad worker.
            mVideoPlayerView.release();
        }
        if (mThemeDataLoader != null) {
            mThemeDataLoader.removeListener(getIdentificationTag());
        }
        if (mSetShowAdWorker != null) {
            mSetShowAdWorker.destroy();
            mSetShowAdWorker = null;
        }
    }
}
