// Stand-in for the pull-to-refresh library's RefreshFooter (1.x API): a footer shown below the
// content while pulling up and loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();
}
