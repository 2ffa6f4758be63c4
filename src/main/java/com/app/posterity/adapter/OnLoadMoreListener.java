/*
 * Declares two no-argument callbacks, onLoadMore and noDataAvailable, for implementers.
 */
package com.app.posterity.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
    void noDataAvailable();
}
