/*
 * Handles the two buttons of a BaseDialog for RecommendShowFragment. The isFirstSetShow flag and
 * type fixed at construction decide what the positive button does, and the negative button shows a
 * splash ad through AdManager.
 */
package com.obraren.callshow.fragment;

import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.util.JumpUtil;

class RecommendShowActionListener implements BaseDialog.OnActionListener{


    final RecommendShowFragment fragment;
    final boolean isFirstSetShow;
    final int type;
    RecommendShowActionListener(RecommendShowFragment fragment, boolean isFirstSetShow, int type){
        this.fragment = fragment;
        this.isFirstSetShow = isFirstSetShow;
        this.type = type;
    }
    @Override
    public void onPositive() {
        // Only a first-time setup with type 3 jumps to the short-video tab. For example, type 3
        // with isFirstSetShow false, or any other type, goes to showDoubleAd(type).
        if (isFirstSetShow && type ==3) {
            JumpUtil.jumpToMainTab(JumpUtil.TAB_SHORT_VIDEO,fragment.getContext());
        }else {
            fragment.showDoubleAd(type);
        }
    }

    @Override
    public void onNegative() {
        AdManager.getInstance().showSpashAd("903", 88, fragment.getActivity(), null);
    }
}
