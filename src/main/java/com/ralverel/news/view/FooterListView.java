/*
 * A ListView that listens to its own scrolling and, whenever the scroll state changes while the
 * last item is on screen, calls a registered listener so the caller can show a footer. Each
 * constructor registers the view as its own scroll listener. The listener may be set at any time
 * and is skipped while null.
 */
package com.ralverel.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class FooterListView extends ListView implements AbsListView.OnScrollListener {

    private ShowFootViewListener showFootViewListener;

    public FooterListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        super.setOnScrollListener(this);
    }

    public FooterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public FooterListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked on every state change, including when scrolling stops, so with 20 items it fires
        // whenever position 19 is visible. It can fire several times for one visit to the end, so
        // the listener must tolerate repeats.
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (showFootViewListener != null) {
                showFootViewListener.showFootView();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setShowFootViewListener(ShowFootViewListener showFootViewListener) {
        this.showFootViewListener = showFootViewListener;
    }

    public interface ShowFootViewListener {
        void showFootView();
    }
}
