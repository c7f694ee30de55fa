/*
 * Binds sign-in items to item_sign rows, each showing that day's coin reward and whether it is
 * signed.
 */
package com.obraren.callshow.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.callshow.R;
import com.obraren.callshow.bean.SignStateData;

import java.util.List;

/**
 * 任务中心签到：7 天的金币和签到状态
 */
public class SignAdapter extends BaseQuickAdapter<SignStateData.SignItem, BaseViewHolder> {

    public static SignAdapter newInstance(@Nullable List<SignStateData.SignItem> list) {
        return new SignAdapter(list);
    }

    private SignAdapter(@Nullable List<SignStateData.SignItem> data) {
        super(R.layout.item_sign, data);
    }

    public void setSignStateInfo(SignStateData.SignStateInfo info) {
        // A null info clears the list, because setNewData is then given null.
        setNewData(info == null ? null : info.getSignList());
    }

    @Override
    protected void convert(BaseViewHolder helper, SignStateData.SignItem item) {
        // Any nonzero state counts as signed: for day 3, state 0 shows the day label, while state
        // 1 shows the signed label at half opacity.
        boolean signed = item.getState() != 0;
        helper.setText(R.id.tv_sign_coin, String.valueOf(item.getCoin()))
                .setText(R.id.tv_sign_day, signed ? "已签" : "第" + item.getDay() + "天");
        helper.itemView.setAlpha(signed ? 0.5f : 1f);
    }
}
