/*
 * Shows one category's rings as a paged, pull-to-refresh list, and lets the user play a ring,
 * collect it, open a web page for it, or set it as a ringtone. requestData posts the category id,
 * page and size, and setupRingList either replaces the rows or appends to them. mPage and the size
 * of each page decide whether load-more stays on. Setting a ring runs from the row tap through
 * showSetRingVideoAd, showBottomDialog, then downloadAndSetRing or the contact picker, and ends in
 * setRingSuccess; every step reads the ring and position stored at the tap. Downloaded files are
 * remembered in SpUtil under the ring id, and isRingDownloaded checks that entry.
 */
package com.obraren.callshow.ring.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.imusic.ringshow.accessibilitysuper.permissionfix.PermissionHelper;
import com.imusic.ringshow.utils.PermissionOperatingUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.test.rommatch.activity.AutoPermissionHelper;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.PickContactsActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.AppUtil;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.base.util.ToastUtils;
import com.obraren.callshow.bean.AddCoinData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.TaskData;
import com.obraren.callshow.consts.UrlConsts;
import com.obraren.callshow.dialog.CommonCoinDialog;
import com.obraren.callshow.dialog.CommonSetSuccessDialog;
import com.obraren.callshow.dialog.PermissionStrongDialog;
import com.obraren.callshow.dialog.SuccessfulSetupDialog;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.manager.TaskManager;
import com.obraren.callshow.ring.RingPlayerCtrl;
import com.obraren.callshow.ring.adapter.RingListAdapter;
import com.obraren.callshow.ring.bean.ChooseRingResult;
import com.obraren.callshow.ring.bean.RingList;
import com.obraren.callshow.ring.dialog.SetRingBottomDialog;
import com.obraren.callshow.util.CollectedRingUtils;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.util.PermissionUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.util.SystemUtil;
import com.obraren.callshow.util.ThemeDataUtil;
import com.obraren.callshow.view.CallShowRefreshFooter;
import com.obraren.callshow.view.CallShowRefreshHeader;
import com.obraren.callshow.view.EmptyView;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.event.BaseEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RingChildListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener,
        OnLoadMoreListener, OnRefreshListener {

    /**
     * A result arriving with this request code makes onActivityResult re-check write-settings
     * permission before the set-ring dialog is offered.
     */
    private static final int REQUEST_CODE_RING_PERMISSION = 1001;
    private boolean bHasload;
    @BindView(R.id.srl_ring_list)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.rv_ring_list)
    RecyclerView rvRingList;
    /**
     * Created on the first set-ring tap, reused for every later tap, and destroyed in onDestroy.
     */
    private AdWorker mVideoAdWorker;
    private RingListAdapter mAdapter;
    /**
     * One-based page index: refresh resets it to 1, load-more increments it, and requestData steps
     * it back when a page comes back empty or fails.
     */
    private int mPage = 1;
    /**
     * A page shorter than this is taken as the last one and turns load-more off.
     */
    private int mPageSize = 40;

    /**
     * The open set-ring dialog, set to null whenever it is dismissed so that the confirm callback
     * and setRingSuccess never dismiss it twice.
     */
    private SetRingBottomDialog dialog;
    /**
     * Ring and adapter position from the last set-ring tap; the ad, dialog, download and contact
     * callbacks read these fields, not their own arguments, so a new tap redirects any flow still
     * pending.
     */
    private RingList.DataBean.ListBean mCurRingInfo;
    private int mCurRingPosition;
    /**
     * Reward record from the last addSetSuccessCoin response; addSucessDoubleCoin needs its detail
     * id and types to double that exact entry, and it is null after a failed reward.
     */
    private AddCoinData.AddCoinInfo mAddCoinInfo;
    /**
     * Set once a non-empty page has arrived, after which delayLoadData stops reloading.
     */
    private boolean mIsLoadSuccess = false;

    /**
     * Both strings go into the arguments bundle; initView and requestData do nothing when the
     * arguments are missing, and they fall back to empty strings for missing keys.
     */
    public static RingChildListFragment newInstance(String ringTitle, String ringClassifyId) {

        Bundle args = new Bundle();
        args.putString("ringTitle", ringTitle);
        args.putString("ringClassifyId", ringClassifyId);

        RingChildListFragment fragment = new RingChildListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers for playback events and builds the list once, on first visibility; the data itself
     * is fetched by delayLoadData, and the response callback skips its work while mAdapter is
     * still null.
     */
    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reloads on each delayed-load call until one page has loaded successfully.
     */
    @Override
    public void delayLoadData() {
        super.delayLoadData();
        if (!mIsLoadSuccess) {
            requestData();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ringsdk_fragment_ring_child_list;
    }

    /**
     * Pairs with the registration in onFirstUserVisible; the ad worker only exists if the user
     * tapped a set-ring button.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mVideoAdWorker != null) {
            mVideoAdWorker.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the permission screen, a granted permission goes straight to the
        // set-ring dialog; otherwise the user is asked to confirm the permission by hand.
        if (requestCode == REQUEST_CODE_RING_PERMISSION) {
            if (PermissionHelper.checkCanWritePermission(getActivity())) {
                showBottomDialog();
            } else {
                // 手机铃声权限，二次校验
                showCheckDialog(com.test.rommatch.util.PermissionUtil.TYPE_WRITE_SETTINGS);
            }
        } else if (requestCode == 64 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // Contacts chosen in PickContactsActivity, started with request code 64 from the
            // dialog's contact button.
            ArrayList<ContactInfo> list = data.getParcelableArrayListExtra("contacts");
            // Proceeds only if a file for the current ring is already stored; if the download
            // begun by the contact button has not finished yet, the picked contacts are dropped
            // without a message.
            if (mCurRingInfo != null && !TextUtils.isEmpty(mCurRingInfo.getId())
                    && isRingDownloaded(mCurRingInfo.getId())) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The same file is applied to every contact, and the results are OR-ed together:
                // with three contacts where the first two fail and the third succeeds, isSuccess
                // ends true and the set counts as a success.
                String path = SpUtil.readString(mCurRingInfo.getId());
                boolean isSuccess = false;
                for (ContactInfo contactInfo : list) {
                    if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getContactId())) {
                        isSuccess |= SystemUtil.setRingtoneToContact(contactInfo.getContactId(), path, getActivity());
                    }
                }
                if (isSuccess) {
                    // Passing false keeps the stored default-ringtone id unchanged, because only
                    // chosen contacts received this ring.
                    setRingSuccess(mCurRingPosition, mCurRingInfo, false);
                } else {
                    ToastUtils.showToast("设置失败，请重试");
                    SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), false);
                }
            }
        }
    }

    private void initView() {
        if (getActivity() == null || getArguments() == null) {
            return;
        }
        // The fragment itself handles both pull-down refresh and load-more; auto load-more fires
        // onLoadMore as the list nears its end.
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshHeader(new CallShowRefreshHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new CallShowRefreshFooter(getActivity()));
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableAutoLoadMore(true);

        String title = getArguments().getString("ringTitle", "");
        // The category title goes to the adapter; rows start empty until the first response
        // arrives.
        mAdapter = new RingListAdapter(title, new ArrayList<>());
        mAdapter.setOnItemChildClickListener(this);
        rvRingList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Binding to the RecyclerView here is what lets setupRingList attach an empty view later.
        mAdapter.bindToRecyclerView(rvRingList);
    }

    private void requestData() {
        if (getActivity() == null || getArguments() == null) {
            return;
        }
        // Every request sends the category from the arguments together with the current mPage and
        // mPageSize.
        String ringClassifyId = getArguments().getString("ringClassifyId", "");
        RequestUtil.post("/callshow-account/api/ring/ring_list", RingList.class, map -> {
            map.put("classifyId", ringClassifyId);
            map.put("page", mPage);
            map.put("size", mPageSize);
        }, result -> {
            // The response may arrive after the fragment lost its activity, or before initView
            // built the adapter.
            if (getActivity() == null || mAdapter == null) {
                return;
            }

            // A missing response or a missing data field both reduce to null here and take the
            // empty branch below.
            RingList.DataBean dataBean = result.map(RingList::getData)
                    .orElse(null);

            if (dataBean != null && dataBean.getList() != null && dataBean.getList().size() > 0) {
                setupRingList(dataBean.getList());
                mIsLoadSuccess = true;
            } else {
                // The pull ends too, and the page is asked for again by the next pull.
                mPage = Math.max(1, mPage - 1);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }

            // The hint text is chosen on every response, even one that loaded rows; a failure flag
            // or an absent result gives the network-error hint plus a toast, and anything else
            // gives the no-data hint.
            if (result.mapToBoolean(BaseModel::isFailure).orElse(false) || result.isEmpty()) {
                mEmptyView.setEmptyTips("网络出错，请下拉重新刷新");
                Toast.makeText(getActivity(), "网络出错，请重试", Toast.LENGTH_SHORT).show();
            } else {
                mEmptyView.setEmptyTips("暂无数据，请下拉重新刷新");
            }

            // Visibility depends only on what the adapter already holds, so a failed load-more
            // leaves earlier rows on screen and the empty view hidden.
            if (mAdapter.getData() == null || mAdapter.getData().isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only non-empty pages arrive here; page 1 replaces all rows and ends the refresh, and later
     * pages append and end the load-more.
     */
    private void setupRingList(List<RingList.DataBean.ListBean> list) {
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        if (mPage == 1) {
            mAdapter.setNewData(list);
            mRefreshLayout.finishRefresh();

            // The static flag limits auto-play to once across all list instances: a bare view
            // given the row's click id is passed to onItemChildClick for position 0 after 1000 ms,
            // so it acts like a tap on the first row.
            if (!RingPlayerCtrl.isAutoPlay && rvRingList != null) {
                View view = new View(getActivity());
                view.setId(R.id.cl_ring_item);
                rvRingList.postDelayed(() -> {
                    onItemChildClick(mAdapter, view, 0);
                    RingPlayerCtrl.isAutoPlay = true;
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }, 1000);
            }

        } else {
            mAdapter.addData(list);
            mRefreshLayout.finishLoadMore();
        }
        // The adapter shows this layout whenever its data is empty, separately from mEmptyView.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.ringsdk_layout_empty_ring, null);
        mAdapter.setEmptyView(emptyView);

        // With a page size of 40, a page of 40 keeps load-more on, while a page of 25 turns it off
        // until the next refresh.
        boolean hasMore = list.size() < this.mPageSize ? false : true;
        mRefreshLayout.setEnableLoadMore(hasMore);
    }

    /**
     * Posts an event, then either goes straight to the permission check (store-check hide on) or
     * loads a rewarded video whose callbacks lead to the same check.
     */
    private void showSetRingVideoAd(RingList.DataBean.ListBean ringInfo) {
        if (getActivity() == null || ringInfo == null) {
            return;
        }

        // 展示来电设置铃声广告
        EventBus.getDefault().post(new BaseEvent(30));

        SpUtil.readBoolean("ringSetAdSwitch", false);
        // In this mode no ad is loaded; missing write-settings permission opens the permission
        // dialog, and otherwise the set-ring dialog opens at once.
        if (ConfigManager.isIsStoreCheckHide()) {
            if (!PermissionHelper.checkCanWritePermission(getActivity())) {
                PermissionStrongDialog.show(this, 6);
                SensorDataUtil.trackDialog("铃声列表", 38);
                SensorDataUtil.trackActivityView("来电秀铃声模块",
                        "展示前往修改手机铃声权限引导弹窗", 13);
            } else {
                showBottomDialog();
            }
            return;
        }
        // The listener is built once and reads mCurRingInfo only when each callback runs, so later
        // taps reuse it for whichever ring was tapped last.
        if (mVideoAdWorker == null) {
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(null);
            mVideoAdWorker = new AdWorker(getActivity(), "880", params, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    // The video is shown as soon as it loads; load itself is called at the end of
                    // this method on every tap.
                    mVideoAdWorker.show();
                    SensorDataUtil.trackCSAppSceneAdResult(86,
                            "彩铃列表设铃声广告", "", "880", 1);
                }

                @Override
                public void onAdFailed(String s) {
                    // A failed ad falls back to the same permission or dialog step that closing a
                    // shown ad leads to, so setting still works without the video.
                    if (!PermissionHelper.checkCanWritePermission(getActivity())) {
                        PermissionStrongDialog.show(RingChildListFragment.this, 6);
                        SensorDataUtil.trackDialog("铃声列表", 38);
                        SensorDataUtil.trackActivityView("来电秀铃声模块",
                                "展示前往修改手机铃声权限引导弹窗", 13);
                    } else {
                        showBottomDialog();
                    }
                    SensorDataUtil.trackCSAppSceneAdResult(86,
                            "彩铃列表设铃声广告", "", "880", 0);
                }

                @Override
                public void onAdClicked() {
                    SensorDataUtil.trackActivityView("来电秀铃声模块",
                            "点击激励视频", 12);
                    SensorDataUtil.trackCSAppExposureClick("彩铃列表设铃声广告",
                            2, 5, "880",
                            86, "");
                }

                // The ring starts downloading while the video plays, under its id, so the file is
                // usually stored by the time the dialog is confirmed; playback pauses for the
                // video and resumes when it closes.
                @Override
                public void onAdShowed() {
                    ToastUtils.toast("铃声设置中\n倒计时结束前请勿退出");
                    preDownloadRing(mCurRingInfo.getAudiourl(), mCurRingInfo.getId(), mCurRingInfo.getTitle());
                    CallShowApplication.getApplication().setShowRingVideoAd(mCurRingInfo.getId());

                    SensorDataUtil.trackActivityView("来电秀铃声模块",
                            "展示激励视频", 11);
                    SensorDataUtil.trackCSAppExposure("彩铃列表设铃声广告",
                            2, 5, "880",
                            86, "");
                    SensorDataUtil.trackCSAppSceneAdResult(86,
                            "彩铃列表设铃声广告", "", "880", 1);
                    RingPlayerCtrl.pause();
                }


                @Override
                public void onAdClosed() {
                    if (!PermissionHelper.checkCanWritePermission(getActivity())) {
                        PermissionStrongDialog.show(RingChildListFragment.this, 6);
                        SensorDataUtil.trackDialog("铃声列表", 38);
                        SensorDataUtil.trackActivityView("来电秀铃声模块",
                                "展示前往修改手机铃声权限引导弹窗", 13);
                    } else {
                        showBottomDialog();
                    }
                    RingPlayerCtrl.continuePlay();
                }
            });
        }
        // Loading again on every tap reuses the worker and its listener; showing waits for
        // onAdLoaded.
        mVideoAdWorker.load();
    }

    /**
     * Needs mCurRingInfo from the tap; both dialog buttons start from the same ring but follow
     * separate paths.
     */
    private void showBottomDialog() {
        if (getActivity() == null || mCurRingInfo == null) {
            return;
        }

        // Centered dialog with a zero vertical offset.
        dialog = new SetRingBottomDialog(getActivity(), Gravity.CENTER) {
            @Override
            public int getDistanceY() {
                return 0;
            }
        };
        // Auto-dismiss is off, so the dialog stays until code dismisses it: the default button
        // closes it at once, while the contact button leaves it open until setRingSuccess closes
        // it.
        dialog.setAutoDissmiss(false);
        dialog.confirmClickCallback(view -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // 设置默认来电铃声
            downloadAndSetRing(mCurRingInfo.getAudiourl(), mCurRingInfo.getId(), mCurRingInfo.getTitle(), true);
            SensorDataUtil.trackActivityView("来电秀铃声模块",
                    "点击默认来电铃声按钮", 15);
            SensorDataUtil.trackCSAppDialogClick("铃声列表", 39, "默认来电铃声");
        });
        // With false, downloadAndSetRing only fetches a missing file and never sets it;
        // onActivityResult later applies the stored path to the picked contacts.
        dialog.cancelClickCallback(view -> {
            // 设置特定联系人铃声
            downloadAndSetRing(mCurRingInfo.getAudiourl(), mCurRingInfo.getId(), mCurRingInfo.getTitle(), false);

            // 校验联系人权限
            PermissionUtil.requestGroupPermission(Manifest.permission_group.CONTACTS, getActivity(),
                    new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onSuccess(String permission, String permissionName) {
                            Intent intent = new Intent(getActivity(), PickContactsActivity.class);
                            // Request code 64 routes the picked contacts back into
                            // onActivityResult.
                            startActivityForResult(intent, 64);
                        }

                        @Override
                        public void onFailed(String permission) {
                            ToastUtils.showToast("无法选择联系人，请在设置中打开通讯录权限后重试");
                            SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), false);
                        }
                    });
            SensorDataUtil.trackActivityView("来电秀铃声模块",
                    "点击特定联系人按钮", 16);
            SensorDataUtil.trackCSAppDialogClick("铃声列表", 39, "特定联系人");
        });
        dialog.showDialog();
        SensorDataUtil.trackDialog("铃声列表", 39);
        SensorDataUtil.trackActivityView("来电秀铃声模块",
                "展示设置来电铃声弹窗", 14);
    }

    /**
     * The user's own answer is stored as the permission state; "yes" opens the set-ring dialog,
     * while "no" ends the attempt with a failure toast and a failed-status event.
     */
    private void showCheckDialog(int permissionType) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否已开启【" + AutoPermissionHelper.getPermissionTips(permissionType) + "】权限？");
        builder.setPositiveButton("已经开启", (dialogInterface, i) -> {
            PermissionOperatingUtil.setPermissionState(permissionType, true);
            dialogInterface.dismiss();
            showBottomDialog();
        });
        builder.setNegativeButton("未开启", (dialogInterface, i) -> {
            PermissionOperatingUtil.setPermissionState(permissionType, false);
            dialogInterface.dismiss();
            ToastUtils.showToast("设置失败，请重试");
            SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), false);
        });
        builder.show();
    }

    /**
     * Stores the file as <ringId>.aac in the ring directory and records its path only on success;
     * nothing happens if a file for the ring is already stored.
     */
    private void preDownloadRing(String audiourl, String ringId, String ringTitle) {
        if (getActivity() == null) {
            return;
        }
        if (!isRingDownloaded(ringId)) {
            String ringDirectory = ThemeDataUtil.getRingDirectory();
            String targetPath = ringDirectory + File.separator + ringId + ".aac";
            // Rejects ids that would move the file out of the ring directory, such as "../x",
            // which resolves to a sibling of the directory.
            if (!isInsideDirectory(ringDirectory, targetPath)) {
                return;
            }
            RequestUtil.downLoadFile(audiourl,
                    targetPath, file -> {

                        // The download callback switches to the UI thread before writing the path
                        // to SpUtil, also when the user has left the list.
                        HandlerUtil.runInMainTheard(() -> {
                            // Only a regular file that exists is recorded, so a failed or partial
                            // result leaves no SpUtil entry and the ring counts as not downloaded.
                            if (file != null && file.isFile() && file.exists()) {
                                SpUtil.writeString(ringId, file.getAbsolutePath());
                            }
                        });
                    });
        }
    }

    /**
     * A stored file is reused; a missing one is downloaded and, when saveAsDefault is true, set as
     * the system ringtone once the download finishes.
     */
    private void downloadAndSetRing(String audiourl, String ringId, String ringTitle, boolean saveAsDefault) {
        if (getActivity() == null) {
            return;
        }

        if (isRingDownloaded(ringId)) {
            // The contact path needs only the stored file, which onActivityResult applies later,
            // so there is nothing more to do here.
            if (!saveAsDefault) {
                return;
            }
            String ringPath = SpUtil.readString(ringId);
            boolean success = SystemUtil.setSystemRingtone(getActivity(), ringPath);
            if (success) {
                setRingSuccess(mCurRingPosition, mCurRingInfo, true);
            } else {
                ToastUtils.showToast("设置失败，请重试");
                SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), false);
            }
        } else {
            //下载来电铃声
            String ringDirectory = ThemeDataUtil.getRingDirectory();
            // New downloads are named "<app name>-<title>.aac", unlike pre-downloads named by id;
            // both record their path under the same ring id, and the later write replaces the
            // earlier one.
            String targetPath = ringDirectory + File.separator + AppUtil.getAppName(getActivity(),
                    getActivity().getPackageName()) + "-" + ringTitle + ".aac";
            // A title containing path segments that would leave the ring directory ends the
            // attempt as a failure before any download starts.
            if (!isInsideDirectory(ringDirectory, targetPath)) {
                ToastUtils.showToast("设置失败，请重试");
                SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), false);
                return;
            }
            RequestUtil.downLoadFile(audiourl,
                    targetPath, file -> {

                        // The path is kept even when the user has left the list; the ring is then
                        // not set.
                        HandlerUtil.runInMainTheard(() -> {
                            // The path is written before the saveAsDefault check, so a
                            // contact-flow download still becomes available to onActivityResult.
                            if (file != null && file.isFile() && file.exists()) {
                                SpUtil.writeString(ringId, file.getAbsolutePath());
                                if (!saveAsDefault || getActivity() == null) {
                                    return;
                                }
                                boolean success = SystemUtil.setSystemRingtone(getActivity(), file.getAbsolutePath());
                                if (success) {
                                    setRingSuccess(mCurRingPosition, mCurRingInfo, true);
                                } else {
                                    ToastUtils.showToast("设置失败，请重试");
                                    SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), false);
                                }
                            } else {
                                ToastUtils.showToast("设置失败，请重试");
                                SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), false);
                            }
                        });
                    });
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, and a separator is
     * added so that a base of "/a/ring" does not accept "/a/ring2/x"; any IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when a path is stored for the id and it still names an existing regular file, so
     * an entry whose file was deleted triggers a new download.
     */
    private boolean isRingDownloaded(String ringId) {
        if (!TextUtils.isEmpty(ringId)) {
            String path = SpUtil.readString(ringId);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                return file.isFile() && file.exists();
            }
        }
        return false;
    }

    private void setRingSuccess(int position, RingList.DataBean.ListBean ringInfo, boolean saveSetRingId) {
        // The position is checked against the current adapter size, since a refresh between the
        // tap and the result may have replaced the rows.
        if (ringInfo == null || position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Store-check hide mode shows only a plain success dialog; otherwise task 103 is reported,
        // and its reply decides which reward dialog is shown.
        if (ConfigManager.isIsStoreCheckHide()) {
            SuccessfulSetupDialog.show(getActivity(), 5);
        } else {
            TaskManager.uploadTaskData(103, 0L, data -> {
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }

                if (data != null) {
                    TaskData.TaskInfo taskInfo = data.getTaskDTO();
                    // The ring-done flag is set when the task reports done or grants no points,
                    // and all rows are redrawn so they reflect it.
                    if ((taskInfo != null && taskInfo.isDone()) || data.getPoint() <= 0) {
                        ConfigManager.setIsRingDone(true);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (data.getPoint() > 0) {
                        // A positive grant offers to double via an ad; after a successful ad and a
                        // confirmed double, the dialog shows twice the points, so 50 is shown as
                        // 100.
                        CommonCoinDialog.show(getActivity(), "铃声页", 10, data.getPoint(), false, false,
                                new BaseDialog.OnActionListener() {
                                    @Override
                                    public void onPositive() {
                                        // The task's own coin record is doubled, as in the task centre.
                                        AdManager.getInstance().showSpashAd("907", 87, getActivity(), success -> {
                                            if (success) {
                                                TaskManager.getTaskDoubleCoin(data, ok -> {
                                                    if (ok && getActivity() != null) {
                                                        CommonCoinDialog.show(getActivity(), "铃声页", 10,
                                                                data.getPoint() * 2, true, false, null);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNegative() {
                                        AdManager.getInstance().showSpashAd("903", 88,
                                                getActivity(), null);
                                    }
                                });
                    } else {
                        CommonSetSuccessDialog.show(getActivity(), "铃声页", 5);
                    }
                } else {
                    CommonSetSuccessDialog.show(getActivity(), "铃声页", 5);
                }
            });
        }
        SensorDataUtil.trackDialog("铃声列表", 37);
        // The status event always carries the title of the ring from the last tap.
        SensorDataUtil.trackSetRingStatus("铃声列表", mCurRingInfo.getTitle(), true);
        // 保存开启秀的铃声
        if (saveSetRingId) {
            // Only the default-ringtone path records the set ring's id and name and marks its row
            // in the adapter; contact-only sets leave these untouched.
            SpUtil.writeString("setRingCrbtId", ringInfo.getId());
            SpUtil.writeString("currentRingName", ringInfo.getTitle());
            mAdapter.updateSetRingSuccessId(position);
        }
    }

    /**
     * The request type is 3 for type 3, 4 for type 4, and 5 for any other value, so a type of 10
     * is sent as 5.
     */
    private void addSetSuccessCoin(int type, boolean canDouble) {
        RequestUtil.post("/callshow-account/api/video/point/v2/add", AddCoinData.class, map -> {
            int detailType = 4;
            if (type == 3) {
                detailType = 3;
            } else if (type != 4) {
                detailType = 5;
            }
            map.put("type", detailType);
            map.put("nextType", 1);
        }, result -> {

            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                return;
            }
            long coin = 0;
            // Overwritten on every call; a null result shows a toast, keeps coin at 0, and then
            // shows the plain success dialog.
            mAddCoinInfo = result.map(AddCoinData::getData)
                    .orElse(null);
            if (mAddCoinInfo != null) {
                ConfigManager.setIsFirstSetCoin(false);
                coin = mAddCoinInfo.getPoint();
                // The day's coin total grows by the points granted here.
                ConfigManager.setTodayCoin(ConfigManager.getTodayCoin() + coin);
            } else {
                ToastUtils.showToast("金币奖励失败，请稍后重试！", Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
            if (coin > 0) {
                CommonCoinDialog.show(getActivity(), "铃声页", type, coin, false, canDouble,
                        new BaseDialog.OnActionListener() {
                            @Override
                            public void onPositive() {
                                // Doubling runs only after the ad reports success, and uses the
                                // mAddCoinInfo stored by this response.
                                showDoubleAd(type);
                            }

                            @Override
                            public void onNegative() {
                                AdManager.getInstance().showSpashAd("903", 88, getActivity(),
                                        null);
                            }
                        });
            } else {

                CommonSetSuccessDialog.show(getActivity(), "铃声页", type);
            }
        });
    }

    final void showDoubleAd(int type) {
        // Ad "907" is shown first; the double request is sent only when it reports success.
        AdManager.getInstance().showSpashAd("907", 87, getActivity(), success -> {
            if (success) {
                addSucessDoubleCoin(type);
            }
        });
    }

    /**
     * Needs the record stored by addSetSuccessCoin; the original points were already counted, so
     * success adds them once more and shows the doubled figure, meaning 30 points add another 30
     * and the dialog shows 60.
     */
    private void addSucessDoubleCoin(int coinType) {
        if (mAddCoinInfo == null) {
            return;
        }
        RequestUtil.post("/callshow-account/api/video/point/double", BaseModel.class, map -> {
            map.put("coinDetailId", mAddCoinInfo.getCoinDetailId());
            map.put("coinDetailType", mAddCoinInfo.getCoinDetailType());
            map.put("doubleBusinessType", mAddCoinInfo.getDoubleBusinessType());
        }, result -> {

            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                return;
            }
            // A failure flag or an absent result both count as a failed double, and today's total
            // is left unchanged.
            boolean failure = result.mapToBoolean(BaseModel::isFailure).orElse(false);
            boolean isEmpty = result.isEmpty();
            if (failure || isEmpty) {
                ToastUtils.showToast("翻倍失败", Toast.LENGTH_LONG, Gravity.BOTTOM);
            } else {
                ToastUtils.showToast("奖励已翻倍", Toast.LENGTH_LONG, Gravity.BOTTOM);
                ConfigManager.setTodayCoin(ConfigManager.getTodayCoin() + mAddCoinInfo.getPoint());

                CommonCoinDialog.show(getActivity(), "铃声页", coinType, mAddCoinInfo.getPoint() * 2, true,
                        false, new BaseDialog.OnActionListener() {
                            @Override
                            public void onPositive() {

                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }

        });
    }

    /**
     * Events 29 and 34 clear the playing row by setting index -1; event 33 passes its string data
     * to the adapter's string form of updatePlayIndex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSunbscribe(BaseEvent event) {
        if (event.getWhat() == 29) {
            mAdapter.updatePlayIndex(-1);
        } else if (event.getWhat() == 34) {
            mAdapter.updatePlayIndex(-1);
        } else if (event.getWhat() == 33) {
            mAdapter.updatePlayIndex(String.valueOf((String) event.getData()));
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The bounds check also guards the synthetic auto-play call, for example when the first
        // page's rows were replaced during the delay.
        if (adapter == null || position < 0 || position >= adapter.getItemCount() || view == null) {
            return;
        }
        if (view.getId() == R.id.cl_ring_item) {
            // 铃声播放
            RingList.DataBean.ListBean item = mAdapter.getItem(position);
            if (item != null && !TextUtils.isEmpty(item.getAudiourl())) {
                // The player gets the full current list, and event 31 carries the adapter's
                // resolved play index along with the ring's title and URL.
                RingPlayerCtrl.putList(mAdapter.getData());
                mAdapter.updatePlayIndex(position);
                ChooseRingResult ringResult = new ChooseRingResult(mAdapter.getPlayIndex(),
                        item.getTitle(), item.getAudiourl());
                EventBus.getDefault().post(new BaseEvent(31, ringResult));
            }
            SensorDataUtil.trackActivityView("来电秀铃声模块",
                    "点击铃声", 3);
        } else if (view.getId() == R.id.tv_collect) {
            // 铃声收藏
            RingList.DataBean.ListBean item = mAdapter.getItem(position);
            if (item != null) {
                // Toggles the collected state and redraws only this row so its collect button
                // updates.
                boolean isCollected = CollectedRingUtils.isRingCollected(item.getId());
                if (isCollected) {
                    CollectedRingUtils.removeCollectedRing(item);
                    mAdapter.notifyItemChanged(position);
                } else {
                    CollectedRingUtils.insertCollectedRing(item);
                    mAdapter.notifyItemChanged(position);
                }
            }
            SensorDataUtil.trackActivityView("来电秀铃声模块",
                    "点击收藏按钮", 5);
            SensorDataUtil.trackClicked("铃声列表", "收藏按钮", "");
        } else if (view.getId() == R.id.tv_crbt) {
            // 彩铃
            RingList.DataBean.ListBean item = mAdapter.getItem(position);
            if (item != null) {
                // Opens a web view on the URL built from the ring id.
                JumpUtil.jumpToWebView(getActivity(), UrlConsts.getCrbtUrl(item.getId()));
            }
            SensorDataUtil.trackActivityView("来电秀铃声模块",
                    "点击彩铃按钮", 6);
            SensorDataUtil.trackClicked("铃声列表", "彩铃按钮", "");
        } else if (view.getId() == R.id.tv_set_crbt) {
            // 设置铃声
            RingList.DataBean.ListBean item = mAdapter.getItem(position);
            // A ring missing its URL, title or id is ignored, although the tap is still tracked.
            if (item != null && !TextUtils.isEmpty(item.getAudiourl())
                    && !TextUtils.isEmpty(item.getTitle())
                    && !TextUtils.isEmpty(item.getId())) {
                // These two fields are what every later step of the set-ring flow reads.
                mCurRingPosition = position;
                mCurRingInfo = item;
                // 设置铃音之前先关闭铃音播放
                mAdapter.updatePlayIndex(-1);
                showSetRingVideoAd(item);
            }
            SensorDataUtil.trackActivityView("来电秀铃声模块",
                    "点击设铃声按钮", 4);
            SensorDataUtil.trackClicked("铃声列表", "设铃声按钮", "");
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advances before requesting; requestData steps the page back if the new page comes back
        // empty or fails.
        mPage++;
        requestData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Restarts from the first page, whose rows then replace the current ones; the adapter also
        // releases its own ad worker.
        mPage = 1;
        requestData();

        if (mAdapter != null) {
            mAdapter.releaseAdWorker();
        }
    }
}
