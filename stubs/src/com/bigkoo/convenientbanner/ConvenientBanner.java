// Stand-in for the image banner library's ConvenientBanner: the app only binds it as a view, so it
// is a plain FrameLayout.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This stub holds no pages and never turns, unlike the library's banner, which pages its items and
 * can turn them on a timer.
 */
public class ConvenientBanner<T> extends FrameLayout {

    public ConvenientBanner(Context context) {
        super(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
