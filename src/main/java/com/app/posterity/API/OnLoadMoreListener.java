/*
 * Callback contract with two no-argument hooks: onLoadMore and noDataAvailable.
 */
package com.app.posterity.API;

public interface OnLoadMoreListener {
    void onLoadMore();

    void noDataAvailable();

}
