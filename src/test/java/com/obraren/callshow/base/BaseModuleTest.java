/*
 * Exercises small base pieces on the Robolectric application context: LoadingView showing and
 * hiding its title, the order in which ChannelUtil picks a channel, and the coin text that
 * VideoAdPreView shows.
 */
package com.obraren.callshow.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.view.LoadingView;
import com.obraren.callshow.view.VideoAdPreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseModuleTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void loadingViewShowsTitleAndHides() {
        LoadingView loadingView = new LoadingView(mContext);
        TextView title = loadingView.findViewById(R.id.tv_title);

        loadingView.show("正在设置主题");
        assertEquals(View.VISIBLE, loadingView.getVisibility());
        assertEquals("正在设置主题", title.getText().toString());

        loadingView.hide();
        assertEquals(View.GONE, loadingView.getVisibility());
        // hide hides the title along with the view itself.
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void channelFromPackageThenStoredChannelsTakePrecedence() {
        Bundle metaData = new Bundle();
        // In "123?name=abc&x", the part before "?" becomes the id and the name parameter becomes
        // the name; "&x" affects neither.
        metaData.putString("channel", "123?name=abc&x");
        // Sets the meta-data on the package info, which is where initChannelInfo reads the
        // channel.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
                .applicationInfo.metaData = metaData;

        ChannelUtil.initChannelInfo(mContext);
        assertEquals("123", ChannelUtil.getApkChannelId());
        assertEquals("abc", ChannelUtil.getChannelName());
        assertEquals("123", ChannelUtil.getChannelId());

        android.content.SharedPreferences sp = mContext.getSharedPreferences("callshow_sp", Context.MODE_PRIVATE);
        // A stored original channel outranks the apk's, and "key_channel_id" outranks both: first
        // 555, then 777.
        sp.edit().putString("key_original_channel", "555").commit();
        assertEquals("555", ChannelUtil.getChannelId());
        sp.edit().putString("key_channel_id", "777").commit();
        assertEquals("777", ChannelUtil.getChannelId());
    }

    @Test
    public void videoAdPreViewShowsCoinAndMoney() {
        VideoAdPreView view = new VideoAdPreView(mContext);
        view.show(1500);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("恭喜获得金币奖励", ((TextView) view.findViewById(R.id.tv_add_coin)).getText().toString());
        // 1500 coins show as 0.15 yuan, a rate of 10000 coins per yuan.
        assertEquals("1500\u22480.15元", ((TextView) view.findViewById(R.id.tv_my_coin)).getText().toString());
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
    }
}
