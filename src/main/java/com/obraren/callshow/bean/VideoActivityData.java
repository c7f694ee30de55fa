/*
 * Carries the arguments for opening the detail page as a Parcelable, so it can travel in an
 * Intent. The public constructor sets all four strings. writeToParcel and the Parcel constructor
 * move them in one fixed order, and CREATOR is the hook Android uses to rebuild the object on the
 * receiving side. Any of the four may be null, since Parcel writes and reads null strings as-is.
 */
package com.obraren.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开详情页的参数：type 是 ThemeDataLoader 的键（如 "push_click"、"mine_CurrentSettingTheme"），
 * classifyId 非空时详情页自己加载该分类，pageName 是来源页面
 */
public class VideoActivityData implements Parcelable {

    private String type;
    private String classifyId;
    private String classifyName;
    private String pageName;

    /**
     * No field is checked; a null classifyId is the case where the detail page does not load a
     * category itself.
     */
    public VideoActivityData(String type, String classifyId, String classifyName, String pageName) {
        this.type = type;
        this.classifyId = classifyId;
        this.classifyName = classifyName;
        this.pageName = pageName;
    }

    /**
     * Reads must follow the exact order writeToParcel writes: type, classifyId, classifyName,
     * pageName. Swapping two would silently put one string into the wrong field.
     */
    protected VideoActivityData(Parcel in) {
        type = in.readString();
        classifyId = in.readString();
        classifyName = in.readString();
        pageName = in.readString();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates an empty array of the given size.
     */
    public static final Creator<VideoActivityData> CREATOR = new Creator<VideoActivityData>() {
        @Override
        public VideoActivityData createFromParcel(Parcel in) {
            return new VideoActivityData(in);
        }

        @Override
        public VideoActivityData[] newArray(int size) {
            return new VideoActivityData[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; adding a field means adding it at
        // the same position in both.
        dest.writeString(type);
        dest.writeString(classifyId);
        dest.writeString(classifyName);
        dest.writeString(pageName);
    }
}
