/*
 * Loads a material list page by page over RequestUtil.post, keeping one loader per key in a static
 * map so every screen using the same key shares the same pages. Callers register listeners by tag,
 * call loadFistPageData, then call loadNextPageDataInLastPageWithCheck as the list scrolls. Each
 * response is merged into mThemeData before being handed unchanged to every listener. A request
 * sequence number makes responses from a first-page load that a newer one replaced get dropped.
 */
package com.obraren.callshow.util;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.consts.UrlConsts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页加载一个分类的素材；每个键（类型或分类 id）一个实例，页面按 tag 注册监听
 */
public class ThemeDataLoader {

    private static final int PAGE_SIZE = 10;
    /**
     * Entries are only ever added, so an instance keeps its pages and listeners from one screen to
     * the next.
     */
    private static final Map<String, ThemeDataLoader> sLoaders = new HashMap<>();

    /**
     * Keyed by tag, so registering again with the same tag replaces the old listener; notification
     * follows insertion order.
     */
    private final Map<String, Consumer<Optional<ThemeListData>>> mListeners = new LinkedHashMap<>();
    private final List<ThemeData> mThemeData = new ArrayList<>();
    private String mClassifyId;
    private int mPage;
    /**
     * Becomes false once a page returns fewer than PAGE_SIZE items.
     */
    private boolean mHasMore = true;
    private boolean mLoading;
    /**
     * 每次加载首页加一，旧的回包据此丢弃
     */
    private int mRequestSeq;

    private ThemeDataLoader(String key) {
        mClassifyId = key;
    }

    /**
     * Synchronized so two threads asking for the same key get the same instance.
     */
    public static synchronized ThemeDataLoader getInstance(String key) {
        ThemeDataLoader loader = sLoaders.get(key);
        if (loader == null) {
            loader = new ThemeDataLoader(key);
            sLoaders.put(key, loader);
        }
        return loader;
    }

    /**
     * Only changes the id sent with later requests; the instance stays registered under its
     * original key.
     */
    public void setClassifyId(String classifyId) {
        mClassifyId = classifyId;
    }

    public void addListener(String tag, Consumer<Optional<ThemeListData>> listener) {
        mListeners.put(tag, listener);
    }

    public void removeListener(String tag) {
        mListeners.remove(tag);
    }

    /**
     * 已加载的所有页的副本
     */
    public List<ThemeData> getThemeData() {
        return new ArrayList<>(mThemeData);
    }

    public void loadFistPageData() {
        loadFistPageData(false);
    }

    /**
     * @param clear true 时先清掉已有的数据，监听者不会再拿到上一个分类的素材
     */
    public void loadFistPageData(boolean clear) {
        if (clear) {
            mThemeData.clear();
        }
        mRequestSeq++;
        load(1);
    }

    /**
     * position 落在已加载的最后一页时加载下一页
     */
    public void loadNextPageDataInLastPageWithCheck(int position) {
        // mPage 0 means no page has arrived yet. Example: after page 3, mPage is 3, so positions
        // from 20 up load page 4 and earlier positions return.
        if (mLoading || !mHasMore || mPage == 0 || position < (mPage - 1) * PAGE_SIZE) {
            return;
        }
        load(mPage + 1);
    }

    private void load(final int page) {
        // Captured so the callback can tell whether a later first-page load superseded this
        // request.
        final int seq = mRequestSeq;
        mLoading = true;
        RequestUtil.post(UrlConsts.MATERIAL_LIST, ThemeListData.class, map -> {
            map.put("classifyId", mClassifyId);
            map.put("page", page);
            map.put("size", PAGE_SIZE);
        }, result -> {
            // A stale response leaves mLoading as is, because the newer request has already set
            // it.
            if (seq != mRequestSeq) {
                return;
            }
            mLoading = false;
            // A failed or empty response gives null, so mPage and mHasMore stay unchanged, but
            // listeners still receive the result.
            List<ThemeData> list = result.filter(data -> !data.isFailure())
                    .map(ThemeListData::getData)
                    .map(ThemeListData.Data::getList)
                    .orElse(null);
            if (list != null) {
                if (page == 1) {
                    // Clearing here instead of at request time keeps the old items in place until
                    // page 1 actually arrives, unless the caller asked to clear.
                    mThemeData.clear();
                }
                for (ThemeData data : list) {
                    // 列表广告（非详情页广告）在详情页式的分页列表里没有对应的页面
                    if (!data.isAd() || data.isDetailsAd()) {
                        mThemeData.add(data);
                    }
                }
                mPage = page;
                // Counts the raw list before ads are filtered. Example: 10 items keep mHasMore
                // true, 7 items mark the end.
                mHasMore = list.size() >= PAGE_SIZE;
            }
            // Iterates a copy so a listener can remove itself while being notified.
            for (Consumer<Optional<ThemeListData>> listener : new ArrayList<>(mListeners.values())) {
                listener.accept(result);
            }
        });
    }
}
