/*
 * Handles the two buttons of a ThemeDetailsActivity dialog: the positive button leads to the short
 * video tab or to the activity's double ad, and the negative button leads to a splash ad.
 */
package com.obraren.callshow.activity;

import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.util.JumpUtil;

class ThemeDetailsActionListener implements BaseDialog.OnActionListener {
   final ThemeDetailsActivity activity;
   /**
    * Captured when the listener is built, so a later change to the stored first-set state is not
    * seen here.
    */
   final boolean isFirstSetShow;
   final int type;

   ThemeDetailsActionListener(ThemeDetailsActivity activity, boolean isFirstSetShow, int type) {
      this.activity = activity;
      this.isFirstSetShow = isFirstSetShow;
      this.type = type;
   }

   @Override
   public void onPositive() {
      // Only a first-time set with type 3 jumps to the main tab; every other case shows the double
      // ad for this type.
      if(this.isFirstSetShow && this.type == 3) {
         JumpUtil.jumpToMainTab(JumpUtil.TAB_SHORT_VIDEO, this.activity.getActivity());
      } else {
         this.activity.showDoubleAd(this.type);
      }

   }

   @Override
   public void onNegative() {
      // Dismissing the dialog shows a splash ad with no listener attached.
      AdManager.getInstance().showSpashAd("903", 88, this.activity.getActivity(), null);
   }
}
