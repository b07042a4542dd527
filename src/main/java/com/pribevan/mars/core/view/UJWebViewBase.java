package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every scroll change, and reaching the bottom, to optional listeners.
 */
public class UJWebViewBase extends WebView {
    private OnScrollListener scrollListener = null;
    private OnBottomReachedListener bottomListener = null;
    /**
     * Distance from the bottom, in pixels, at which the bottom listener fires. 0 means only the
     * exact bottom.
     */
    private int bottomThreshold = 0;

    /**
     * Interface definition for a callback to be invoked when a
     * {@link UJWebViewBase}'s scroll position changes.
     */
    public interface OnScrollListener {

        /**
         * Called when the custom WebView's scroll position changes.
         * @param view The WebView instance that scrolled.
         * @param scrollX Current horizontal scroll origin.
         * @param scrollY Current vertical scroll origin.
         * @param oldScrollX Previous horizontal scroll origin.
         * @param oldScrollY Previous vertical scroll origin.
         */
        void onScrolled(WebView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Interface definition for a callback to be invoked when a
     * {@link UJWebViewBase} reaches the bottom.
     */
    public interface OnBottomReachedListener {

        /**
         * Called when the custom WebView scrolls to bottom.
         * @param view The WebView instance that scrolled to bottom.
         */
        void onBottomReached(WebView view);
    }

    public UJWebViewBase(Context context) {
        super(context);
    }

    public UJWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UJWebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // call scroll changed listener
        if (scrollListener != null) scrollListener.onScrolled(this, l, t, oldl, oldt);

        // call bottom reached listener when scrolled to bottom (only when a threshold limit is reached)
        int calculatedPositionForBottom = computeVerticalScrollRange()
                - (t + this.getHeight());
        // Example: a scroll range of 3000, t of 2200 and a height of 800 give 0, which fires at
        // threshold 0. With a threshold of 100 it fires from t = 2100. It fires on every scroll
        // event inside the threshold, not once.
        if (bottomListener != null && calculatedPositionForBottom <= this.bottomThreshold) bottomListener.onBottomReached(this);
    }

    public void setOnScrollChangedListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * The threshold is a pixel distance from the bottom. A null listener turns the check off.
     */
    public void setOnBottomReachedListener(OnBottomReachedListener listener, int threshold) {
        bottomListener = listener;
        bottomThreshold = threshold;
    }
}
