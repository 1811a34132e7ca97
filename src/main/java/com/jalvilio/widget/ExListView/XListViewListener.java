package com.jalvilio.widget.ExListView;

/**
 * Callbacks of ExListView: onRefresh when the header is pulled down past its height and released,
 * onLoadMore when the footer is tapped or pulled up past its height.
 */
public interface XListViewListener {
    void onRefresh();

    void onLoadMore();
}
