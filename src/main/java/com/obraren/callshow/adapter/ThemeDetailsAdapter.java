/*
 * Full-screen list for the theme details screen: each ThemeData becomes either a VideoItemView
 * page or, when it is a details ad, an ad page. The adapter brings the list to mFirstPosition and
 * reports that page once through OnPositionCoverListener, using the LinearLayoutManager passed to
 * setManager. Button visibility follows mLikeShareOnly, and each page's set-show state is read
 * from a copy of the activity's per-position ad record.
 */
package com.obraren.callshow.adapter;

import android.app.Activity;
import android.util.LongSparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.callshow.R;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;

import java.util.List;

/**
 * 详情页的整屏列表：主题页是 VideoItemView，详情页广告是一页广告位
 */
public class ThemeDetailsAdapter extends BaseQuickAdapter<ThemeData, BaseViewHolder> {

    private static final int TYPE_THEME = 1;
    private static final int TYPE_AD = 2;

    public interface OnPositionCoverListener {
        /**
         * 一页占满屏幕，成为当前页
         */
        void onCover(VideoItemView view, int position);
    }

    private final Activity mActivity;
    /**
     * The position the list should open at; it is used only until mFirstCovered is set.
     */
    private int mFirstPosition;
    /**
     * Set once the page at the first position has been bound and reported; after that, both the
     * scroll and the report stop.
     */
    private boolean mFirstCovered;
    private OnPositionCoverListener mOnPositionCoverListener;
    private LinearLayoutManager mManager;
    /**
     * Keyed by adapter layout position; a missing key reads as false.
     */
    private LongSparseArray<Boolean> mSetShowAdArray = new LongSparseArray<>();
    private boolean mLikeShareOnly;

    public ThemeDetailsAdapter(List<ThemeData> data, Activity activity, int firstPosition) {
        super(data);
        mActivity = activity;
        mFirstPosition = firstPosition;
        // The first page may arrive after the list's first layout, which drops a pending scroll,
        // so the first position is scrolled to again when the data comes.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only notifyDataSetChanged reaches onChanged, not range inserts. Example: a first
                // position of 5 does nothing with 3 items and scrolls to 5 with 8 items; position
                // 0 is skipped because the list already starts there.
                if (!mFirstCovered && mManager != null && mFirstPosition > 0 && mFirstPosition < getData().size()) {
                    mManager.scrollToPosition(mFirstPosition);
                }
            }
        });
    }

    public void setOnPositionCoverListener(OnPositionCoverListener listener) {
        mOnPositionCoverListener = listener;
    }

    public void setFirstPosition(int firstPosition) {
        // Takes effect only before the first cover; after that, mFirstCovered blocks both the
        // scroll and the report.
        mFirstPosition = firstPosition;
    }

    public void setManager(LinearLayoutManager manager) {
        // Without a manager the data observer never scrolls.
        mManager = manager;
    }

    /**
     * 只显示点赞和分享：设为来电秀、壁纸、铃声、静音和广告页的查看详情都不显示
     */
    public void setLikeShareOnly(boolean likeShareOnly) {
        mLikeShareOnly = likeShareOnly;
    }

    /**
     * 已看过设置来电秀广告的位置，之后绑定的页按钮文字随之改变
     */
    public void updateSetShowAdArray(LongSparseArray<Boolean> setShowAdArray) {
        // The array is copied, so later edits to the caller's array are not seen until the next
        // call, and pages already bound keep their text until they are rebound.
        mSetShowAdArray = setShowAdArray.clone();
    }

    @Override
    protected int getDefItemViewType(int position) {
        ThemeData data = getItem(position);
        // A null item is treated as a theme page.
        return data != null && data.isDetailsAd() ? TYPE_AD : TYPE_THEME;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return createBaseViewHolder(parent, R.layout.item_theme_details_ad);
        }
        VideoItemView itemView = new VideoItemView(parent.getContext());
        // MATCH_PARENT in both directions makes each theme page fill the list, one page per
        // screen.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return createBaseViewHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeData item) {
        // The layout position is also the key into mSetShowAdArray.
        final int position = helper.getLayoutPosition();
        if (helper.getItemViewType() == TYPE_AD) {
            Advertisement advertisement = item.getAdvertisement();
            helper.setText(R.id.item_advertisement_title, advertisement.getTitle());
            // The details button is a child click, handled through the adapter's item child click
            // listener.
            helper.addOnClickListener(R.id.item_advertisement_go_details);
            helper.setGone(R.id.item_advertisement_go_details, !mLikeShareOnly);
            if (advertisement.isVideoAd()) {
                // Only video ads are loaded into the page; other ads show just their title.
                loadAd(helper.getView(R.id.item_advertisement_container), advertisement.getRedirectId());
            }
            return;
        }
        final VideoItemView itemView = (VideoItemView) helper.itemView;
        // The page counts as unlocked if an ad was watched at this position or if the
        // isFirstSetShow preference is still true, which it is when it was never written. Example:
        // position 4, absent from the array, with the preference false, gives false.
        itemView.setData(item, mSetShowAdArray.get(position, false) || SpUtil.readBoolean("isFirstSetShow", true));
        helper.addOnClickListener(R.id.view_video_item_like, R.id.view_video_item_share, R.id.view_video_item_wallpaper,
                R.id.view_video_item_ring, R.id.view_video_item_voice_switch, R.id.view_video_item_set_show,
                R.id.view_video_item_hangup, R.id.view_video_item_answer, R.id.wallpaper_guide, R.id.ring_guide);
        for (int id : new int[]{R.id.view_video_item_set_show, R.id.view_video_item_wallpaper, R.id.view_video_item_ring,
                R.id.view_video_item_voice_switch}) {
            // setGone's flag means visible, so these four buttons appear only when mLikeShareOnly
            // is false.
            helper.setGone(id, !mLikeShareOnly);
        }
        // Fires only once, for the first bind of mFirstPosition.
        if (!mFirstCovered && position == mFirstPosition && mOnPositionCoverListener != null) {
            mFirstCovered = true;
            // Runs once the item is attached, after this layout pass.
            itemView.post(() -> mOnPositionCoverListener.onCover(itemView, position));
        }
    }

    /**
     * 视频广告加载进这一页的广告容器
     */
    private void loadAd(@NonNull ViewGroup container, String position) {
        // A container that already has children is skipped, so rebinding the page does not load a
        // second ad into it.
        if (mActivity == null || container.getChildCount() > 0) {
            return;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        // The one-element array lets the listener, which is built in the same statement, reach the
        // worker once it is assigned.
        final AdWorker[] adWorker = new AdWorker[1];
        adWorker[0] = new AdWorker(mActivity, position, params, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                adWorker[0].show();
            }
        });
        adWorker[0].load();
    }
}
