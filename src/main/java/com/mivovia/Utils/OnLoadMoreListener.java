/*
 * Single-method callback that a list can call when it needs more items loaded.
 */
package com.mivovia.Utils;

public interface OnLoadMoreListener {
    void onLoadMore();
}
