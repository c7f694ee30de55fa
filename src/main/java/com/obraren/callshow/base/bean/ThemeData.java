/*
 * One call-show material parsed from a response, plus UI state kept in transient fields. An entry
 * is an ad exactly when advertisement is non-null, and isDetailsAd also needs detailsAd set.
 * Equality and hashing use only the id, so lists and sets treat two copies of the same material as
 * one.
 */
package com.obraren.callshow.base.bean;

import android.text.TextUtils;

import java.util.Objects;

/**
 * 来电秀素材；广告项只有 advertisement
 */
public class ThemeData {

    private String id;
    private String title;
    private String templateTypeName;
    private String coverUrl;
    private String videoUrl;
    private String audioUrl;
    private int likeCount;
    private boolean isLike;
    /**
     * 列表中的广告位；detailsAd 为 true 时只在详情页出现
     */
    private Advertisement advertisement;
    private boolean detailsAd;

    /**
     * transient, so Gson neither reads nor writes these fields; they hold screen state only and
     * start from their initializers.
     */
    private transient boolean currentTheme;
    private transient boolean showSetShowBtn = true;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTemplateTypeName() {
        return templateTypeName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public boolean isAd() {
        return advertisement != null;
    }

    public boolean isDetailsAd() {
        return advertisement != null && detailsAd;
    }

    public boolean isVideo() {
        // TextUtils.isEmpty treats a null and an empty videoUrl the same, so either one means the
        // entry is not a video.
        return !TextUtils.isEmpty(videoUrl);
    }

    public boolean isCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(boolean currentTheme) {
        this.currentTheme = currentTheme;
    }

    public void setShowSetShowBtn(boolean showSetShowBtn) {
        this.showSetShowBtn = showSetShowBtn;
    }

    /**
     * 同一个素材 id 即同一主题
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThemeData)) {
            return false;
        }
        ThemeData other = (ThemeData) o;
        // A null id never equals anything, not even another object with a null id, yet both hash
        // to 0; only the identical reference matches.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
