/*
 * Shows a toast at the top of the screen telling the user to watch the whole video to get the
 * reward.
 */
package com.obraren.callshow.util;

import android.view.Gravity;
import android.widget.Toast;

import com.obraren.callshow.base.util.ToastUtils;

public class AdUtils {

    /**
     * 广告展示后在顶部提示看完视频领取奖励
     */
    public static void showAdTips() {
        ToastUtils.showToast("完整观看视频即可领取奖励", Toast.LENGTH_SHORT, Gravity.TOP);
    }
}
