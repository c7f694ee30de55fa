/*
 * Returns one fixed accent colour, whatever style is passed.
 */
package com.test.rommatch.manager;

import android.graphics.Color;

public class StyleManager {

    /** The module has one style; its accent colours the names in the permission tips. */
    public static int getPermissionListTitleColor(int style) {
        return Color.parseColor("#EB23A1");
    }
}
