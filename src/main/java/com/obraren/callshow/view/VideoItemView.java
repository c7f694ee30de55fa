/*
 * One page of the theme detail pager. It shows a theme's cover, title, like count and set-show
 * button, and toggles the answer and hang-up buttons for the preview state. Mute and the wallpaper
 * and ring guide flags are static, so every page shares them. setData reloads the cover only when
 * the theme changes and then refreshes text through refreshListView. clickLike posts a like
 * request and refreshes only if the page still shows that theme.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.imageloader.ImageLoaderSingleton;
import com.obraren.callshow.util.RequestUtil;

/**
 * 详情页中的一页主题：封面、标题、右侧操作按钮和底部的设为来电秀按钮，预览态时显示接听/挂断
 */
public class VideoItemView extends FrameLayout {

    /**
     * Shared by every page and by VideoPlayerView, which reads it when playback starts or resumes.
     */
    private static boolean sIsMute = false;
    private static boolean sNeedWallpaperGuide = false;
    private static boolean sNeedRingGuide = false;

    private ImageView mIvCover;
    private TextView mTvTitle;
    private TextView mTvLike;
    private TextView mTvSetShow;
    private ImageView mIvVoiceSwitch;
    private View mHangup;
    private View mAnswer;
    private View mWallpaperGuide;
    private View mRingGuide;
    private ThemeData mThemeData;
    private VideoPlayerView mPlayerView;
    /**
     * 设置来电秀不用再看广告
     */
    private boolean mSetShowUnlocked;
    private boolean mIsPreview;

    public VideoItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_video_item, this, true);
        setBackgroundColor(0xFF000000);
        mIvCover = findViewById(R.id.view_video_item_cover);
        mTvTitle = findViewById(R.id.view_video_item_title);
        mTvLike = findViewById(R.id.view_video_item_like);
        mTvSetShow = findViewById(R.id.view_video_item_set_show);
        mIvVoiceSwitch = findViewById(R.id.view_video_item_voice_switch);
        mHangup = findViewById(R.id.view_video_item_hangup);
        mAnswer = findViewById(R.id.view_video_item_answer);
        mWallpaperGuide = findViewById(R.id.wallpaper_guide);
        mRingGuide = findViewById(R.id.ring_guide);
    }

    public static boolean isMute() {
        return sIsMute;
    }

    public static void setIsMute(boolean isMute) {
        sIsMute = isMute;
    }

    public static void setNeedWallpaperGuide(boolean need) {
        sNeedWallpaperGuide = need;
    }

    public static void setNeedRingGuide(boolean need) {
        sNeedRingGuide = need;
    }

    /**
     * 绑定一页数据，setShowUnlocked 为 true 时设置来电秀不用看广告
     */
    public void setData(ThemeData themeData, boolean setShowUnlocked) {
        // Rebinding the same theme keeps the loaded cover and preview state; a different theme
        // clears the old image first so it is not shown while the new one loads.
        if (mThemeData == null || !mThemeData.equals(themeData)) {
            mIvCover.setImageDrawable(null);
            ImageLoaderSingleton.getInstance().getImageLoader().loadImage(mIvCover, themeData.getCoverUrl(), getContext());
            // A new theme always leaves preview mode.
            setPreviewState(false);
        }
        mThemeData = themeData;
        mSetShowUnlocked = setShowUnlocked;
        refreshListView();
    }

    public void setPlayerView(VideoPlayerView playerView) {
        mPlayerView = playerView;
    }

    /**
     * 预览态：像来电时一样显示接听和挂断
     */
    public void setPreviewState(boolean preview) {
        mIsPreview = preview;
        mHangup.setVisibility(preview ? VISIBLE : GONE);
        mAnswer.setVisibility(preview ? VISIBLE : GONE);
    }

    public boolean isPreview() {
        return mIsPreview;
    }

    public void setMuteIcon() {
        mIvVoiceSwitch.setImageResource(sIsMute ? R.drawable.video_item_ic_voice_off : R.drawable.video_item_ic_voice_on);
    }

    public void changeMute() {
        // The shared flag flips first and the attached player follows; the icon is not redrawn
        // here, so call setMuteIcon afterward.
        sIsMute = !sIsMute;
        if (mPlayerView != null) {
            mPlayerView.setIsMute(sIsMute);
        }
    }

    /**
     * 按静态标记显示壁纸、铃声引导
     */
    public void refreshView() {
        mWallpaperGuide.setVisibility(sNeedWallpaperGuide ? VISIBLE : GONE);
        mRingGuide.setVisibility(sNeedRingGuide ? VISIBLE : GONE);
    }

    /**
     * 按当前数据刷新标题、点赞、静音和按钮文字
     */
    public void refreshListView() {
        if (mThemeData == null) {
            return;
        }
        mTvTitle.setText(mThemeData.getTitle());
        mTvLike.setText(String.valueOf(mThemeData.getLikeCount()));
        mTvLike.setSelected(mThemeData.isLike());
        setMuteIcon();
        refreshView();
        resetSetShowBtnText(mSetShowUnlocked);
    }

    /**
     * @param unlocked true 时直接设置，false 时要先看视频
     */
    public void resetSetShowBtnText(boolean unlocked) {
        mSetShowUnlocked = unlocked;
        // The current-theme label wins over the unlocked state.
        if (mThemeData != null && mThemeData.isCurrentTheme()) {
            mTvSetShow.setText("当前来电秀");
        } else {
            mTvSetShow.setText(unlocked ? "设为来电秀" : "看视频免费设置");
        }
    }

    /**
     * 点赞或取消点赞，成功后显示新的点赞数
     */
    public void clickLike() {
        // Captured so the response updates the theme that was clicked even if the page is rebound
        // meanwhile.
        final ThemeData themeData = mThemeData;
        if (themeData == null) {
            return;
        }
        RequestUtil.post("/callshow-account/api/app/material/addlikeorusecount", AddLikeOrUseCountData.class, map -> {
            map.put("templateId", themeData.getId());
            map.put("actionType", 1);
        }, result -> {
            AddLikeOrUseCountData.Data data = result.filter(d -> !d.isFailure())
                    .map(AddLikeOrUseCountData::getData).orElse(null);
            if (data == null) {
                return;
            }
            // Changed only after success, with the count taken from the response rather than
            // adjusted locally.
            themeData.setLike(!themeData.isLike());
            themeData.setLikeCount(data.getLikeCount());
            // Reference comparison: if the page now shows another theme, only the data object is
            // updated.
            if (themeData == mThemeData) {
                refreshListView();
            }
        });
    }
}
