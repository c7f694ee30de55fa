/*
 * Second class name for the PickContactsActivity picker; startForResult opens it with the multi
 * flag, and the picked contacts come back to onActivityResult under requestCode.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 联系人选择页的另一个入口名，与 PickContactsActivity 是同一个页面
 */
public class ContactSelectActivity extends PickContactsActivity {

    public static void startForResult(Activity activity, boolean multi, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ContactSelectActivity.class).putExtra(EXTRA_MULTI, multi), requestCode);
    }
}
