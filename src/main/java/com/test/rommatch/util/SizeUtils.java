/*
 * Rounds to nearest: 2 dp at density 2.75 gives 5.5 + 0.5, so 6 px.
 */
package com.test.rommatch.util;

import android.content.res.Resources;

public class SizeUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
