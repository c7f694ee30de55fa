/*
 * Shows call-show themes as a vertical list that snaps one page at a time, and the first visible
 * item plays its video through one shared VideoPlayerView that moves between item views. Watching,
 * setting a theme and watching ads all earn coins. The launch extras pick where the list comes
 * from: a single theme fetched by template id, the loader's cached list, or a classified list
 * loaded page by page. Details-ad entries sit inside the list, so a caller's list index and an
 * adapter position can differ. Child clicks on the current item lead to like, share, wallpaper,
 * ring or call-show setting, each passing through runtime permissions, an ad offered at most once
 * per position, and a ThemeDataUtil call whose success posts a coin request and a dialog. Watch
 * time is added to mSingleTime against a per-turn duration, and a full turn calls addCoin, which
 * advances mTurnCount and, after the last turn, starts the gift animation that leads to the
 * double-coin ad.
 */
package com.obraren.callshow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.annimon.stream.Optional;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.imusic.ringshow.accessibilitysuper.permissionfix.PermissionHelper;
import com.imusic.ringshow.utils.PermissionOperatingUtil;
import com.orhanobut.logger.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tbruyelle.rxpermissions2.Permission;
import com.test.rommatch.activity.AutoPermissionHelper;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.ThemeDetailsAdapter;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.DisplayUtil;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.base.util.ToastUtils;
import com.obraren.callshow.base.util.status.StatusBarUtil;
import com.obraren.callshow.bean.AddCoinData;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.ThemeDetailData;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.dialog.ClearCallShowDialog;
import com.obraren.callshow.dialog.CommonCoinDialog;
import com.obraren.callshow.dialog.CommonSetSuccessDialog;
import com.obraren.callshow.dialog.DenyPermissionHintDialog;
import com.obraren.callshow.dialog.IsSetThemeDialog;
import com.obraren.callshow.dialog.KSVideoDoubleCoinDialog;
import com.obraren.callshow.dialog.PermissionStrongDialog;
import com.obraren.callshow.dialog.PermissionTipsDialog;
import com.obraren.callshow.dialog.SuccessfulSetupDialog;
import com.obraren.callshow.imageloader.ImageLoaderSingleton;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.manager.IconBannerManager;
import com.obraren.callshow.manager.TaskManager;
import com.obraren.callshow.newcomerguidance.ScrollPageGuidelines;
import com.obraren.callshow.newcomerguidance.SelectContactGuidelines;
import com.obraren.callshow.newcomerguidance.ThemeDetailsGuidelines;
import com.obraren.callshow.util.AdUtils;
import com.obraren.callshow.util.CountDownHelper;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.NotificationUtils;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.util.SystemUtil;
import com.obraren.callshow.util.ThemeDataLoader;
import com.obraren.callshow.util.ThemeDataUtil;
import com.obraren.callshow.view.KSVideoTurnView;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;
import com.obraren.callshow.view.dialog.ShareThemeDialog;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.event.BaseEvent;
import com.obraren.sceneadsdk.event.MessageEvent;
import com.obraren.wallpapersdk.manager.DynamicWallpaperManager;
import com.obraren.wallpapersdk.service.VideoWallpaperService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeDetailsActivity extends BaseActivity {

    final String TAG = this.getClass().getName();

    @BindView(R.id.activity_video_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.lottie_view)
    LottieAnimationView mLottieView;
    @BindView(R.id.iv_gift)
    ImageView mIvGift;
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
    @BindView(R.id.tv_today_coin)
    TextView mTvTodayCoin;
    @BindView(R.id.turn_view)
    KSVideoTurnView mTurnView;
    @BindView(R.id.video_watch_guide)
    TextView mVideoWatchGuide;
    /**
     * Single player shared by all pages; onPageSelected detaches it from the old item and adds it
     * to the new one, and onDestroy releases it.
     */
    private VideoPlayerView mVideoPlayerView;
    LinearLayoutManager manager;
    ThemeDetailsAdapter themeDetailsAdapter;
    /**
     * Bundle key under which onSaveInstanceState stores settingPosition.
     */
    private static final String KEY_POSITION = "SaveInstanceState";
    /**
     * Every start overload launches with this code, so the caller can recognise this screen's
     * result in its own onActivityResult.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Code for AutoPermissionHelper's automatic permission flow; an OK result with data brings
     * setting back to setCallShow in onActivityResult.
     */
    private static final int REQUEST_CODE_AUTO_PERMISSION = 1000;
    /**
     * When a result comes back with this code, write-settings permission is checked again before
     * retrying setRing; if it is still missing, showCheckDialog asks the user.
     */
    public static final int REQUEST_CODE_RING_PERMISSION = 1002;
    /**
     * Passed to DynamicWallpaperManager.setWallPaper; on return, success is judged by whether the
     * live wallpaper is running, not by the result code.
     */
    private static final int REQUEST_CODE_SET_WALLPAPER = 1001;
    /**
     * Loader chosen by the launch type. Its listener feeds onDataReiceve, and onPageSelected asks
     * it for the next page as the user nears the end.
     */
    private ThemeDataLoader mThemeDataLoader;
    /**
     * Backing list handed to the adapter, including details-ad entries, so adapter positions index
     * straight into it. The push path replaces it with a one-element list, while onDataReiceve
     * refills it in place.
     */
    private List<ThemeData> mThemeData = new ArrayList<>();
    /**
     * Adapter position that was visible when the permission tips dialog was opened; only written
     * into the saved state.
     */
    private int settingPosition = -1;
    /**
     * Theme being applied, captured in setCallShowData. The later asynchronous setCallShow and
     * setCallShowDataSuccess act on this object rather than on whatever is visible when they run.
     */
    private ThemeData settingData;
    /**
     * Built lazily by showSelectDialog and set back to null on close or confirm, so the next
     * showing rebuilds it with the current guide flags.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View.OnClickListener dialogClickListener;

    /**
     * Launch payload from extra data1. Its type selects the loader, and its page name is reported
     * as the template source in analytics events.
     */
    private VideoActivityData mVideoActivityData;

    /**
     * Loader key taken from the payload. Two values get special handling: the
     * current-setting-theme key sets isCurrentTheme, and the push-click key makes handleIntent
     * fetch one theme by id.
     */
    private String type;
    /**
     * True when the screen was opened to show the theme already in use. The set-show button then
     * reads as change and jumps to the home tab instead of applying again.
     */
    boolean isCurrentTheme;
    private CountDownHelper mCountDownHelper;
    /**
     * Whether the first-visit guide is still due; onResume schedules it once and then clears this
     * flag.
     */
    private boolean isShowGuiline = false;

    private AdWorker mAdWorker;
    /**
     * Adapter position to open at. In the classified path it holds the caller's raw list index
     * until the first page arrives and toAdapterPosition converts it.
     */
    private int mFirstPosition;
    private int mLastPosition;
    /**
     * Set only by the back ad's load callback; onBackPressed shows the ad only when this is true.
     */
    private boolean mIsBackAdPrepared = false;
    private AdWorker mBackAdWorker;
    /**
     * Read once in init with a default of true. While true, onBackPressed never shows the back ad,
     * and back() writes false so later visits can show it.
     */
    private boolean mIsFirstBackDetail = false;
    AdWorker mSetShowAdWorker;
    /**
     * Starts true on the visit that shows the first-visit guide and lets the first call-show
     * setting skip the ad; setCallShowData clears it on first use.
     */
    boolean mIsFirstSetShow = false;
    /**
     * Gates the float ad refresh in onResume together with a non-preview current item.
     */
    private boolean mIsSignInfoLoadSuccess = false;
    /**
     * Flags keyed by adapter position meaning the call-show ad was already offered there, so a
     * later tap on that item goes straight to setCallShowData.
     */
    LongSparseArray<Boolean> mSetShowAdArray = new LongSparseArray<>();
    /**
     * Per-position flag for the wallpaper ad. setWallpaper sets it before showing the ad, so the
     * pass after the ad goes directly to applyWallpaper.
     */
    LongSparseArray<Boolean> mSetWallpaperAdArray = new LongSparseArray<>();
    /**
     * Per-position flag for the ring ad, set only when the ring ad is closed; a flagged position
     * calls setRing without an ad.
     */
    LongSparseArray<Boolean> mSetRingAdArray = new LongSparseArray<>();
    /**
     * Ring flag handed to ThemeDataUtil by the no-argument setCallShow and by the automatic
     * permission result path.
     */
    boolean mRing = true;
    /**
     * When false and contacts were picked, setCallShow applies the theme to those contacts instead
     * of as the global theme.
     */
    boolean mSystem = true;
    /**
     * Mirrors the resumed state so that event 20 is ignored while the screen is in the background.
     */
    private boolean mIsResume = false;
    /**
     * Computed in init so the wallpaper and ring guide waits whenever the first-visit guide is
     * shown on this visit.
     */
    private boolean mCanShowWallpaperRingGuide = false;
    /**
     * Built once on first use and restarted each cycle; its end listener resets the gift image and
     * starts the Lottie burst.
     */
    private AnimatorSet mGiftAnimator;
    /**
     * True while a turn-reward or double-reward request is in flight. onRenderingStart returns
     * early meanwhile, so one full turn does not post a second addCoin.
     */
    private boolean bAdding = false;
    private PointF mStartPoint = new PointF();//金币开始位置
    private PointF mEndPoint = new PointF();//金币结束位置
    private PointF mControlPoint = new PointF();//贝塞尔曲线的控制点
    private ContactInfo mContactInfo;
    /**
     * Coin flight animators of the current burst, cancelled and cleared before a new burst starts
     * and in onDestroy.
     */
    private List<ValueAnimator> mCoinFlyAnims = new ArrayList<>();
    @BindView(R.id.view_video_item_redpackage)
    ImageView mIvRedPackage;
    /**
     * Today-total roll-up animator; any previous one is cancelled without callbacks before a new
     * one starts.
     */
    private ValueAnimator mAddCoinAnim;
    /**
     * Last reward returned by a coin request. The double requests send its detail id, detail type
     * and business type, and credit its point value once more.
     */
    private AddCoinData.AddCoinInfo mAddCoinInfo;
    /**
     * Ad worker for the turn double-coin ad; replaced on each load and destroyed in onDestroy.
     */
    private AdWorker mDoubleAdWorker;
    /**
     * Turns completed in the current cycle, restored from ConfigManager on resume and reset to 0
     * by addExtraCoin once TOTAL_TURN turns are done.
     */
    private int mTurnCount;
    /**
     * Milliseconds of watch time banked toward the current turn; set back to 0 only when a turn
     * reward succeeds.
     */
    private long mSingleTime;
    /**
     * Today's coin total shown in mTvTodayCoin, kept in step with ConfigManager after every
     * credited reward.
     */
    private long mTodayCoin;
    /**
     * Rotating index into the float banner list, used modulo its size and advanced on each red
     * package click.
     */
    private int mCurrentFloatAdPosition;
    /**
     * Contacts returned from ContactSelectActivity under request code 64; a non-empty list with
     * mSystem false makes setCallShow use the per-contact path.
     */
    private ArrayList<ContactInfo> mSelectedContacts;

    /**
     * 跳转到详情页
     */
    public static void start(Fragment fragment, VideoActivityData activityData, int position) {
        // Returns without starting anything when the host or payload is null. Extras data1
        // (payload), data2 (list index counting only non-ad themes) and the optional contact are
        // read back in handleIntent.
        if (fragment == null || activityData == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), ThemeDetailsActivity.class);
        intent.putExtra("data1", activityData);
        intent.putExtra("data2", position);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Same as the overload above, but also passes a contact that handleIntent stores in
     * mContactInfo.
     */
    public static void start(Fragment fragment, VideoActivityData activityData, int position, ContactInfo contactInfo) {
        if (fragment == null || activityData == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), ThemeDetailsActivity.class);
        intent.putExtra("data1", activityData);
        intent.putExtra("data2", position);
        intent.putExtra("contact", contactInfo);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 跳转到详情页
     */
    public static void start(Activity activity, VideoActivityData activityData, int position) {
        if (activity == null || activityData == null) {
            return;
        }
        Intent intent = new Intent(activity, ThemeDetailsActivity.class);
        intent.putExtra("data1", activityData);
        intent.putExtra("data2", position);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Activity-hosted variant that also carries a contact extra.
     */
    public static void start(Activity activity, VideoActivityData activityData, int position, ContactInfo info) {
        if (activity == null || activityData == null) {
            return;
        }
        Intent intent = new Intent(activity, ThemeDetailsActivity.class);
        intent.putExtra("data1", activityData);
        intent.putExtra("data2", position);
        intent.putExtra("contact", info);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Sends a template id in data3 and no data2. handleIntent reads data3 only when the payload
     * type is the push-click key, and the list index then defaults to 0.
     */
    public static void start(Activity activity, VideoActivityData activityData, String templateId) {
        if (activity == null || activityData == null) {
            return;
        }
        Intent intent = new Intent(activity, ThemeDetailsActivity.class);
        intent.putExtra("data1", activityData);
        intent.putExtra("data3", templateId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Registers for the MessageEvent and BaseEvent handlers below; onDestroy unregisters after
     * super.onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }


    @Override
    public void init(Bundle saveInfo) {
        StatusBarUtil.setTranslate(this, false);
        // Defaults to true, so the first visit ever never shows the back ad.
        mIsFirstBackDetail = SpUtil.readBoolean("isFirstBackThemeDetail", true);
        VideoItemView.setIsMute(false);//进入视频详情页默认是非静音状态
        isShowGuiline = ThemeDetailsGuidelines.canShow();
        mIsFirstSetShow = isShowGuiline;//首次进入第一个视频，首次设置
        mCanShowWallpaperRingGuide = SpUtil.isCanShowWallpaperRingGuide() && !isShowGuiline;//首次设置显示了首次设置的引导，后面的引导就在之后显示
        // initView and getData set up the turn view and today's total before any theme data is
        // chosen.
        initView();
        getData();
        // Fills mThemeData and mFirstPosition before the adapter is built below. The push and
        // classified paths complete later in callbacks that refresh the adapter.
        handleIntent();
        // Created after handleIntent, so the asynchronous data callbacks reach only the adapter,
        // never the player.
        mVideoPlayerView = new VideoPlayerView(this);
        //视频状态回调
        mVideoPlayerView.addOnVideoStateListener(new VideoPlayerView.OnVideoStateListener() {
            // Each render start of the visible video counts toward the coin turn: it banks what
            // the turn view has already animated, then animates the part of this video that still
            // fits in the turn.
            @Override
            public void onRenderingStart(int currentPosition) {
                // In store-check hide mode the turn UI is hidden and no watch time is counted.
                if (ConfigManager.isIsStoreCheckHide()) {
                    return;
                }
                // Renders reported for a position other than the visible one are ignored.
                if (getCurrentPosition() == currentPosition) {
                    if (bAdding){
                        return;
                    }
                    //每个视频最多按8秒计入本轮进度
                    mSingleTime += mTurnView.getCurrentPlayTime();
                    // The player duration is what this video can still add; the turn view's
                    // animation is where that time is really banked.
                    long duration = mVideoPlayerView.getDuration();
                    long turnDuration = ConfigManager.getTurnDuration(mTurnCount);

                    if (mSingleTime >= turnDuration) {//已经超过最大值，直接增加，然后重置，进行下一轮
                        addCoin();
                    } else {
                        // Example: if VIDEO_MAX_LENGTH were 8000 with a 10000 ms turn, 7000 ms
                        // banked and a 15000 ms video, duration clamps to 8000, then to 10000 −
                        // 7000 = 3000, and the bar animates to 10000/10000 over 3000 ms.
                        duration = duration >= ConfigManager.VIDEO_MAX_LENGTH ? ConfigManager.VIDEO_MAX_LENGTH : duration;
                        duration = mSingleTime + duration >= turnDuration ? turnDuration - mSingleTime : duration;
                        // When that animation ends, the listener set in initView adds its duration
                        // to mSingleTime and calls addCoin once the turn is full.
                        mTurnView.setProgress((float) (mSingleTime + duration) / turnDuration, duration, mTurnCount);
                    }
                }

            }

            @Override
            public void onUserResume() {

            }

            @Override
            public void onUserPause() {

            }

            @Override
            public void onBufferingStart(int currentPosition) {

            }

            @Override
            public void onBufferingEnd(int currentPosition) {

            }
        });
        // A vertical LinearLayoutManager with a PagerSnapHelper makes each item fill one page, so
        // the first visible item is the page on screen.
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The adapter gets mFirstPosition for its opening item and reports items it binds through
        // onPageSelected.
        themeDetailsAdapter = new ThemeDetailsAdapter(mThemeData, this, mFirstPosition);
        themeDetailsAdapter.setOnPositionCoverListener(this::onPageSelected);
        themeDetailsAdapter.setManager(manager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Only a settled scroll chooses the new page; dragging and flinging are
                    // ignored.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //当前为广告时不播放视频
                        if (isCurrentAd()) {
                            // On an ad page playback stops and the player is not moved into the ad
                            // view.
                            mVideoPlayerView.reset();
                            return;
                        }
                        int position = manager.findFirstVisibleItemPosition();
                        // The cast relies on ad pages having returned above; any other item is a
                        // VideoItemView.
                        VideoItemView itemView = (VideoItemView) manager.findViewByPosition(position);
                        onPageSelected(itemView, position);
                        SensorDataUtil.trackClicked("视频详情页", "滑动切换", "");
                        break;
                    default:
                        break;
                }
            }
        });
        // Requested before the adapter is attached, so the first layout opens at mFirstPosition.
        mRecyclerView.scrollToPosition(mFirstPosition);
        mRecyclerView.setAdapter(themeDetailsAdapter);
        // Clicks carry the clicked item's adapter position. The like, share, wallpaper and setting
        // branches still look up the first visible item.
        themeDetailsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.view_video_item_like) {
                VideoItemView itemView = getCurrentVideoItemView();
                if (itemView == null) {
                    return;
                }
                itemView.clickLike();
                // The reported index is the adapter position, which counts ad entries.
                SensorDataUtil.trackCSAppTemplateLike(mThemeData.get(position), position, "详情页");
            } else if (id == R.id.view_video_item_share) {
                new ShareThemeDialog(ThemeDetailsActivity.this, getCurentData(), "详情页").showDialog();
                SensorDataUtil.trackDialog("详情页", 25);
            } else if (id == R.id.view_video_item_wallpaper || id == R.id.wallpaper_guide) {//设置壁纸
                SensorDataUtil.trackClicked("视频详情页", "壁纸", "");
                // Tapping wallpaper retires its guide for good, both in the static item flag and
                // in preferences, and redraws the current item.
                VideoItemView.setNeedWallpaperGuide(false);
                VideoItemView videoItemView = getCurrentVideoItemView();
                if (videoItemView != null) {
                    videoItemView.refreshView();
                }
                SpUtil.setNeedShowWallpaperGuide(false);
                // Storage access is needed to download the video before it can become the
                // wallpaper.
                com.obraren.callshow.util.PermissionUtil.requestGroupPermission("android.permission-group.STORAGE",
                        ThemeDetailsActivity.this,
                        new com.obraren.callshow.util.PermissionUtil.RequestCallback() {
                            @Override
                            public void onGranted() {
                                // showVoiceSelectDialog calls setWallpaper(true), so the wallpaper
                                // keeps the video's sound.
                                showVoiceSelectDialog();
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
            } else if (id == R.id.view_video_item_ring || id == R.id.ring_guide) {//设置铃声
                SensorDataUtil.trackClicked("视频详情页", "铃声", "");
                // While the combined wallpaper and ring guide can still show, the guide flags are
                // left alone; otherwise the ring guide is retired and the wallpaper guide may take
                // its place.
                if (!SpUtil.isCanShowWallpaperRingGuide()) {
                    VideoItemView.setNeedRingGuide(false);
                    SpUtil.setNeedShowRingGuide(false);
                    if (SpUtil.needShowWallpaperGuide() && !ConfigManager.isIsStoreCheckHide()) {
                        VideoItemView.setNeedWallpaperGuide(true);
                    }
                    VideoItemView videoItemView = getCurrentVideoItemView();
                    if (videoItemView != null) {
                        videoItemView.refreshView();
                    }
                }
                com.obraren.callshow.util.PermissionUtil.requestGroupPermission("android.permission-group.STORAGE",
                        ThemeDetailsActivity.this,
                        new com.obraren.callshow.util.PermissionUtil.RequestCallback() {
                            @Override
                            public void onGranted() {
                                // The ring ad is offered until one is closed at this position;
                                // showSetRingAd then marks the position and calls setRing.
                                if (mSetRingAdArray.get(position, false)) {
                                    setRing();
                                } else {
                                    showSetRingAd();
                                }
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
            } else if (id == R.id.view_video_item_voice_switch) {//声音切换
                // Uses the clicked position rather than the first visible one.
                VideoItemView itemView = (VideoItemView) manager.findViewByPosition(position);
                if (itemView == null) {
                    return;
                }
                itemView.changeMute();
                itemView.setMuteIcon();
                // Mute is a static flag shared by all item views, so it is pushed to the player
                // and the item's list is redrawn.
                mVideoPlayerView.setIsMute(VideoItemView.isMute());
                itemView.refreshListView();
                if (VideoItemView.isMute()) {
                    SensorDataUtil.trackClicked("视频详情页", "关闭声音", "");
                }
            } else if (id == R.id.view_video_item_set_show) {//设置来电秀
                // Opened to view the current theme, this button goes to the home tab instead of
                // applying again.
                if (isCurrentTheme) {
                    JumpUtil.jumpToMainTab(JumpUtil.TAB_HOME, getActivity());
                    return;
                }
                ThemeData themeData = getCurentData();
                if (themeData == null || themeData.isCurrentTheme()) {
                    return;
                }
                // Stored flag that stays true until setCallShowDataSuccess writes false after the
                // first successful global setting.
                boolean isFirstCallShow = SpUtil.readBoolean("isFirstSetShow", true);
                if (mSetShowAdArray.get(position, false)) {//详情页已经展示了广告，直接跳过广告进行设置
                    setCallShowData();
                } else {
                    // Cases: a user who has set before always sees the ad first. On the first
                    // setting in the guided visit the theme is applied directly. On a first
                    // setting outside it, the ad is shown only when the tips dialog close count
                    // has reached RETAIN_CLOSE_COUNT and some permission is still off.
                    if (!isFirstCallShow) {//非首次设置显示广告
                        // Marked before the ad loads, so another tap on this item skips the ad and
                        // applies directly.
                        mSetShowAdArray.put(position, true);
                        showSetShowAd();
                    } else {
                        if (!mIsFirstSetShow) {
                            //权限弹窗关闭次数达到上限且权限未全部开启时显示广告
                            if (SpUtil.getCloseRetainCount() < PermissionTipsDialog.RETAIN_CLOSE_COUNT || PermissionUtil.isAllPermissionAllow()) {
                                setCallShowData();
                            } else {
                                mSetShowAdArray.put(position, true);
                                showSetShowAd();
                            }
                        } else {
                            setCallShowData();
                        }
                    }
                }
                SensorDataUtil.trackClicked("视频详情页", "设为来电秀", "");
            } else if (id == R.id.item_advertisement_go_details) {
                // Ad pages open their redirect or video ad instead of any theme action.
                goDetails();
            } else if (id == R.id.view_video_item_hangup || id == R.id.view_video_item_answer) {
                // The preview's hang-up and answer buttons ask for confirmation first. Confirming
                // applies the close-count ad rule but not the first-setting flags.
                IsSetThemeDialog.newInstance(ThemeDetailsActivity.this, () -> {
                    if (SpUtil.getCloseRetainCount() < PermissionTipsDialog.RETAIN_CLOSE_COUNT || PermissionUtil.isAllPermissionAllow()) {
                        setCallShowData();
                    } else {
                        mSetShowAdArray.put(position, true);
                        showSetShowAd();
                    }
                }).show(getSupportFragmentManager(), "isSet");
            }
        });
        SensorDataUtil.trackPageView("视频详情页", "");

        // Shows the red package float entry with the current banner image.
        showFloatAd();

        // Loaded up front so onBackPressed can show the back ad without waiting.
        preloadBackAd();
    }

    private void initView() {
        // Nothing is wired when the bound views are missing, including the coin start points
        // below.
        if (mTurnView == null || mVideoWatchGuide == null) {
            return;
        }
        mVideoWatchGuide.setOnClickListener(view -> {
            onClick(view);
        });
        showVideoWatchGuideLines();

        // Turn view and today's total are hidden in store-check hide mode.
        mTurnView.setVisibility(ConfigManager.isIsStoreCheckHide() ? View.GONE : View.VISIBLE);
        mTvTodayCoin.setVisibility(ConfigManager.isIsStoreCheckHide() ? View.GONE : View.VISIBLE);
        // The turn view animates progress for each video, and the end of each animation is where
        // watch time is banked and the turn checked.
        mTurnView.setProgressAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animations can end after the screen closes; nothing is touched then.
                if (isDestroyed() || isFinishing() || mTurnView == null) {
                    return;
                }
                long turnDuration = ConfigManager.getTurnDuration(mTurnCount);
                // getDuration returns the length of the animation just finished, as set by
                // onRenderingStart through setProgress.
                mSingleTime += mTurnView.getDuration();
                if (mSingleTime >= turnDuration) {//已经超过最大值，直接增加，然后重置，进行下一轮
                    addCoin();
                }
                // After each progress animation the scroll guide may be scheduled, subject to the
                // checks in showScrollGuideLines.
                showScrollGuideLines();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Posted so the coin's coordinates are read after layout, when getX and getY hold real
        // values.
        mIvFlyCoin1.post(() -> {
            if (isDestroy()) {
                return;
            }
            if (null == mIvFlyCoin1) {
                return;
            }
            mStartPoint.set(mIvFlyCoin1.getX(), mIvFlyCoin1.getY());
            // The end point is 80dp in from the right edge and 80dp down from the top.
            mEndPoint.set(DisplayUtil.getScreenWidth(getActivity()) - DisplayUtil.dp2px(getActivity(), 80),
                    DisplayUtil.dp2px(getActivity(), 80));
            mControlPoint.set((mStartPoint.x + mEndPoint.x) / 2 + DisplayUtil.dp2px(getActivity(), 100), (mStartPoint.y + mEndPoint.y) / 2);
            LogUtil.log(TAG, "startPoint = " + mStartPoint.x + "," + mStartPoint.y);
            LogUtil.log(TAG, "endPoint = " + mEndPoint.x + "," + mEndPoint.y);
            LogUtil.log(TAG, "controlPoint = " + mControlPoint.x + "," + mControlPoint.y);
        });
    }

    /**
     * Waits 300 ms on the main thread, then shows all five coins, cancels the previous flight,
     * starts five staggered flights and rolls the today total from todayPoint up to todayPoint +
     * point.
     */
    private void startCoinFlyAnim(final long todayPoint, final long point) {
        if (isDestroy()) {
            return;
        }
        HandlerUtil.runInMainTheard(() -> {
            showCoinFlyView();
            // Listeners are removed before cancelling, so the old animators' cancel handlers do
            // not hide the coins that were just made visible.
            destroyCoinFlyAnim();
            // Indices 0 to 4 give start delays of 0, 120, 240, 360 and 480 ms, so the coins leave
            // one after another.
            coinFlyAnim(mIvFlyCoin1, 0);
            coinFlyAnim(mIvFlyCoin2, 1);
            coinFlyAnim(mIvFlyCoin3, 2);
            coinFlyAnim(mIvFlyCoin4, 3);
            coinFlyAnim(mIvFlyCoin5, 4);
            startCoinAddAnim(todayPoint, point);
        }, 300);
    }

    /**
     * Each coin follows CoinFlyEvaluator for 680 ms. The evaluated point is applied as a
     * translation, so the path is an offset from where the coin sits in the layout, and the coin
     * returns there hidden on end or cancel.
     */
    private void coinFlyAnim(final View view, int index) {
        // mStartPoint and mEndPoint are shared by all five coins, so every coin travels the same
        // offset from its own spot.
        ValueAnimator anim = ValueAnimator.ofObject(new CoinFlyEvaluator(), mStartPoint, mEndPoint);
        mCoinFlyAnims.add(anim);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(680);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isDestroy() || view == null) {
                    return;
                }
                PointF pointF = (PointF) animation.getAnimatedValue();
                view.setTranslationX(pointF.x);
                view.setTranslationY(pointF.y);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestroy() || view == null) {
                    return;
                }
                //还原位置，隐藏
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (isDestroy() || view == null) {
                    return;
                }
                //还原位置，隐藏
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Stagger of 120 ms per index; the caller passes 0 to 4.
        anim.setStartDelay(index * 120);
        anim.start();
    }

    /**
     * Clears listeners first so cancelling does not run the end or cancel handlers, then empties
     * the list for the next burst.
     */
    private void destroyCoinFlyAnim() {
        for (ValueAnimator anim : mCoinFlyAnims) {
            anim.removeAllListeners();
            anim.cancel();
        }
        mCoinFlyAnims.clear();
    }

    /**
     * Makes all five coins visible before their flights start; they hide again one by one as each
     * flight ends.
     */
    private void showCoinFlyView() {
        if (isDestroy() || mIvFlyCoin1 == null) {
            return;
        }
        mIvFlyCoin1.setVisibility(View.VISIBLE);
        mIvFlyCoin2.setVisibility(View.VISIBLE);
        mIvFlyCoin3.setVisibility(View.VISIBLE);
        mIvFlyCoin4.setVisibility(View.VISIBLE);
        mIvFlyCoin5.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all five coins at once, using the same guards as showCoinFlyView.
     */
    private void hideCoinFlyView() {
        if (isDestroy() || mIvFlyCoin1 == null) {
            return;
        }
        mIvFlyCoin1.setVisibility(View.INVISIBLE);
        mIvFlyCoin2.setVisibility(View.INVISIBLE);
        mIvFlyCoin3.setVisibility(View.INVISIBLE);
        mIvFlyCoin4.setVisibility(View.INVISIBLE);
        mIvFlyCoin5.setVisibility(View.INVISIBLE);
    }

    /**
     * Counts from todayPoint to todayPoint + point over 480 ms after a 200 ms delay, rewriting the
     * today text each frame. Example: today 120 and point 30 show 120, …, 150. A running roll-up
     * is cancelled first.
     */
    private void startCoinAddAnim(final long todayPoint, final long point) {
        if (null != mAddCoinAnim) {
            mAddCoinAnim.removeAllListeners();
            mAddCoinAnim.cancel();
        }
        // The cast to int truncates a point value above the int range.
        mAddCoinAnim = ValueAnimator.ofInt(0, (int) point);
        mAddCoinAnim.setInterpolator(new LinearInterpolator());
        mAddCoinAnim.setDuration(480);
        mAddCoinAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mTvTodayCoin == null) {
                    return;
                }
                int value = (int) valueAnimator.getAnimatedValue();
                mTvTodayCoin.setText(Html.fromHtml("今日累计获得" + "<font color=\"#FFD526\">" + (todayPoint + value) + "</font>金币"));
            }
        });
        mAddCoinAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAddCoinAnim.setStartDelay(200);
        mAddCoinAnim.start();
    }

    /**
     * Tapping the watch guide hides it and stores that it is no longer needed.
     */
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_watch_guide:
                mVideoWatchGuide.setVisibility(View.GONE);
                SpUtil.setNeedShowVideoWatchGuide(false);
                break;
            default:
                break;
        }
    }

    /**
     * Reads today's total before the view check, so mTodayCoin is valid even when the text view is
     * missing.
     */
    private void getData() {
        mTodayCoin = ConfigManager.getTodayCoin();
        if (mTvTodayCoin == null) {
            return;
        }
        mTurnView.setFirst(false);
        mTvTodayCoin.setText(Html.fromHtml("今日累计获得" + "<font color=\"#FFD526\">" + mTodayCoin + "</font>金币"));
    }

    /**
     * Posts a reward request for a finished setting: 3 and 4 are sent as given, and any other
     * setCoinType is sent as 5. On success, today's count, amount and total are updated and either
     * a coin dialog or a plain success dialog is shown.
     */
    private void addSetSuccessCoin(final int setCoinType, boolean showGiftAnim) {
        RequestUtil.post("/callshow-account/api/video/point/v2/add", AddCoinData.class, (map) -> {
            if (setCoinType == 3) {//设为来电秀
                map.put("type", 3);
            } else if (setCoinType == 4) {//设为壁纸
                map.put("type", 4);
            } else {//5设为铃声
                map.put("type", 5);
            }
            map.put("nextType", 1);
        }, (result) -> {
            // The response may arrive after the screen has closed, and nothing is updated then.
            if (isDestroyed() || isFinishing() || mTurnView == null) {
                return;
            }
            // An empty response or one without data leaves mAddCoinInfo null, which also makes the
            // later double requests return early.
            mAddCoinInfo = result.map(AddCoinData::getData).orElse(null);
            long point = 0;
            if (mAddCoinInfo != null) {
                ConfigManager.setIsFirstSetCoin(false);
                point = mAddCoinInfo.getPoint();
                // A zero reward skips the coin flight but still counts toward today's tallies, and
                // then shows only the success dialog.
                if (point > 0) {
                    startCoinFlyAnim(mTodayCoin, point);
                }
                mTodayCoin += mAddCoinInfo.getPoint();
                SpUtil.setTodayCallshowAddCoinCount(SpUtil.getTodayCallshowAddCoinCount() + 1);
                SpUtil.setTodayCallshowAddCoinAmount(SpUtil.getTodayCallshowAddCoinAmount() + mAddCoinInfo.getPoint());
                ConfigManager.setTodayCoin(mTodayCoin);
            } else {
                ToastUtils.showToast("金币奖励失败，请稍后重试！", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }

            // With coins, the coin dialog gets a ThemeDetailsActionListener for this setting type
            // and gift flag; otherwise only the success dialog appears.
            if (point > 0) {
                CommonCoinDialog.show(this, "详情页", setCoinType, point, false, showGiftAnim,
                        new ThemeDetailsActionListener(this, showGiftAnim, setCoinType));
            } else {
                CommonSetSuccessDialog.show(this, "详情页", setCoinType);
            }
        });
    }

    /**
     * Claims the doubled part of the last setting reward after its ad. It credits mAddCoinInfo's
     * point once more, and the dialog shows twice that value. Example: point 50 adds another 50
     * and the dialog shows 100.
     */
    private void addSucessDoubleCoin(final int setCoinType) {
        if (mAddCoinInfo == null) {
            return;
        }
        RequestUtil.post("/callshow-account/api/video/point/double", BaseModel.class, (map) -> {
            map.put("coinDetailId", mAddCoinInfo.getCoinDetailId());
            map.put("coinDetailType", mAddCoinInfo.getCoinDetailType());
            map.put("doubleBusinessType", mAddCoinInfo.getDoubleBusinessType());
        }, (result) -> {
            if (isDestroyed() || isFinishing() || mTvTodayCoin == null) {
                return;
            }
            // An explicit failure flag or no response at all both count as failure, and failure
            // leaves the totals unchanged without a message.
            boolean isFailure = result.map(BaseModel::isFailure).orElse(false) || result.isEmpty();
            if (!isFailure) {
                ToastUtils.showToast("奖励已翻倍", Toast.LENGTH_LONG, Gravity.BOTTOM);

                if (mAddCoinInfo.getPoint() > 0) {
                    startCoinFlyAnim(mTodayCoin, mAddCoinInfo.getPoint());
                }

                mTodayCoin += mAddCoinInfo.getPoint();
                SpUtil.setTodayCallshowAddCoinCount(SpUtil.getTodayCallshowAddCoinCount() + 1);
                SpUtil.setTodayCallshowAddCoinAmount(SpUtil.getTodayCallshowAddCoinAmount() + mAddCoinInfo.getPoint());
                ConfigManager.setTodayCoin(mTodayCoin);
                CommonCoinDialog.show(this, "详情页", setCoinType,   mAddCoinInfo.getPoint() * 2, true, false, null);
            }
        });
    }

    /**
     * Chooses the ad slot from the setting type: 3 and 4 each have their own pair, and any other
     * value uses the third. Only a true result from AdManager claims the double reward.
     */
    final void showDoubleAd(final int setCoinType) {
        final int adPosiId;
        final String position;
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
            if (result) {
                addSucessDoubleCoin(setCoinType);
            }
        });
    }

    /**
     * Posts the turn reward. type is 2 when this turn is the last one of the cycle (mTurnCount + 1
     * ≥ TOTAL_TURN), otherwise 1; nextType is 2 exactly when the following turn will be the last.
     * Example with TOTAL_TURN 3: count 0 sends 1/1, count 1 sends 1/2, count 2 sends 2/1.
     */
    private void addCoin() {
        // Set before the request and cleared in the callback. If the screen closed first it stays
        // set, which no longer matters.
        bAdding = true;
        LogUtil.log(TAG, "addCoin, turnCount = " + mTurnCount);
        RequestUtil.post("/callshow-account/api/video/point/v2/add", AddCoinData.class, (map) -> {
            if (mTurnCount + 1 >= ConfigManager.TOTAL_TURN) {
                map.put("type", 2);
            } else {
                map.put("type", 1);
            }
            if (mTurnCount + 2 == ConfigManager.TOTAL_TURN) {
                map.put("nextType", 2);
            } else {
                map.put("nextType", 1);
            }
        }, (result) -> {
            if (isDestroyed() || isFinishing() || mTurnView == null) {
                return;
            }
            mAddCoinInfo = result.map(AddCoinData::getData).orElse(null);
            if (mAddCoinInfo != null) {
                // The turn advances only when a reward comes back. On failure mSingleTime stays at
                // or above the turn length, so the next render calls addCoin again.
                mTurnCount++;
                mSingleTime = 0L;
                startCoinFlyAnim(mTodayCoin, mAddCoinInfo.getPoint());
                mTodayCoin += mAddCoinInfo.getPoint();
                SpUtil.setTodayCallshowAddCoinCount(SpUtil.getTodayCallshowAddCoinCount() + 1);
                SpUtil.setTodayCallshowAddCoinAmount(SpUtil.getTodayCallshowAddCoinAmount() + mAddCoinInfo.getPoint());
                ConfigManager.setTodayCoin(mTodayCoin);
                ConfigManager.setCurTurn(mTurnCount);
                // The turn view shows the points just earned and the next turn's points from the
                // response.
                mTurnView.setPoint(mAddCoinInfo.getPoint());
                mTurnView.setNextPoint(mAddCoinInfo.getNextPoint());
                // After the last turn the bar shows full and the gift sequence starts;
                // addExtraCoin resets the count to 0 for the next cycle.
                if (mTurnCount >= ConfigManager.TOTAL_TURN) {
                    mTurnView.setProgress(1f, 0, mTurnCount);
                    addExtraCoin();
                } else {
                    mTurnView.setProgress(0f, 0, mTurnCount);
                }
                SensorDataUtil.trackCSAppCallshowReward(false, SpUtil.getTodayCallshowAddCoinCount(), SpUtil.getTodayCallshowAddCoinAmount());
            }
            bAdding = false;
        });
    }

    /**
     * Claims the doubled turn reward when the double ad closes. On success or failure the bar is
     * reset to empty for the current turn count, and bAdding holds off new turns while the request
     * runs.
     */
    private void addDoubleCoin() {
        if (mAddCoinInfo == null) {
            return;
        }
        bAdding = true;
        RequestUtil.post("/callshow-account/api/video/point/double", BaseModel.class, (map) -> {
            map.put("coinDetailId", mAddCoinInfo.getCoinDetailId());
            map.put("coinDetailType", mAddCoinInfo.getCoinDetailType());
            map.put("doubleBusinessType", mAddCoinInfo.getDoubleBusinessType());
        }, (result) -> {
            if (isDestroyed() || isFinishing() || mTvTodayCoin == null) {
                return;
            }
            boolean isFailure = result.map(BaseModel::isFailure).orElse(false) || result.isEmpty();
            if (!isFailure) {
                ToastUtils.showToast("奖励已领取", Toast.LENGTH_LONG, Gravity.BOTTOM);

                if (mAddCoinInfo.getPoint() > 0) {
                    startCoinFlyAnim(mTodayCoin, mAddCoinInfo.getPoint());
                }

                mTodayCoin += mAddCoinInfo.getPoint();
                SpUtil.setTodayCallshowAddCoinCount(SpUtil.getTodayCallshowAddCoinCount() + 1);
                SpUtil.setTodayCallshowAddCoinAmount(SpUtil.getTodayCallshowAddCoinAmount() + mAddCoinInfo.getPoint());
                ConfigManager.setTodayCoin(mTodayCoin);
                // Set straight to the new total; the roll-up started just above later redraws the
                // text from the old total up to this same value.
                mTvTodayCoin.setText(Html.fromHtml("今日累计获得" + "<font color=\"#FFD526\">" + mTodayCoin + "</font>金币"));
                mTurnView.setPoint(mAddCoinInfo.getPoint());
                mTurnView.setProgress(0f, 0, mTurnCount);
                SensorDataUtil.trackCSAppCallshowReward(false, SpUtil.getTodayCallshowAddCoinCount(), SpUtil.getTodayCallshowAddCoinAmount());
            } else {
                if (mTurnView != null) {
                    mTurnView.setProgress(0f, 0, mTurnCount);
                }
            }
            bAdding = false;
        });
    }

    /**
     * Ends a cycle: the turn count is stored as 0 and the gift animation starts, which leads to
     * the double-coin dialog.
     */
    private void addExtraCoin() {
        LogUtil.log(TAG, "addExtraCoin");
        mTurnCount = 0;
        ConfigManager.setCurTurn(mTurnCount);
        startGiftAnim();
    }

    /**
     * Shown after the gift burst. Accepting loads the double ad, and declining only empties the
     * turn bar. Nothing appears without a last reward.
     */
    private void showDoubleCoinDialog() {
        if (mAddCoinInfo == null) {
            return;
        }
        if (isDestroyed() || isFinishing()) {
            return;
        }
        KSVideoDoubleCoinDialog.show(this, "详情页", 51, mAddCoinInfo.getPoint(), new KSVideoDoubleCoinDialog.OnActionListener() {
            @Override
            public void onPositive() {
                loadDoubleAd();
            }

            @Override
            public void onNegative() {
                if (mTurnView == null) {
                    return;
                }
                mTurnView.setProgress(0f, 0, mTurnCount);
            }
        });
    }

    /**
     * Plays the gift Lottie from the lottie assets folder. The end listener hides the view before
     * opening the double-coin dialog, so any later end callback finds it gone and does nothing.
     */
    private void startGiftLottieAnim() {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (mLottieView == null) {
            return;
        }
        mLottieView.setImageAssetsFolder("lottie/ksgift");
        mLottieView.setAnimation("lottie/ks_gift.json");
        mLottieView.setVisibility(View.VISIBLE);
        mLottieView.playAnimation();
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mLottieView == null) {
                    return;
                }
                if (mLottieView.getVisibility() == View.VISIBLE) {
                    mLottieView.setVisibility(View.GONE);
                    showDoubleCoinDialog();
                }
            }
        });
    }

    /**
     * The gift grows from 10% to full size over 1 s while moving right by half the screen width
     * minus 35dp and up by half the screen height minus 130dp. Example: 1080 px wide at density 3
     * moves 540 − 105 = 435 px right.
     */
    private void startGiftAnim() {
        if (mIvGift == null) {
            return;
        }
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (mGiftAnimator == null) {
            mGiftAnimator = new AnimatorSet();
            mGiftAnimator.setInterpolator(new AccelerateInterpolator());
            mGiftAnimator.setDuration(1000);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mIvGift, "scaleX", 0.1f, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mIvGift, "scaleY", 0.1f, 1.0f);
            ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(mIvGift, "translationX", 0, DisplayUtil.getScreenWidth(getActivity()) / 2 - DisplayUtil.dp2px(getActivity(), 35));
            ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(mIvGift, "translationY", 0, -DisplayUtil.getScreenHeight(getActivity()) / 2 + DisplayUtil.dp2px(getActivity(), 130));
            mGiftAnimator.play(scaleXAnim).with(scaleYAnim).with(moveXAnim).with(moveYAnim);
            mGiftAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (mIvGift == null) {
                        return;
                    }
                    // Reset to scale 0 and to its origin, so the image is invisible and ready for
                    // the next cycle's grow from 0.1 to 1.
                    mIvGift.setScaleX(0.0f);
                    mIvGift.setScaleY(0.0f);
                    mIvGift.setTranslationX(0);
                    mIvGift.setTranslationY(0);
                    startGiftLottieAnim();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        mGiftAnimator.start();
    }

    /**
     * Replaces any previous double-coin worker and shows the ad as soon as it loads. Only
     * onAdClosed claims the reward, so a failed load or show only empties the turn bar.
     */
    private void loadDoubleAd() {
        if (mDoubleAdWorker != null) {
            mDoubleAdWorker.destroy();
            mDoubleAdWorker = null;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        String adId = "718";
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        mDoubleAdWorker = new AdWorker(getActivity(), adId, params, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "onAdLoaded");
                if (mDoubleAdWorker != null) {
                    mDoubleAdWorker.show();
                }
                SensorDataUtil.trackCSAppSceneAdResult(49, "", "", adId, 1);
            }

            @Override
            public void onAdFailed(String s) {
                if (mTurnView != null) {
                    mTurnView.setProgress(0f, 0, mTurnCount);
                }
                SensorDataUtil.trackCSAppSceneAdResult(49, "", "", adId, 0);
            }

            @Override
            public void onAdClicked() {
                SensorDataUtil.trackCSAppExposureClick("", 2, 0, adId, 49, "");
            }

            @Override
            public void onAdShowed() {
                SensorDataUtil.trackCSAppExposure("", 2, 0, adId, 49, "");
            }

            @Override
            public void onAdShowFailed() {
                if (mTurnView != null) {
                    mTurnView.setProgress(0f, 0, mTurnCount);
                }
            }

            @Override
            public void onAdClosed() {
                addDoubleCoin();
            }
        });
        mDoubleAdWorker.load();
    }

    /**
     * Reloads the turn count and today's total from ConfigManager on every resume, so values that
     * changed while the screen was paused are picked up before the turn view resumes.
     */
    private void startTurn() {
        if (ConfigManager.isIsStoreCheckHide()) {
            return;
        }
        if (mTurnView != null) {
            mTurnCount = ConfigManager.getCurTurn();
            mTurnView.setTurnCount(mTurnCount);
            mTurnView.onResume();
            //刷新金币
            mTodayCoin = ConfigManager.getTodayCoin();
            mTvTodayCoin.setText(Html.fromHtml("今日累计获得" + "<font color=\"#FFD526\">" + mTodayCoin + "</font>金币"));
        }
    }

    /**
     * Pauses the turn view's progress so time spent in the background is not counted.
     */
    private void stopTurn() {
        if (mTurnView != null) {
            mTurnView.onPause();
        }
    }

    /**
     * Requests the full permission set. On grant with a current theme that is not already applied,
     * it applies directly if everything is allowed and otherwise starts the automatic permission
     * flow.
     */
    private void requestAllPermission() {
        com.obraren.callshow.util.PermissionUtil.requestAllPermission(this, "来电秀详情页",
                new com.obraren.callshow.util.PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(Permission permission) {
                final ThemeData themeData = getCurentData();
                if (themeData == null || themeData.isCurrentTheme()) {
                    return;
                }
                if (PermissionUtil.isAllPermissionAllow()) {
                    setCallShowData();
                } else {
                    PermissionUtil.startAutoRequestAllPermission(ThemeDetailsActivity.this);
                }
            }

            @Override
            public void onDenied(Permission permission) {

            }
        });
    }

    /**
     * Reads the payload and chooses one of three data paths: push by template id, the loader's
     * cached list, or a classified list loaded from its first page. Without a payload it returns
     * and the list stays empty.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        mVideoActivityData = intent.getParcelableExtra("data1");
        if (mVideoActivityData == null) {
            return;
        }
        type = mVideoActivityData.getType();
        // Opened from the current-setting-theme list, the set-show button becomes a change button
        // that goes to the home tab.
        isCurrentTheme = "mine_CurrentSettingTheme".equals(type);
        mThemeDataLoader = ThemeDataLoader.getInstance(type);
        // The listener is keyed by this activity's tag and removed in onDestroy.
        mThemeDataLoader.addListener(getIdentificationTag(), (result) -> {
            onDataReiceve(result);
        });

        // Only the push-click type fetches a single theme by id from the server instead of using
        // the loader's list.
        if (!TextUtils.isEmpty(type) && type.equals("push_click")) {
            String templateId = intent.getStringExtra("data3");
            if (!TextUtils.isEmpty(templateId)) {
                Logger.e("*** templateId = " + templateId);
                RequestUtil.post("/callshow-account/api/app/material/detail", ThemeDetailData.class, (map) -> {
                    map.put("id", templateId);
                }, (result) -> {
                    if (result.isPresent() && result.get().getData() != null) {
                        // A fixed-size one-element list replaces mThemeData, and the adapter is
                        // given this new list below.
                        mThemeData = Collections.singletonList(result.get().getData());
                        for (ThemeData themeData : mThemeData) {
                            themeData.setShowSetShowBtn(false);
                        }
                        setCurrentTheme();
                        // With one entry, toAdapterPosition returns 0 for an index of 0 and
                        // returns any other index unchanged.
                        mFirstPosition = toAdapterPosition(intent.getIntExtra("data2", 0));

                        trackCSAppTemplateClick(mFirstPosition);
                        trackCSAppTemplateExposurek(mFirstPosition);

                        if (intent.hasExtra("contact")) {
                            mContactInfo = intent.getParcelableExtra("contact");
                        }
                    }

                    // Runs even when the fetch failed, refreshing the adapter with whatever
                    // mThemeData holds.
                    themeDetailsAdapter.setNewData(mThemeData);
                });
            }
        } else {
            String classifyId = mVideoActivityData.getClassifyId();
            String classifyName = mVideoActivityData.getClassifyName();
            // Without a classify id the loader's cached list is used at once. With one, the title
            // shows the class name, the first page is requested, and onDataReiceve converts
            // mFirstPosition when it arrives.
            if (TextUtils.isEmpty(classifyId)) {
                mThemeData = mThemeDataLoader.getThemeData();
                for (ThemeData themeData : mThemeData) {
                    themeData.setShowSetShowBtn(false);
                }
                setCurrentTheme();
                mFirstPosition = toAdapterPosition(intent.getIntExtra("data2", 0));
                trackCSAppTemplateClick(mFirstPosition);
                trackCSAppTemplateExposurek(mFirstPosition);
            } else {
                mTvTitle.setText(classifyName);

                mThemeDataLoader.setClassifyId(classifyId);
                // Kept as the raw list index; conversion waits for the first page.
                mFirstPosition = intent.getIntExtra("data2", 0);
                mThemeDataLoader.loadFistPageData(true);
            }
            if (intent.hasExtra("contact")) {
                mContactInfo = intent.getParcelableExtra("contact");
            }
        }
    }

    /**
     * Maps an index that counts only non-ad themes to an adapter position that also counts
     * details-ad entries. Example: [theme, ad, theme, theme] with data2 2 returns 3. If the list
     * has too few real themes, the input is returned unchanged.
     */
    private int toAdapterPosition(int data2) {
        int realPosition = -1;
        int position = -1;
        for (ThemeData themeData : mThemeData) {
            position++;
            if (!themeData.isDetailsAd()) {
                realPosition++;
                if (realPosition == data2) {
                    return position;
                }
            }
        }
        return data2;
    }

    /**
     * Opens the current float banner, then moves on to the next banner. The click is tracked even
     * when there is no banner.
     */
    @OnClick({R.id.view_video_item_redpackage})
    public void onRedPackageClick(View view) {
        BannerData.BannerInfo bannerInfo = getCurrentFloatAdInfo();
        if (bannerInfo != null) {
            JumpUtil.protocolJump(this, bannerInfo.getRedirectDtoString(), null);
            mCurrentFloatAdPosition = mCurrentFloatAdPosition + 1;
            showFloatAd();
            SensorDataUtil.trackCSAppExposureClick(bannerInfo.getTitle(), bannerInfo.getRedirectType(), 0, bannerInfo.getRedirectDto().getRedirectId(), 4, "");
        }
        SensorDataUtil.trackClicked("视频详情页", "拆红包", "");
    }

    @OnClick({R.id.btn_back})
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Banners rotate by index modulo the list size; example with 3 banners and
     * mCurrentFloatAdPosition 4 gives index 1. Returns null when the type-3 list is null or empty.
     */
    private BannerData.BannerInfo getCurrentFloatAdInfo() {
        List<BannerData.BannerInfo> bannerData = IconBannerManager.getInstance().getBannerByType("3");
        return bannerData != null && !bannerData.isEmpty() ? bannerData.get(mCurrentFloatAdPosition % bannerData.size()) : null;
    }

    /**
     * The red package is made visible even with no banner; only the image load and exposure event
     * need a banner with at least one picture.
     */
    private void showFloatAd() {
        mIvRedPackage.setVisibility(View.VISIBLE);
        BannerData.BannerInfo bannerInfo = getCurrentFloatAdInfo();
        if (bannerInfo != null && bannerInfo.getPicUrlList() != null && !bannerInfo.getPicUrlList().isEmpty()) {
            ImageLoaderSingleton.getInstance().getImageLoader().loadImage(mIvRedPackage, bannerInfo.getPicUrlList().get(0), this);
            SensorDataUtil.trackCSAppExposure(bannerInfo.getTitle(), bannerInfo.getRedirectType(), 0, bannerInfo.getRedirectDto().getRedirectId(), 4, "");
        }
    }

    //展示前先获取来电秀主题
    private void setCurrentTheme() {
        // Marks only entries equal to the applied theme. With no applied theme, every entry keeps
        // its previous flag.
        ThemeData themeData = ThemeDataUtil.getCurrentSettingTheme();
        if (themeData == null) {
            return;
        }
        for (int i = 0; i < mThemeData.size(); i++) {
            ThemeData td = mThemeData.get(i);
            td.setCurrentTheme(themeData.equals(td));
        }
    }

    /**
     * Video ads are opened by clicking their own container view. Other ads become a redirect JSON
     * of type, URL list and id passed to JumpUtil, and a JSON error is only printed.
     */
    private void goDetails() {
        ThemeData data = getCurentData();
        if (data == null) {
            return;
        }
        final boolean videoAd = Optional.ofNullable(data.getAdvertisement())
                .mapToBoolean(Advertisement::isVideoAd)
                .orElse(false);
        if (videoAd) {
            Optional.ofNullable(getCurrentView().<View>findViewById(R.id.item_advertisement_container))
                    .executeIfPresent(View::performClick);
        } else {
            JSONObject jsonObject = new JSONObject();
            Advertisement advertisement = data.getAdvertisement();
            try {
                jsonObject.put("redirectType", advertisement.getRedirectType());
                if (advertisement.getRedirectUrl() != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (String link : advertisement.getRedirectUrl()) {
                        jsonArray.put(link);
                    }
                    jsonObject.put("redirectUrl", jsonArray);
                }
                jsonObject.put("redirectId", advertisement.getRedirectId());

                JumpUtil.protocolJump(ThemeDetailsActivity.this, jsonObject.toString(), null);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Ignores failed or empty responses. Otherwise it refills mThemeData in place from the loader,
     * so the list object the adapter was built with stays the same, and then redraws.
     */
    private void onDataReiceve(Optional<ThemeListData> optional) {
        if (optional.mapToBoolean(BaseModel::isFailure).orElse(false) || optional.isEmpty()) {
            return;
        }
        final List<ThemeData> themedata = mThemeDataLoader.getThemeData();
        if (!themedata.isEmpty()) {
            // An empty list before the copy means this is the first page, the only time
            // mFirstPosition is converted and handed to the adapter.
            boolean firstPage = mThemeData.isEmpty();
            mThemeData.clear();
            mThemeData.addAll(themedata);
            if (firstPage) {
                mFirstPosition = toAdapterPosition(mFirstPosition);
                themeDetailsAdapter.setFirstPosition(mFirstPosition);
            }
            themeDetailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取当前视频对应的View
     */
    final @Nullable
    VideoItemView getCurrentVideoItemView() {
        // Ad pages are not VideoItemView instances, so the visible view is returned only for theme
        // pages.
        if (isCurrentAd()) {// 当前为广告，直接return，不需要执行下面操作
            return null;
        }
        return (VideoItemView) getCurrentView();
    }

    /**
     * The view at the first visible position; after snapping this is the page on screen.
     */
    private View getCurrentView() {
        return manager.findViewByPosition(getCurrentPosition());
    }

    /**
     * Current page as an adapter position, or RecyclerView.NO_POSITION (−1) when nothing is laid
     * out.
     */
    private int getCurrentPosition() {
        return manager.findFirstVisibleItemPosition();
    }

    /**
     * Returns null for −1 or any position past the list, such as while the list is still empty.
     */
    @Nullable
    final ThemeData getCurentData() {
        int position = manager.findFirstVisibleItemPosition();
        if (position < 0 || position >= mThemeData.size()) {
            return null;
        }
        return mThemeData.get(position);
    }

    /**
     * Applies the visible theme: it captures the theme as settingData, reports a use, then asks
     * for permissions. With all allowed the selection sheet opens; with some missing, the
     * automatic flow runs and its result comes back through onActivityResult. A refusal with no
     * permanently refused permission asks again.
     */
    final void setCallShowData() {
        // Cleared first, so later taps in this visit follow the non-guided ad rules.
        mIsFirstSetShow = false;
        int position = manager.findFirstVisibleItemPosition();
        if (position < 0 || position >= mThemeData.size()) {
            return;
        }
        ThemeData themeData = mThemeData.get(position);
        settingData = themeData;
        if (settingData == null) {
            return;
        }
        //上报使用次数
        RequestUtil.post("/callshow-account/api/app/material/addlikeorusecount", AddLikeOrUseCountData.class, map -> {
            // The use count is posted before permissions are asked, so it counts attempts, and its
            // response is ignored.
            map.put("templateId", themeData.getId());
            map.put("actionType", 2);
        }, result -> {

        });

        com.obraren.callshow.util.PermissionUtil.requestAllPermission(this,
                new com.obraren.callshow.util.PermissionUtil.RequestCallback() {
            @Override
            public void onGranted() {
                boolean hasAllPermission = PermissionUtil.isAllPermissionAllow();
                if (!hasAllPermission) {
                    AutoPermissionHelper.getInstance().startAutoRequest(ThemeDetailsActivity.this, REQUEST_CODE_AUTO_PERMISSION, false, true);
                } else {
                    showSelectDialog(themeData);
                }

            }

            @Override
            public void onDenied() {
                // With no permanently refused permission the request simply repeats; otherwise a
                // hint dialog is shown, and its action retries.
                if (com.obraren.callshow.util.PermissionUtil.getNeverAskPermissionList(ThemeDetailsActivity.this).isEmpty()) {//没有永久拒绝的权限，重新请求
                    setCallShowData();
                } else {
                    DenyPermissionHintDialog.show(ThemeDetailsActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            setCallShowData();
                        }
                    });
                }
            }
        });


    }

    /**
     * Uses the stored mRing choice.
     */
    private void setCallShow() {
        setCallShow(mRing);
    }

    /**
     * The per-contact path dismisses loading itself and reports the contact count and ring choice.
     * The global path leaves dismissal to setCallShowDataSuccess or setFail.
     */
    final void setCallShow(boolean ring) {
        if (!mSystem && mSelectedContacts != null && !mSelectedContacts.isEmpty()) {
            showLoading("正在设置主题");
            ThemeDataUtil.setContactTheme(this, settingData, ring, mSelectedContacts, success -> {
                dismissLoading();
                if (success) {
                    setContactThemeSuccess();
                    onSetCallShowDataResult(true, mSelectedContacts.size(), ring);
                } else {
                    ToastUtils.showToast("主题设置失败，请重试");
                    onSetCallShowDataResult(false, mSelectedContacts.size(), ring);
                }
            });
        } else {
            showLoading("正在设置主题");
            ThemeDataUtil.setCurrentSettingTheme(this, settingData, ring, success -> {
                if (success) {
                    setCallShowDataSuccess();
                } else {
                    setFail();
                }
            });
        }
    }

    /**
     * Goes straight to setWallpaper with sound kept.
     */
    final void showVoiceSelectDialog() {
        setWallpaper(true);
    }

    /**
     * Downloads the current video, then opens the live wallpaper flow under
     * REQUEST_CODE_SET_WALLPAPER. The preview callback applies the wallpaper at once or first
     * shows the wallpaper ad, and the ad's outcomes all call setWallpaper again.
     */
    private void setWallpaper(final boolean hasVoice) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        showLoading("设置中...", true);
        // Position is captured before the download, so the ad flag belongs to the item that was
        // tapped even if the user scrolls meanwhile.
        final int position = manager.findFirstVisibleItemPosition();
        if (position < 0 || position >= mThemeData.size()) {
            setWallpaperFail();
            return;
        }
        final ThemeData themeData = mThemeData.get(position);
        ThemeDataUtil.downloadVideo(this, themeData, mVideoPlayerView.getDuration(), (result) -> {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            if (result) {
                // Cleared while leaving for the wallpaper flow; onResume sets it back to true.
                CallShowApplication.getApplication().setmCanShowStart(false);
                DynamicWallpaperManager.setWallPaper(ThemeDataUtil.getDownloadVideoPath(themeData.getTitle()),
                        hasVoice, this, REQUEST_CODE_SET_WALLPAPER, (activity) -> {
                            // The wallpaper ad is asked for once per adapter position. However it
                            // ends, this flag routes the next pass straight to applyWallpaper.
                            if (mSetWallpaperAdArray.get(position, false)) {
                                // Second pass after the ad: the flag set on the first pass routes
                                // here.
                                applyWallpaper(activity);
                            } else {
                                mSetWallpaperAdArray.put(position, true);
                                showSetWallpaperAd(activity);
                            }
                        });
            } else {
                setWallpaperFail();
            }
        });
    }

    /**
     * In store-check hide mode only a success dialog appears; otherwise a type-4 coin reward and a
     * task upload. The first-wallpaper flag is sent in the event before it is cleared, so the
     * event records whether this was the first.
     */
    private void setWallpaperSuccess() {
        if (ConfigManager.isIsStoreCheckHide()) {
            CommonSetSuccessDialog.show(this, "详情页", 4);
        } else {
            addSetSuccessCoin(4, false);
            TaskManager.uploadTaskData(102, 0L, null);
        }
        dismissLoading();
        SensorDataUtil.trackCSAppwallpaperSet(getCurentData(), SpUtil.isFirstSetWallpaper(), "视频详情页", manager.findFirstVisibleItemPosition(), true);

        if (SpUtil.isFirstSetWallpaper()) {
            SpUtil.setIsFirstSetWallpaper(false);
        }
    }

    /**
     * Dismisses loading, shows a retry toast and sends the same set event as success.
     */
    private void setWallpaperFail() {
        dismissLoading();
        Toast.makeText(this, "壁纸设置失败，请重试", Toast.LENGTH_SHORT).show();
        SensorDataUtil.trackCSAppwallpaperSet(getCurentData(), SpUtil.isFirstSetWallpaper(), "视频详情页", manager.findFirstVisibleItemPosition(), true);
    }

    /**
     * 设置铃声至系统
     */
    final void setRing() {
        // Needs write-settings permission, and without it PermissionStrongDialog is shown instead.
        // With a theme already applied, ClearCallShowDialog asks first: its positive choice
        // removes that theme, and the ring is set whenever the dialog is dismissed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (!PermissionHelper.checkCanWritePermission(this)) {
            PermissionStrongDialog.show(this, 6);
            return;
        }
        ThemeData currentTheme = ThemeDataUtil.getCurrentSettingTheme();
        if (currentTheme != null) {
            ClearCallShowDialog.show(this, new ClearCallShowDialog.DialogClickAction() {
                @Override
                public void onPositive() {
                    ThemeDataUtil.remove(currentTheme);
                }

                @Override
                public void onDismiss() {
                    realSetRing();
                }

                @Override
                public void onNegative() {

                }
            });
        } else {
            realSetRing();
        }

    }

    /**
     * Extracts audio from the current video; the callback gets the audio path, which applyRing
     * sets as the system ringtone.
     */
    private void realSetRing() {
        showLoading("设置中...", true);
        int position = manager.findFirstVisibleItemPosition();
        if (position < 0 || position >= mThemeData.size()) {
            setRingFail();
            return;
        }
        ThemeDataUtil.downloadAudioFromVideo(this, mThemeData.get(position), (result) -> {
            if (isDestroyed() || isFinishing()) {
                // The path is tracked even when the screen has closed, before returning.
                SensorsDataAutoTrackHelper.trackTabHost(result);
                return;
            }

            applyRing(result);
            SensorsDataAutoTrackHelper.trackTabHost(result);
        });
    }

    /**
     * Rewards as for wallpaper but with type 5, and stores the current theme's title as the ring
     * name.
     */
    private void setRingSuccess() {
        if (ConfigManager.isIsStoreCheckHide()) {
            CommonSetSuccessDialog.show(this, "详情页", 5);
        } else {
            addSetSuccessCoin(5, false);
            TaskManager.uploadTaskData(103, 0L, null);
        }
        dismissLoading();
        ThemeData themeData = getCurentData();
        if (themeData != null) {
            SpUtil.writeString("currentRingName", themeData.getTitle());
        }
    }

    /**
     * Dismisses loading and shows a short retry toast.
     */
    private void setRingFail() {
        dismissLoading();
        Toast.makeText(this, "铃声设置失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Bottom sheet for choosing scope (default or contacts) and sound (device or theme). It cannot
     * be cancelled by back or an outside touch, only by its close or confirm buttons, and both
     * drop it so it is rebuilt next time.
     */
    private void showSelectDialog(final ThemeData themeData) {
        SensorDataUtil.trackDialog("视频详情页", 13);

        final Activity activity = this;

        // Read before the builder clears the flag, so onShow can hold back the contact guide while
        // the select guide is on screen.
        boolean needShowThemeSelectGuide = SpUtil.needShowThemeSelectGuide();

        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(activity);
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_set_theme_select, null);
            RadioGroup radioGroupType = view.findViewById(R.id.radio_group_type);
            RadioGroup radioGroupRing = view.findViewById(R.id.radio_group_ring);
            RadioButton radioButton = view.findViewById(R.id.radio_type_default);
            ImageView closeIv = view.findViewById(R.id.btn_close);
            TextView sureTv = view.findViewById(R.id.btn_sure);


            View guideView = view.findViewById(R.id.guide_view);
            // The select guide shows once, and its flag is cleared as soon as it is made visible.
            if (SpUtil.needShowThemeSelectGuide()) {
                guideView.setVisibility(View.VISIBLE);
                SpUtil.setKeyShowThemeSelectGuide(false);
            } else {
                guideView.setVisibility(View.GONE);
            }

            View guideSureView = view.findViewById(R.id.btn_sure_guide);//为了显示新手引导的确定按钮，被盖住
            TextView guideTips = view.findViewById(R.id.guide_tips);
            guideTips.setText(Html.fromHtml("再点击一下，设置<font color=\"#F7800E\">来电秀</font>"));

            radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Choosing contacts needs contacts permission. A refusal switches back to
                    // default, and the picker's result arrives in onActivityResult under request
                    // code 64.
                    if (checkedId == R.id.radio_type_default) {
                        SensorDataUtil.trackCSAppDialogClick("视频详情页", 13, "设置默认");
                    } else if (checkedId == R.id.radio_type_contact) {
                        SensorDataUtil.trackCSAppDialogClick("视频详情页", 13, "设置联系人");
                        com.obraren.callshow.util.PermissionUtil.requestGroupPermission("android.permission-group.CONTACTS",
                                ThemeDetailsActivity.this, new com.obraren.callshow.util.PermissionUtil.RequestCallback() {
                                    @Override
                                    public void onGranted() {
                                        ContactSelectActivity.startForResult(ThemeDetailsActivity.this,
                                                true, 64);
                                    }

                                    @Override
                                    public void onDenied() {
                                        radioButton.setChecked(true);
                                    }
                                });
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });

            radioGroupRing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_ring_default) {
                        SensorDataUtil.trackCSAppDialogClick("视频详情页", 13, "设备原声");
                    } else if (checkedId == R.id.radio_ring_theme) {
                        SensorDataUtil.trackCSAppDialogClick("视频详情页", 13, "视频原声");
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            });

            dialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_close) {
                        SensorDataUtil.trackCSAppDialogClick("视频详情页", 13, "关闭");
                        if (!isFinishing() && !isDestroyed()) {
                            bottomSheetDialog.dismiss();
                        }
                        // Dropped even when the screen is finishing, so the next showSelectDialog
                        // builds a fresh sheet.
                        bottomSheetDialog = null;
                    } else if (v.getId() == R.id.btn_sure || v.getId() == R.id.btn_sure_guide) {
                        // Confirm passes both radio groups to ThemeDetailsPermissionCallback,
                        // which can read the choices after permissions resolve; the sheet is
                        // dismissed right away.
                        com.obraren.callshow.util.PermissionUtil.requestAllPermission(ThemeDetailsActivity.this, "来电秀详情页",
                                new ThemeDetailsPermissionCallback(ThemeDetailsActivity.this, radioGroupRing, radioGroupType));
                        if (!isFinishing() && !isDestroyed()) {
                            bottomSheetDialog.dismiss();
                        }
                        bottomSheetDialog = null;
                    }
                }
            };
            closeIv.setOnClickListener(dialogClickListener);
            sureTv.setOnClickListener(dialogClickListener);
            guideSureView.setOnClickListener(dialogClickListener);
            guideView.setOnClickListener(dialogClickListener);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (SpUtil.needShowThemeContactGuide() && !needShowThemeSelectGuide) {
                        SelectContactGuidelines.show(activity, view);
                        SpUtil.setKeyShowThemeContactGuide(false);
                    }
                }
            });
            // Makes the sheet container transparent so the inflated layout's own background shows;
            // the window exists once content has been set.
            View parent = Objects.requireNonNull(bottomSheetDialog.getWindow()).findViewById(R.id.design_bottom_sheet);
            parent.setBackgroundResource(android.R.color.transparent);
        }
        if (!isFinishing() && !isDestroyed()) {
            bottomSheetDialog.show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int position = savedInstanceState.getInt(KEY_POSITION, -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position recorded when the permission tips dialog was opened.
        outState.putInt(KEY_POSITION, settingPosition);
    }

    /**
     * Resumes the player and the coin turn, shows the first-visit guide once and refreshes the
     * float ad when a non-preview video item is visible.
     */
    @Override
    public void onResume() {
        // Called before super.onResume, as in onActivityResult.
        AutoPermissionHelper.foreStopBack(true);
        super.onResume();
        CallShowApplication.getApplication().setmCanShowStart(true);
        mIsResume = true;
        mVideoPlayerView.onResume();
        // The guide is posted 200 ms later and rechecks the screen state, since the activity may
        // finish in between; clearing isShowGuiline keeps it to one showing.
        if (!ConfigManager.isIsStoreCheckHide() && isShowGuiline && !isFinishing() && !isDestroyed()) {
            HandlerUtil.runInMainTheard(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    View tagView = findViewById(R.id.activity_video_guiline_tag);
                    try {
                        ThemeDetailsGuidelines.show(ThemeDetailsActivity.this, tagView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
            isShowGuiline = false;
        }
        // getCurrentVideoItemView is null on ad pages, which skips the refresh there.
        if (mIsSignInfoLoadSuccess && getCurrentVideoItemView() != null && !getCurrentVideoItemView().isPreview()) {
            showFloatAd();
        }
        startTurn();
        showGuideLines();
    }

    private void showGuideLines() {
    }

    /**
     * Posts the wallpaper and ring guide one second later through ThemeDetailsGuideRunnable, only
     * while that guide is still due.
     */
    private void showWallpaperRingGuide() {
        if (ConfigManager.isIsStoreCheckHide()) {
            return;
        }
        if (SpUtil.isCanShowWallpaperRingGuide() && !isFinishing() && !isDestroyed()) {
            HandlerUtil.runInMainTheard(new ThemeDetailsGuideRunnable(this), 1000);
        }
    }

    /**
     * Shows the scroll guide and scrolls the list 200dp to hint at paging; onPageSelected cancels
     * it when a video starts.
     */
    private Runnable mScrollGuideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed() || mRecyclerView == null) {
                return;
            }
            ScrollPageGuidelines.show(getActivity(), findViewById(R.id.layout_root));
            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollBy(0, DisplayUtil.dp2px(ThemeDetailsActivity.this, 200));
            }
        }
    };

    /**
     * Shows the watch guide only while its stored flag says it is needed.
     */
    private void showVideoWatchGuideLines() {
        if (ConfigManager.isIsStoreCheckHide()) {
            return;
        }
        if (SpUtil.needShowVideoWatchGuide()) {
            mVideoWatchGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the watch guide and stores that it is no longer needed; called once the user reaches a
     * later video.
     */
    private void hideVideoWatchGuideLines() {
        if (mVideoWatchGuide != null) {
            mVideoWatchGuide.setVisibility(View.GONE);
        }
        SpUtil.setNeedShowVideoWatchGuide(false);
    }

    /**
     * Scheduled 10 s after a progress animation ends, only while the scroll guide is still due,
     * the wallpaper and ring guide is done and no dialog is showing.
     */
    private void showScrollGuideLines() {
        if (ConfigManager.isIsStoreCheckHide()) {
            return;
        }
        if (SpUtil.needShowVideoScrollPageGuide() && !SpUtil.isCanShowWallpaperRingGuide() && !ConfigManager.isIsDialogShowing()) {
            HandlerUtil.runInMainTheard(mScrollGuideRunnable, 10000);
        }
    }

    /**
     * Event 16 carries a setting result as the string "true" or something else. 18 and 19 hide and
     * show the red package, and 20 increments the stored close-retain count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(MessageEvent event) {
        if (event.getWhat() == 16) {
            if (TextUtils.equals(event.getData(), "true")) {
                SuccessfulSetupDialog.show(this);
                onSetCallShowDataResult(true);
            } else {
                ToastUtils.showToast("主题设置失败，请重试");
                onSetCallShowDataResult(false);
            }
        } else if (event.getWhat() == 18 && mIvRedPackage.getVisibility() == View.VISIBLE) {
            mIvRedPackage.setVisibility(View.INVISIBLE);
        } else if (event.getWhat() == 19 && mIvRedPackage.getVisibility() == View.INVISIBLE) {
            mIvRedPackage.setVisibility(View.VISIBLE);
        } else if (event.getWhat() == 20) {
            // A count update from another screen is ignored while this one is in the background.
            if (!mIsResume) {
                return;
            }
            SpUtil.setKeyCloseRetainCount(SpUtil.getCloseRetainCount() + 1);
            int position = manager.findFirstVisibleItemPosition();
            LogUtil.log(TAG, "count = " + SpUtil.getCloseRetainCount() + ", " + PermissionTipsDialog.RETAIN_CLOSE_COUNT + ", " + mSetShowAdArray.get(position, false));
            // Once the count reaches RETAIN_CLOSE_COUNT and this position has had no ad, the
            // current item's list and set-show button are refreshed so the next tap takes the ad
            // path.
            if (SpUtil.getCloseRetainCount() >= PermissionTipsDialog.RETAIN_CLOSE_COUNT && !mSetShowAdArray.get(position, false)) {
                VideoItemView videoItemView = getCurrentVideoItemView();
                if (videoItemView != null) {
                    videoItemView.refreshListView();
                    videoItemView.resetSetShowBtnText(false);
                }
            }
        }

    }

    /**
     * Event 24 with a ThemeData opens the share dialog for that theme, which need not be the
     * visible one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSunbscribe(BaseEvent baseEvent) {
        if (baseEvent.getWhat() == 24
                && baseEvent.getData() != null && baseEvent.getData() instanceof ThemeData) {
            new ShareThemeDialog(ThemeDetailsActivity.this, (ThemeData) baseEvent.getData(), "详情页").showDialog();
            SensorDataUtil.trackDialog("详情页", 25);
        }
    }

    /**
     * The player is paused before super.onPause, and the turn view stops so background time is not
     * counted.
     */
    @Override
    public void onPause() {
        mVideoPlayerView.pause();
        super.onPause();
        mIsResume = false;

        //暂停金币计时
        stopTurn();
    }

    /**
     * Rewards the global setting, marks the applied theme in the list, refreshes the current item
     * and posts event 32 with the theme's index among non-ad entries.
     */
    private void setCallShowDataSuccess() {
        if (ConfigManager.isIsStoreCheckHide()) {
            CommonSetSuccessDialog.show(this, "详情页", 3);
        } else {
            // The gift animation is asked for only when both first-setting flags are still set.
            addSetSuccessCoin(3, ConfigManager.isIsFirstSetCoin() && SpUtil.isFirstSetCallshow());
            // Read before setIsFirstSetCallshow(false) below, so task 1 is uploaded only on the
            // first success.
            if (SpUtil.isFirstSetCallshow()) {
                TaskManager.uploadTaskData(1, 0L, null);
            }
            TaskManager.uploadTaskData(101, 0L, null);
        }
        dismissLoading();
        NotificationUtils.updateKeepAliveNotify(true, 0);
        settingData.setCurrentTheme(true);
        int currentPosition = manager.findFirstVisibleItemPosition();
        // settingData was marked above, and every other index is cleared.
        for (int i = 0; i < mThemeData.size(); i++) {
            if (i == currentPosition) {
                continue;
            }
            ThemeData themeData = mThemeData.get(i);
            themeData.setCurrentTheme(false);
        }
        VideoItemView videoItemView = getCurrentVideoItemView();
        if (videoItemView != null) {
            videoItemView.refreshListView();
            videoItemView.resetSetShowBtnText(true);
        }
        onSetCallShowDataResult(true);
        SpUtil.writeBoolean("isFirstSetShow", false);
        SpUtil.setIsFirstSetCallshow(false);

        MessageEvent messageEvent = new MessageEvent(32, String.valueOf(getThemeDataPosition(currentPosition)));
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Gives the same rewards and refresh as the global path but leaves the list's current-theme
     * flags and the broadcast event untouched.
     */
    private void setContactThemeSuccess() {
        if (ConfigManager.isIsStoreCheckHide()) {
            CommonSetSuccessDialog.show(this, "详情页", 3);
        } else {
            addSetSuccessCoin(3, ConfigManager.isIsFirstSetCoin() && SpUtil.isFirstSetCallshow());
            if (SpUtil.isFirstSetCallshow()) {
                TaskManager.uploadTaskData(1, 0L, null);
            }
            TaskManager.uploadTaskData(101, 0L, null);
        }
        dismissLoading();
        NotificationUtils.updateKeepAliveNotify(true, 0);
        int currentPosition = manager.findFirstVisibleItemPosition();
        VideoItemView videoItemView = getCurrentVideoItemView();
        if (videoItemView != null) {
            videoItemView.refreshListView();
            videoItemView.resetSetShowBtnText(true);
        }
        SpUtil.writeBoolean("isFirstSetShow", false);
        SpUtil.setIsFirstSetCallshow(false);
    }

    /**
     * Routes a save result to the global success or failure handling.
     */
    private void separateAndSaveVideoSuccess(boolean success) {
        if (success) {
            dismissLoading();
            setCallShowDataSuccess();
        } else {
            setFail();
        }
    }

    /**
     * Failure path of the global setting: dismisses loading, shows a toast and sends the failure
     * event.
     */
    private void setFail() {
        dismissLoading();
        ToastUtils.showToast("主题设置失败，请重试");
        onSetCallShowDataResult(false);
    }

    /**
     * A failure is always reported with reason 3. The template event is skipped only when no item
     * is visible.
     */
    private void onSetCallShowDataResult(boolean result) {
        if (!result) {
            SensorDataUtil.trackCSAppSetupFailed(map -> {
                map.put("app_setup_reason", 3);
            });
        }
        final ThemeData themeData = getCurentData();
        if (themeData == null) {
            return;
        }
        SensorDataUtil.trackCSAppOpusMake(map -> {
            map.put("cs_app_is_make_result", result);
            map.put("cs_app_template_type", themeData.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", themeData.getTemplateTypeName());
            map.put("cs_app_template_name", themeData.getTitle());
            map.put("cs_app_template_id", themeData.getId());
            map.put("cs_app_template_index", manager.findFirstVisibleItemPosition());
            map.put("cs_app_template_source", mVideoActivityData.getPageName());
            map.put("cs_app_normal_video", true);
        });
    }

    /**
     * Contact-path variant that also reports the contact count and ring choice, and marks the
     * setting as not the normal video one.
     */
    private void onSetCallShowDataResult(boolean success, final int count, final boolean isRing) {
        if (!success) {
            SensorDataUtil.trackCSAppSetupFailed(map -> {
                map.put("app_setup_reason", 3);
            });
        }
        final ThemeData themeData = getCurentData();
        if (themeData == null) {
            return;
        }
        SensorDataUtil.trackCSAppOpusMake(map -> {
            map.put("cs_app_is_make_result", success);
            map.put("cs_app_template_type", themeData.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", themeData.getTemplateTypeName());
            map.put("cs_app_template_name", themeData.getTitle());
            map.put("cs_app_template_id", themeData.getId());
            map.put("cs_app_template_index", manager.findFirstVisibleItemPosition());
            map.put("cs_app_template_source", mVideoActivityData.getPageName());
            map.put("cs_app_normal_video", false);
            map.put("cs_app_contact_amount", count);
            map.put("cs_app_normal_ring", isRing);
        });
    }

    /**
     * Called with mFirstPosition after conversion, so the reported index is an adapter position.
     */
    private void trackCSAppTemplateClick(int realIndex) {
        if (realIndex < 0 || realIndex >= mThemeData.size()) {
            return;
        }
        final ThemeData themeData = getCurrentData(realIndex);
        if (themeData == null) {
            return;
        }
        SensorDataUtil.trackCSAppTemplateClick(map -> {
            map.put("cs_app_template_type", themeData.isVideo() ? 1 : 2);
            map.put("cs_app_category_name", themeData.getTemplateTypeName());
            map.put("cs_app_template_name", themeData.getTitle());
            map.put("cs_app_template_id", themeData.getId());
            map.put("cs_app_template_index", realIndex);
            map.put("cs_app_template_source", mVideoActivityData.getPageName());
        });
    }

    /**
     * Sends exposure for the given adapter position, and nothing when it is out of range.
     */
    private void trackCSAppTemplateExposurek(int realIndex) {
        final ThemeData themeData = getCurrentData(realIndex);
        if (themeData == null) {
            return;
        }
        SensorDataUtil.trackCSAppTemplateExposurek(themeData, realIndex, "详情页");
    }

    /**
     * Bounds-checked lookup by adapter position, used where a position may be −1 or stale.
     */
    @Nullable
    private ThemeData getCurrentData(int position) {
        if (position < 0 || position >= mThemeData.size()) {
            return null;
        }
        return mThemeData.get(position);
    }

    /**
     * Destroys the ad workers and removes the loader listener before super.onDestroy, then cancels
     * the roll-up and coin flights with listeners removed so no callback touches released views.
     */
    @Override
    public void onDestroy() {
        SpUtil.setKeyFirstThemeDetail(false);
        mVideoPlayerView.release();
        if (mThemeDataLoader != null) {
            mThemeDataLoader.removeListener(getIdentificationTag());
        }
        if (mCountDownHelper != null) {
            mCountDownHelper.onDestroy();
        }
        if (mSetShowAdWorker != null) {
            mSetShowAdWorker.destroy();
            mSetShowAdWorker = null;
        }
        if (mAdWorker != null) {
            mAdWorker.destroy();
            mAdWorker = null;
        }
        if (mBackAdWorker != null) {
            mBackAdWorker.destroy();
            mBackAdWorker = null;
        }
        if (mDoubleAdWorker != null) {
            mDoubleAdWorker.destroy();
            mDoubleAdWorker = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mAddCoinAnim != null) {
            mAddCoinAnim.removeAllListeners();
            mAddCoinAnim.cancel();
        }
        destroyCoinFlyAnim();
    }

    /**
     * Routes results: automatic permissions, contact picker (64), wallpaper flow, request 2048,
     * and ring write-settings.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AutoPermissionHelper.foreStopBack(true);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTO_PERMISSION && data != null) {
            if (PermissionUtil.isAllPermissionAllow()) {
                // All allowed applies with mRing; otherwise the tips dialog is shown and applies
                // anyway when its action runs.
                setCallShow(mRing);
            } else {
                settingPosition = manager.findFirstVisibleItemPosition();
                PermissionTipsDialog.show(this, () -> {
                    setCallShow();
                });
            }
        } else if (requestCode == 64) {
            // A cancelled or empty pick returns the sheet's scope radio to default.
            RadioButton radioButton = bottomSheetDialog.findViewById(R.id.radio_type_default);
            if (resultCode == RESULT_OK && data != null) {
                mSelectedContacts = data.getParcelableArrayListExtra("contacts");
                if (mSelectedContacts == null || mSelectedContacts.isEmpty()) {
                    radioButton.setChecked(true);
                }
            } else {
                radioButton.setChecked(true);
            }
        } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
            // The result code is ignored; success means the live wallpaper is running.
            if (DynamicWallpaperManager.isWallpaperRunning(this)) {
                setWallpaperSuccess();
            } else {
                setWallpaperFail();
            }
        } else if (requestCode == 2048) {
            if (resultCode == RESULT_OK) {
                setWallpaperSuccess();
            } else {
                setWallpaperFail();
            }
        } else if (requestCode == REQUEST_CODE_RING_PERMISSION) {
            if (PermissionHelper.checkCanWritePermission(this)) {
                setRing();
            } else {
                showCheckDialog(PermissionUtil.TYPE_WRITE_SETTINGS);
            }
        }
    }

    /**
     * Asks the user to confirm the permission by hand and stores the answer. A yes retries
     * setRing, which still checks the permission itself.
     */
    private void showCheckDialog(final int permissionType) {
        AlertDialog alertDialog = new AlertDialog.Builder(ThemeDetailsActivity.this)
                .setMessage("是否已开启【" + AutoPermissionHelper.getPermissionTips(permissionType) + "】权限？")
                .setPositiveButton("已经开启", (dialogInterface, i) -> {
                    PermissionOperatingUtil.setPermissionState(permissionType, true);
                    dialogInterface.dismiss();
                    setRing();
                })
                .setNegativeButton("未开启", (dialogInterface, i) -> {
                    PermissionOperatingUtil.setPermissionState(permissionType, false);
                    dialogInterface.dismiss();
                }).create();
        alertDialog.show();
    }

    /**
     * Clears the first-back flag so later visits may show the back ad, then finishes.
     */
    private void back() {
        if (mIsFirstBackDetail) {
            SpUtil.writeBoolean("isFirstBackThemeDetail", false);
        }
        SensorDataUtil.trackClicked("视频详情页", "返回", "");
        finish();
    }

    /**
     * nextInt(10) gives 0 to 9, so random ≤ 3 shows a prepared back ad about 4 times in 10.
     * Closing that ad calls back().
     */
    @Override
    public void onBackPressed() {
        int random = new Random().nextInt(10);
        if (!mIsFirstBackDetail && mIsBackAdPrepared && mBackAdWorker != null && random <= 3) {
            mBackAdWorker.show();
        } else {
            back();
        }
    }

    /**
     * Replaces any previous back worker and loads the ad for slot key 8. With no configured
     * position, no worker exists and back always finishes directly.
     */
    private void preloadBackAd() {
        if (mBackAdWorker != null) {
            mBackAdWorker.destroy();
            mBackAdWorker = null;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        final String position = AdManager.getInstance().getAdPosition("8");
        final String adTitle = AdManager.getInstance().getAdTitle("8");
        if (!TextUtils.isEmpty(position)) {
            mBackAdWorker = new AdWorker(this, position, params, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    // Only a loaded ad lets onBackPressed show it; a later load failure turns this
                    // off again.
                    mIsBackAdPrepared = true;
                    Log.e(TAG, "onAdLoaded");
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e(TAG, "onAdFailed");
                    mIsBackAdPrepared = false;
                    SensorDataUtil.trackCSAppSceneAdResult(11, adTitle, "", position, 0);
                }

                @Override
                public void onAdClicked() {
                    Log.e(TAG, "onAdClicked");
                    int realIndex = manager.findFirstVisibleItemPosition();
                    SensorDataUtil.trackCSAppExposureClick(adTitle, 2, realIndex, position, 11, "");
                }

                @Override
                public void onAdShowed() {
                    Log.e(TAG, "onAdShowed");
                    int realIndex = manager.findFirstVisibleItemPosition();
                    SensorDataUtil.trackCSAppExposure(adTitle, 2, realIndex, position, 11, "");
                    SensorDataUtil.trackCSAppSceneAdResult(11, adTitle, "", position, 1);
                }

                @Override
                public void onAdShowFailed() {
                    Log.e(TAG, "onAdShowFailed");
                }

                @Override
                public void onAdClosed() {
                    Log.e(TAG, "onAdClosed");
                    back();
                }
            });
            mBackAdWorker.load();
        }
    }

    /**
     * Loads the call-show ad through ThemeDetailsAdListener. With no configured position, the
     * adapter gets the ad flags, the current item is refreshed, and setting starts without an ad.
     */
    final void showSetShowAd() {
        if (mSetShowAdWorker != null) {
            mSetShowAdWorker.destroy();
            mSetShowAdWorker = null;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        final String position = AdManager.getInstance().getAdPosition("7");
        final String adTitle = AdManager.getInstance().getAdTitle("7");
        if (!TextUtils.isEmpty(position)) {
            mSetShowAdWorker = new AdWorker(this, position, params, new ThemeDetailsAdListener(this, adTitle, position));
            mSetShowAdWorker.load();
        } else {
            //更新视频状态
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
     * Shares mSetShowAdWorker with the other setting ads, so starting one destroys any other in
     * progress. Every failure and the close call showVoiceSelectDialog, which runs setWallpaper
     * again, and because the position is already flagged that pass applies the wallpaper.
     */
    final void showSetWallpaperAd(final Activity activity) {
        if (mSetShowAdWorker != null) {
            mSetShowAdWorker.destroy();
            mSetShowAdWorker = null;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        String adId = "566";
        if (TextUtils.isEmpty(adId) || ConfigManager.isIsStoreCheckHide()) {
            showVoiceSelectDialog();
            return;
        }
        mSetShowAdWorker = new AdWorker(this, adId, params, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "onAdLoaded");
                mSetShowAdWorker.show();
            }

            @Override
            public void onAdFailed(String s) {
                Log.e(TAG, "onAdFailed");
                SensorDataUtil.trackCSAppSceneAdResult(10, "", "", adId, 0);
                showVoiceSelectDialog();
            }

            @Override
            public void onAdClicked() {
                Log.e(TAG, "onAdClicked");
                int realIndex = manager.findFirstVisibleItemPosition();
                SensorDataUtil.trackCSAppExposureClick("", 2, realIndex, adId, 12, "");
            }

            @Override
            public void onAdShowed() {
                Log.e(TAG, "onAdShowed");
                int realIndex = manager.findFirstVisibleItemPosition();
                SensorDataUtil.trackCSAppExposure("", 2, realIndex, adId, 12, "");
                SensorDataUtil.trackCSAppSceneAdResult(10, "", "", adId, 1);
                ToastUtils.toast("壁纸设置中\n" + "倒计时结束前请勿退出");
                if (AdManager.getInstance().needAdTips(adId)) {
                    HandlerUtil.runInMainTheard(() -> AdUtils.showAdTips(), 500);
                }
            }

            @Override
            public void onAdShowFailed() {
                Log.e(TAG, "onAdShowFailed");
                showVoiceSelectDialog();
            }

            @Override
            public void onAdClosed() {
                Log.e(TAG, "onAdClosed");
                showVoiceSelectDialog();
                // Marks the position now visible, which is normally the one flagged before the ad.
                mSetWallpaperAdArray.put(getCurrentPosition(), true);
            }
        });
        mSetShowAdWorker.load();
    }

    /**
     * Every outcome ends in setRing, but only a closed ad marks the position, so after a failed
     * load the next tap offers the ring ad again.
     */
    final void showSetRingAd() {
        if (mSetShowAdWorker != null) {
            mSetShowAdWorker.destroy();
            mSetShowAdWorker = null;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        String adId = "230";
        if (TextUtils.isEmpty(adId) || ConfigManager.isIsStoreCheckHide()) {
            setRing();
            return;
        }
        mSetShowAdWorker = new AdWorker(this, adId, params, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "onAdLoaded");
                mSetShowAdWorker.show();
            }

            @Override
            public void onAdFailed(String s) {
                Log.e(TAG, "onAdFailed");
                SensorDataUtil.trackCSAppSceneAdResult(10, "", "", adId, 0);
                setRing();
            }

            @Override
            public void onAdClicked() {
                Log.e(TAG, "onAdClicked");
                int realIndex = manager.findFirstVisibleItemPosition();
                SensorDataUtil.trackCSAppExposureClick("", 2, realIndex, adId, 12, "");
            }

            @Override
            public void onAdShowed() {
                Log.e(TAG, "onAdShowed");
                int realIndex = manager.findFirstVisibleItemPosition();
                SensorDataUtil.trackCSAppExposure("", 2, realIndex, adId, 12, "");
                SensorDataUtil.trackCSAppSceneAdResult(10, "", "", adId, 1);
                ToastUtils.toast("铃声设置中\n" + "倒计时结束前请勿退出");
                if (AdManager.getInstance().needAdTips(adId)) {
                    HandlerUtil.runInMainTheard(() -> AdUtils.showAdTips(), 500);
                }
            }

            @Override
            public void onAdShowFailed() {
                Log.e(TAG, "onAdShowFailed");
                setRing();
            }

            @Override
            public void onAdClosed() {
                Log.e(TAG, "onAdClosed");
                setRing();
                mSetRingAdArray.put(getCurrentPosition(), true);
            }
        });
        mSetShowAdWorker.load();
    }

    /**
     * Sets the extracted audio as the system ringtone and reports the result; nothing happens once
     * the screen is closing.
     */
    private void applyRing(final String audioPath) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        boolean result = SystemUtil.setSystemRingtone(this, audioPath);
        if (result) {
            setRingSuccess();
        } else {
            setRingFail();
        }

    }

    /**
     * Switches to the video wallpaper and closes the preview activity with RESULT_OK when one is
     * given.
     */
    private void applyWallpaper(final Activity previewActivity) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        VideoWallpaperService.changeWallpaper(this);
        if (previewActivity != null) {
            previewActivity.setResult(RESULT_OK);
            previewActivity.finish();
        }
    }

    /**
     * False when nothing is visible; true only for details-ad entries.
     */
    private boolean isCurrentAd() {
        int position = getCurrentPosition();
        ThemeData themeData = getCurrentData(position);
        if (themeData == null) {
            return false;
        }
        return themeData.isDetailsAd();
    }

    /**
     * Writes a non-empty title into the current page's ad title view if that view exists.
     */
    private void setAdTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Optional.ofNullable(getCurrentView().<TextView>findViewById(R.id.item_advertisement_title))
                .executeIfPresent(view -> view.setText(title));
    }

    /**
     * Keeps the worker when isKeepAd matches the current entry; otherwise destroys it and empties
     * the current page's ad container.
     */
    private void closeAd() {
        if (mAdWorker == null) {
            return;
        }

        if (isKeepAd()) {
            return;
        }

        mAdWorker.destroy();
        removeOldAdView();
        mAdWorker = null;
    }

    private void removeOldAdView() {
        Optional.ofNullable(getCurrentView().<View>findViewById(R.id.item_advertisement_container))
                .executeIfPresent(view -> {
                    ((ViewGroup) view).removeAllViews();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
    }

    /**
     * 当前数据的广告位与已加载的广告一致时保留广告
     */
    private boolean isKeepAd() {
        // The current entry's ad redirect id, or an empty string, is compared with the worker's
        // position; a match means the loaded ad already belongs to this entry.
        if (mAdWorker == null) {
            return false;
        } else {
            return Objects.equals(Optional.ofNullable(getCurentData())
                            .map(ThemeData::getAdvertisement)
                            .map(Advertisement::getRedirectId)
                            .orElse(""),
                    mAdWorker.getPosition());
        }

    }

    /**
     * Counts non-ad entries up to and including the given adapter position, minus one. Example:
     * [theme, ad, theme] with position 2 gives 1. The result is never below 0, even for −1 or an
     * empty list.
     */
    private int getThemeDataPosition(int position) {
        int result = -1;
        int count = -1;
        for (final ThemeData themeData : mThemeData) {
            // 找到一个不是广告的数据 有效的位置+1 因为是从0开始
            if (!themeData.isAd()) {
                result++;
            }
            count++;
            if (count == position) {
                break;
            }
        }
        return Math.max(0, result);
    }

    /**
     * Moves the shared player into the selected item and starts it unless it already plays this
     * theme. A non-video theme leaves the player detached. Every call also sends exposure and may
     * load the next page.
     */
    public void onPageSelected(VideoItemView itemView, final int position) {
        if (itemView == null) {
            return;
        }
        // On the current-theme list the set-show button is relabelled for every selected item.
        if (isCurrentTheme) {
            TextView titleTv = itemView.findViewById(R.id.view_video_item_set_show);
            titleTv.setText("更改");
        }

        itemView.setPlayerView(mVideoPlayerView);

        trackCSAppTemplateExposurek(position);

        // The loader decides from the position whether the last page is near and, if so, fetches
        // the next one.
        mThemeDataLoader.loadNextPageDataInLastPageWithCheck(position);

        if (null == itemView) {
            return;
        }
        itemView.setPreviewState(true);
        ThemeData themeData = mThemeData.get(position);
        // Selecting the item already playing, for example when the adapter rebinds it, keeps
        // playback running.
        if (mVideoPlayerView.isPlaying(themeData)) {
            return;
        }
        // Reset and detach come first, since a view can have only one parent before addView below.
        mVideoPlayerView.reset();
        ViewParent parent = mVideoPlayerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mVideoPlayerView);
        }
        //设置静音icon
        itemView.setMuteIcon();
        // For a non-video theme the player stays detached and stopped.
        if (!themeData.isVideo()) {
            return;
        }
        ViewGroup viewGroup = itemView.findViewById(R.id.view_video_item_video_parent);
        viewGroup.addView(mVideoPlayerView);
        // Loading opened by other flows is dismissed when the video finishes loading.
        mVideoPlayerView.setLoadCompleteListener(() -> dismissLoading());
        mVideoPlayerView.start(themeData, position);
        SensorDataUtil.trackClicked("视频详情页", "播放视频", "");
        // Scroll-related guides change only after leaving the first item: the wallpaper and ring
        // guide may appear and the watch guide is retired.
        if (position > 0) {
            showWallpaperRingGuide();
            hideVideoWatchGuideLines();
        }

        // A video starting cancels any pending scroll guide.
        HandlerUtil.removeCallbacks(mScrollGuideRunnable);
    }

    /**
     * Returns offsets, not positions: x grows with t² and y with t, so the coin moves mostly
     * vertically at first and then sweeps sideways, drawing a curve. Example: start (100, 900) and
     * end (900, 200) at t = 0.5 give (200, −350).
     */
    public class CoinFlyEvaluator implements TypeEvaluator<PointF> {
        @Override
        public PointF evaluate(float t, PointF startValue, PointF endValue) {
            float x = (endValue.x - startValue.x) * t * t;//x = (end - start) * t²
            float y = (endValue.y - startValue.y) * t;//y = (end - start) * t
            return new PointF(x, y);
        }
    }
}
