// Stand-in for the pull-to-refresh library's RefreshHeader (1.x API): a header shown above the
// content while pulling down and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();
}
