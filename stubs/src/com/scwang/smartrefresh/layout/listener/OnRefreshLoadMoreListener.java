// Stand-in for the pull-to-refresh library's OnRefreshLoadMoreListener (1.x API).
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
