// Stands in for CardScaleHelper of jameson's RecyclerViewCardGallery (not served by any registry).
package com.view.jameson.library;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/* 卡片滑动后停在中间，离中间越远的卡片缩得越小 */
public class CardScaleHelper {
    private static final float SCALE = 0.9f;
    private RecyclerView mRecyclerView;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleCards();
            }
        });
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
    }

    /* 滚动到第pos张卡片，并让它居中 */
    public void setCurrentItemPos(int pos) {
        int offset = pos == 0 ? 0 : CardAdapterHelper.dp(mRecyclerView, CardAdapterHelper.PAGE_PADDING + CardAdapterHelper.SHOW_SIDE_WIDTH);
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, offset);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                scaleCards();
            }
        });
    }

    private void scaleCards() {
        float center = mRecyclerView.getWidth() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            float fraction = Math.min(1, distance / Math.max(1, child.getWidth()));
            child.setScaleY(1 - (1 - SCALE) * fraction);
        }
    }
}
